/*
 * Two light barrier states; ValueHelper maps readings below 10000 to NORMAL and others to
 * INTERRUPTED, and toString resolves the label through MainActivity.get().
 */
package de.symelio.txtlt.backend.blocks;

import de.symelio.txtlt.MainActivity;
import de.symelio.txtlt.R;

public enum LightBarrierState implements HasStringRes {
    NORMAL(R.string.enum_lb_normal), INTERRUPTED(R.string.enum_lb_interrupted);

    private int resID;

    LightBarrierState(int id) {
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
