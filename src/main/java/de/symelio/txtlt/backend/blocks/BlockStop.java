package de.symelio.txtlt.backend.blocks;

import android.content.Context;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.backend.meta.PinBase;
import de.symelio.txtlt.backend.meta.PinType;

/**
 * This block "stops" a program. Can also be used to end different branches.
 * <br><br><i>
 * Inputs: 1, Parameters: no<br>
 * Positive outputs: no<br>
 * Negative outputs: no
 * </i>
 */
public class BlockStop extends BlockBase {

    public BlockStop(Context ctx) {
        // Only an input pin and no output, so nothing can follow this block.
        pins = new Pin[]{
                new PinBase(this, ctx, 0, R.string.inp_btn_stop, PinType.INPUT)};
    }

    @Override
    public final void execute(BlockContext ctx, BlockExecCallback callback) {
        // The null exit tells the callback that this branch has ended.
        callback.onBlockDone(this, null);
    }

    /**
     * Indicates that this block can't be connected to itself
     */
    @Override
    public boolean allowSelfConnect() {
        return false;
    }
}
