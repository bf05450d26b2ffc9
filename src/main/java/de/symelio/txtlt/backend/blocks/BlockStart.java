package de.symelio.txtlt.backend.blocks;

import android.content.Context;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.backend.meta.PinBase;
import de.symelio.txtlt.backend.meta.PinType;

/**
 * This block "starts" a program. A program needs a start block to be executed.
 * <br><br><i>
 * Inputs: no, Parameters: no<br>
 * Positive outputs: 1<br>
 * Negative outputs: no
 * </i>
 */
public class BlockStart extends BlockBase {

    public BlockStart(Context ctx) {
        // Only an output pin and no input, so no connection can lead into this block.
        pins = new Pin[]{
                new PinBase(this, ctx, 0, R.string.out_btn_start, PinType.OUTPUT)};
    }

    @Override
    public final void execute(BlockContext ctx, BlockExecCallback callback) {
        // Does no work and continues straight to its single exit.
        callback.onBlockDone(this, pins[0]);
    }

    /**
     * Indicates that this block can't be connected to itself
     */
    @Override
    public boolean allowSelfConnect() {
        return false;
    }
}
