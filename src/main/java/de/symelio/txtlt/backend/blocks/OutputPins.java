/*
 * Two selectable outputs; lamp and motor blocks send a constant's ordinal to setOutput, so O1
 * drives channel 0 and O2 channel 1.
 */
package de.symelio.txtlt.backend.blocks;

import de.symelio.txtlt.MainActivity;
import de.symelio.txtlt.R;

public enum OutputPins implements HasStringRes {
    O1(R.string.enum_output_1), O2(R.string.enum_output_2);

    private int resID;

    OutputPins(int id) {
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
