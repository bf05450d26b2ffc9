package de.symelio.txtlt.backend.blocks;

import android.content.Context;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.meta.Parameter;
import de.symelio.txtlt.backend.meta.ParameterEnum;
import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.backend.meta.PinBase;
import de.symelio.txtlt.backend.meta.PinType;

/**
 * This block checks the state of the given button and can conditionally return different pins.
 * <br><br><i>
 * Inputs: <code>InputPins</code>, Parameters: all<br>
 * Positive outputs: 1<br>
 * Negative outputs: 1<br>
 * </i>
 */
public class BlockBranchButton extends BlockBase {

    public BlockBranchButton(Context ctx) {
        // execute picks the exit by index: 1 is the pressed exit and 2 is the not-pressed exit.
        pins = new Pin[]{
                new PinBase(this, ctx, 0, R.string.inp_previous, PinType.INPUT),
                new PinBase(this, ctx, 1, R.string.out_btn_pressed, PinType.OUTPUT),
                new PinBase(this, ctx, 2, R.string.out_btn_not_pressed, PinType.OUTPUT)};

        parameters = new Parameter[]{
                new ParameterEnum<>(ctx, 0, R.string.param_btn_input, InputPins.values(), InputPins.I1)
        };
    }

    /**
     * Returns the selected Input Pin
     *
     * @return the selected Input
     */
    public final InputPins getInputPin() {
        return (InputPins) getParameters()[0].getValue();
    }

    /**
     * Returns the current value of the selected building block
     *
     * @return the current value
     */
    private int getValue(BlockContext ctx) {
        // The enum ordinal is used as the controller's input channel, so I1 reads channel 0.
        return ctx.com.getInput(getInputPin().ordinal());
    }

    @Override
    public final void execute(BlockContext ctx, BlockExecCallback callback) {
        // Reads the input once, without waiting. Raw values below 1000 count as pressed: 500
        // leaves by pins[1], 1000 leaves by pins[2].
        ButtonState val = ValueHelper.getButton(getValue(ctx));
        if (val == ButtonState.PRESSED) {
            callback.onBlockDone(this, pins[1]);
        } else {
            callback.onBlockDone(this, pins[2]);
        }
    }

    /**
     * Indicates that this block can be connected to itself
     */
    @Override
    public boolean allowSelfConnect() {
        // With self connection an exit can lead back into this block, which then reads the input
        // again.
        return true;
    }
}
