/*
 * Four selectable inputs; blocks pass a constant's ordinal to getInput, so I1 reads channel 0, and
 * reordering the constants changes which input is read.
 */
package de.symelio.txtlt.backend.blocks;

import de.symelio.txtlt.MainActivity;
import de.symelio.txtlt.R;

public enum InputPins implements HasStringRes {
    I1(R.string.enum_input_1), I2(R.string.enum_input_2), I3(R.string.enum_input_3), I4(R.string.enum_input_4);

    private int resID;

    InputPins(int id) {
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
