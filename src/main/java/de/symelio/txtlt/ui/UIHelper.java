/*
 * Static helpers for dialog padding, theme attribute lookup, dp/pixel conversion, haptic feedback
 * and grid snapping. init must run before the other calls: dp2px reads the display metrics it
 * fills, and hapticFeedback uses the activity it stores.
 */
package de.symelio.txtlt.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import de.symelio.txtlt.MainActivity;

public final class UIHelper {
    private final static DisplayMetrics metrics = new DisplayMetrics();
    private static MainActivity act;

    public static void init(MainActivity act) {
        UIHelper.act = act;
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public final static void setDialogPadding(View v) {
        v.setPadding(dp2px(25), dp2px(2), dp2px(25), dp2px(2));
    }

    public final static void setDialogPadding(View v, int top) {
        v.setPadding(dp2px(25), top, dp2px(25), dp2px(2));
    }

    public final static TypedValue getAttribute(Context c, int a) {
        TypedValue tv = new TypedValue();
        c.getTheme().resolveAttribute(a, tv, true);
        return tv;
    }

    public final static int dp2px(int val) {
        // Rounds up: at density 2.625, 3dp gives 7.875 and so 8 pixels.
        return (int) Math.ceil(val * metrics.density);
    }

    public final static int px2dp(int val) {
        return (int) Math.ceil(val / metrics.density);
    }

    public final static void hapticFeedback() {
        act.performHapticFeedback();
    }

    public final static void patchPaint(Paint p) {
        p.setAntiAlias(true);
    }

    public final static float snap(float in) {
        float v = dp2px(8);
        // Rounds to the nearest multiple of 8dp in pixels: at density 2 the step is 16, so 37
        // becomes 32.
        return Math.round(in / v) * v;
    }

    public final static float clamp(float v, float min, float max) {
        if (v < min)
            return min;
        if (v > max)
            return max;
        return v;
    }
}
