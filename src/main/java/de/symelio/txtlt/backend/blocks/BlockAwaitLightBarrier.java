package de.symelio.txtlt.backend.blocks;

import android.content.Context;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.meta.Parameter;
import de.symelio.txtlt.backend.meta.ParameterEnum;
import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.backend.meta.PinBase;
import de.symelio.txtlt.backend.meta.PinType;

/**
 * This block waits for the given light barrier to reach the given state.
 * It can be used to "block" program execution until the given light barrier reached the given state
 * <br><br><i>
 * Inputs: <code>InputPins</code>, Parameters: all<br>
 * Positive outputs: 1<br>
 * Negative outputs: 0 (blocks until positive is true, can't be negative)
 * </i>
 */
public class BlockAwaitLightBarrier extends BlockBase {

    public BlockAwaitLightBarrier(Context ctx) {
        // Pin order matters: execute reports pins[1] as the exit, so index 1 must remain the
        // output pin.
        pins = new Pin[]{
                new PinBase(this, ctx, 0, R.string.inp_previous, PinType.INPUT),
                new PinBase(this, ctx, 1, R.string.out_next, PinType.OUTPUT)};

        // Parameter order matters: getInputPin casts index 0 and getRequiredState casts index 1,
        // so swapping them breaks both casts.
        parameters = new Parameter[]{
                new ParameterEnum<>(ctx, 0, R.string.param_btn_input, InputPins.values(), InputPins.I1),
                new ParameterEnum<>(ctx, 1, R.string.param_lb_await_state, LightBarrierState.values(), LightBarrierState.INTERRUPTED)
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
     * Returns the required light barrier state
     *
     * @return the state the light barrier must be in to continue execution
     */
    public final LightBarrierState getRequiredState() {
        return (LightBarrierState) getParameters()[1].getValue();
    }

    /**
     * Returns the current value of the selected building block
     *
     * @return the current value
     */
    private int getValue(BlockContext ctx) {
        // The enum ordinal is used as the controller's input channel, so I1 reads channel 0 and
        // reordering InputPins changes which input is read.
        return ctx.com.getInput(getInputPin().ordinal());
    }

    /**
     * Checks if the values matches the required state
     *
     * @param ctx the current block context
     * @return true if they match, false otherwise
     */
    private boolean matches(BlockContext ctx) {
        LightBarrierState req = getRequiredState();
        LightBarrierState state = ValueHelper.getLightBarrier(getValue(ctx));
        return req == state;
    }

    @Override
    public final void execute(BlockContext ctx, BlockExecCallback callback) {
        try {
            // Polls every 1 ms. The loop also ends once ctx.running turns false, so a stopped
            // program reaches the exit without the required light barrier state.
            while (!matches(ctx) && ctx.running) {
                Thread.sleep(1);
            }
        } catch (InterruptedException ex) {
            // Ignore;
        }
        // Reached after a match, a stop or an interrupt alike, so the callback is always called.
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
