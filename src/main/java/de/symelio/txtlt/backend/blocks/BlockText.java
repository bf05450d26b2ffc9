package de.symelio.txtlt.backend.blocks;

import android.content.Context;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.meta.Parameter;
import de.symelio.txtlt.backend.meta.ParameterString;
import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.backend.meta.PinBase;
import de.symelio.txtlt.backend.meta.PinType;

/**
 * This block is used to output text.
 * <br><br><i>
 * Inputs: 1, Parameters: text<br>
 * Positive outputs: 1<br>
 * Negative outputs: 0
 * </i>
 */
public final class BlockText extends BlockBase {

    public BlockText(Context ctx) {
        pins = new Pin[]{
                new PinBase(this, ctx, 0, R.string.inp_previous, PinType.INPUT),
                new PinBase(this, ctx, 1, R.string.out_next, PinType.OUTPUT)
        };

        // The text defaults to empty.
        parameters = new Parameter[]{
                new ParameterString(ctx, 0, R.string.param_text_str, "")
        };
    }

    /**
     * Returns the text which gets displayed by this block
     *
     * @return the text which should get displayed
     */
    public final String getText() {
        // A null value becomes an empty string, so callers never get null. Any other value goes
        // through toString.
        Object p = parameters[0].getValue();
        if (p == null) {
            return "";
        } else {
            return p.toString();
        }
    }

    @Override
    public final void execute(BlockContext ctx, BlockExecCallback callback) {
        // execute does nothing with the text and only continues to pins[1].
        callback.onBlockDone(this, pins[1]);
    }

    /**
     * Indicates that this block can't be connected to itself
     */
    @Override
    public boolean allowSelfConnect() {
        return false;
    }
}
