package de.symelio.txtlt.backend.blocks;

/**
 * Static helpers that turn raw controller readings into states and convert between value ranges.
 */
public class ValueHelper {

    /**
     * Converts an input value to a boolean.
     * Values below 1000 are seen as true.
     *
     * @param val the input value
     * @return true if the value is below 1000, false otherwise
     */
    public static boolean inpToBool(int val) {
        // Uses the same threshold as btnPressed: 999 is true and 1000 is false.
        return val < 1000;
    }

    /**
     * Converts an input value to ButtonState.
     * Values below 1000 are seen as pressed.
     *
     * @param val the input value
     * @return pressed or released
     */
    public static ButtonState getButton(int val) {
        return btnPressed(val) ? ButtonState.PRESSED : ButtonState.RELEASED;
    }

    /**
     * Converts an input value to LightBarrierState.
     * Values below 10000 are seen as normal.
     *
     * @param val the input value
     * @return normal or interrupted
     */
    public static LightBarrierState getLightBarrier(int val) {
        return lbNormal(val) ? LightBarrierState.NORMAL : LightBarrierState.INTERRUPTED;
    }

    /**
     * Converts a value of range -8 to 8 to range -128 to 127
     *
     * @param val the value in range -8 to 8
     * @return value in range -128 to 127
     */
    public static int v8to128(int val) {
        // Scales by 16 and then clamps: 8 gives 128, clamped to 127; -8 gives -128; 3 gives 48.
        return clamp(val * 128 / 8, -128, 127);
    }

    /**
     * Converts a value of range -128 to 127 to range -8 to 8
     *
     * @param val the value in range -128 to 127
     * @return value in range -8 to 8
     */
    public static int v128to8(int val) {
        // Rounds to the nearest step: -128 gives -8, 127 gives 8 (from 7.94), 100 gives 6 (from
        // 6.25).
        return Math.round(val / 128.0f * 8.0f);
    }

    /**
     * Checks whenever a button is pressed (value below 1000)
     *
     * @param val the returned value
     * @return true if the button is pressed, false otherwise
     */
    private static boolean btnPressed(int val) {
        return val < 1000;
    }

    /**
     * Checks whenever a light barrier is in normal mode (value below 10000)
     *
     * @param val the returned value
     * @return true if the light barrier was in normal mode, false otherwise
     */
    private static boolean lbNormal(int val) {
        // The threshold is ten times the button threshold: 9999 is normal and 10000 is
        // interrupted.
        return val < 10000;
    }

    /**
     * Clamps the given value between the minimum and maximum value
     *
     * @param val the value number
     * @param min the minimum value possible
     * @param max the maximum value possible
     * @return the number, clamped between the minimum and maximum
     */
    public static int clamp(int val, int min, int max) {
        // For example, clamp(200, -128, 127) gives 127 and clamp(-5, 0, 8) gives 0.
        return val < min ? min : (val > max ? max : val);
    }
}
