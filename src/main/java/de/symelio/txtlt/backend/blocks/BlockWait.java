package de.symelio.txtlt.backend.blocks;

import android.content.Context;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.meta.Parameter;
import de.symelio.txtlt.backend.meta.ParameterFloat;
import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.backend.meta.PinBase;
import de.symelio.txtlt.backend.meta.PinType;

/**
 * This block sleeps for the given amount of time. It can be used to wait before executing the next task.
 * <br><br><i>
 * Inputs: 1, Parameters: seconds<br>
 * Positive outputs: 1<br>
 * Negative outputs: 0 (can't be negative)
 * </i>
 */
public class BlockWait extends BlockBase {

    /**
     * Pin order matters: execute reports pins[1] as the exit.
     */
    public BlockWait(Context ctx) {
        pins = new Pin[] {
                new PinBase(this, ctx, 0, R.string.inp_previous, PinType.INPUT),
                new PinBase(this, ctx, 1, R.string.out_next, PinType.OUTPUT)
        };

        parameters = new Parameter[]{
                new ParameterFloat(ctx, 0, R.string.param_wait_seconds, 1.0f)
        };
    }

    /**
     * Returns the time to sleep in seconds
     *
     * @return the sleep-time
     */
    public float getSleepTime() {
        // The unboxing cast requires this parameter to hold a Float.
        return (Float) parameters[0].getValue();
    }

    @Override
    public final void execute(BlockContext ctx, BlockExecCallback callback) {
        try {
            // sleep in 10 ms steps so a stopped program ends the wait early
            int count = (int) (getSleepTime() * 100);
            // The int cast truncates: 1.5 s gives 150 steps and 0.004 s gives 0. Zero or negative
            // times give no wait at all.
            for (int i = 0; ctx.running && i < count; ++i) {
                Thread.sleep(10);
            }
        } catch (InterruptedException ex) {
            // Ignore
        }
        // Reached after the full wait, a stop or an interrupt alike, so the callback is always
        // called.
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
