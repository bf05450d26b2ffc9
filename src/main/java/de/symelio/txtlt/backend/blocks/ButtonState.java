/*
 * Two button states; ValueHelper maps readings below 1000 to PRESSED, and toString fetches the
 * label through MainActivity.get(), so that activity must be available.
 */
package de.symelio.txtlt.backend.blocks;

import de.symelio.txtlt.MainActivity;
import de.symelio.txtlt.R;

public enum ButtonState implements HasStringRes {
    PRESSED(R.string.enum_btn_pressed), RELEASED(R.string.enum_btn_released);

    private int resID;

    ButtonState(int id) {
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
