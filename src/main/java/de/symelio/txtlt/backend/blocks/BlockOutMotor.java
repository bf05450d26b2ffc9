package de.symelio.txtlt.backend.blocks;

import android.content.Context;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.meta.Parameter;
import de.symelio.txtlt.backend.meta.ParameterEnum;
import de.symelio.txtlt.backend.meta.ParameterRange;
import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.backend.meta.PinBase;
import de.symelio.txtlt.backend.meta.PinType;

/**
 * This block sets the given motor to the given value.
 * It can be used to control motors.
 * <br><br><i>
 * Inputs: <code>OutputPins</code>, Parameters: all<br>
 * Positive outputs: 1<br>
 * Negative outputs: 0 (can't be negative)<br>
 * </i>
 */
public class BlockOutMotor extends BlockBase {

    public BlockOutMotor(Context ctx) {
        pins = new Pin[]{
                new PinBase(this, ctx, 0, R.string.inp_previous, PinType.INPUT),
                new PinBase(this, ctx, 1, R.string.out_next, PinType.OUTPUT)};

        // Speed ranges from -8 to 8 with a default of 8. getValue8 reads it as parameter index 1.
        parameters = new Parameter[]{
                new ParameterEnum<>(ctx, 0, R.string.param_mot_output, OutputPins.values(), OutputPins.O1),
                new ParameterRange(ctx, 1, R.string.param_mot_speed, -8, 8, 8)
        };
    }

    /**
     * Returns the selected Output Pin
     *
     * @return the selected Output
     */
    public final OutputPins getOutputPin() {
        return (OutputPins) getParameters()[0].getValue();
    }

    /**
     * Returns the value (range from -8 to 8) to set to the motor.
     *
     * @return the value (range from -8 to 8)
     */
    public final int getValue8() {
        // The unboxing cast requires this parameter to hold an Integer.
        return (Integer) getParameters()[1].getValue();
    }

    /**
     * Converts the value into the range that the controller accepts (-128 to 127)
     *
     * @return the value for the controller
     */
    public final int getValue128() {
        // Integer division truncates toward zero: 8 gives 127, -8 gives -127, 3 gives 47 (381/8).
        // This keeps the two directions symmetric.
        return getValue8() * 127 / 8;
    }

    @Override
    public final void execute(BlockContext ctx, BlockExecCallback callback) {
        // The enum ordinal is the controller channel: O1 is 0, O2 is 1.
        int chan = getOutputPin().ordinal();
        ctx.com.setOutput(chan, getValue128());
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
