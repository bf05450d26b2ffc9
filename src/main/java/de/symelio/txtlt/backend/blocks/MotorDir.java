/*
 * Three motor directions, each labelled by a string resource that toString resolves through
 * MainActivity.get(); getStringRes returns the raw resource ID without needing the activity.
 */
package de.symelio.txtlt.backend.blocks;

import de.symelio.txtlt.MainActivity;
import de.symelio.txtlt.R;

public enum MotorDir implements HasStringRes {
    FORWARD(R.string.enum_motor_forward), STOP(R.string.enum_motor_stop), BACKWARD(R.string.enum_motor_backward);

    private int resID;

    MotorDir(int id) {
        resID = id;
    }

    @Override
    public int getStringRes() {
        return resID;
    }

    @Override
    public String toString() {
        return MainActivity.get().getResources().getString(resID);
    }
}
