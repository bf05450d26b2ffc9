/*
 * Turns two successive pin taps into a connection. The first tap must hit an unconnected output
 * pin, which is remembered and highlighted. The second tap must hit an input pin, and the
 * workbench then links the two. The remembered pin is cleared after every second tap, whether or
 * not the link was made.
 */
package de.symelio.txtlt.ui.main;

import de.symelio.txtlt.MainActivity;
import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.meta.PinType;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.blocks.UIPin;

public class PinSelector {

    /**
     * The output pin waiting for its input partner; null means no connection is in progress.
     */
    private UIPin curPin = null;

    public void select(Workbench wb, UIPin sel) {
        // give haptic feedback
        UIHelper.hapticFeedback();
        // A first tap on an input pin is refused with a hint, so a connection can only start at an
        // output.
        if (curPin == null) {
            // first pin of connection
            if (sel.getType() == PinType.OUTPUT) {
                if (sel.isConnected()) {
                    // no multi connections from output
                    MainActivity.get().setInfoText(R.string.msg_output_pin_already_connected);
                } else {
                    MainActivity.get().setInfoText(R.string.msg_select_input_pin);
                    curPin = sel;
                    sel.setSelected(true);
                }
            } else if (sel.getType() == PinType.INPUT) {
                MainActivity.get().setInfoText(R.string.msg_select_output_pin_first);
                curPin = null;
            }
        } else {
            // second pin for connection
            if (sel.getType() == PinType.INPUT) {
                // a block may only be connected to itself if it allows that
                if (sel.getBlock() != curPin.getBlock() || sel.getBlock().allowSelfConnect()) {
                    wb.connect(curPin, sel);
                    MainActivity.get().setInfoText("");
                } else {
                    MainActivity.get().setInfoText(R.string.msg_cannot_connect_block_to_self);
                }
            } else {
                MainActivity.get().setInfoText(R.string.msg_only_output_input_possible);
            }
            // Both the success and the error paths reach this point, so a wrong second pick ends
            // the attempt and the user must start again from an output.
            curPin.setSelected(false);
            curPin = null;
        }
    }

}
