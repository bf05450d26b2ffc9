/*
 * Test helper that owns one MainActivity, set up in the constructor, and acts on it like a user.
 * It turns a view's place into window coordinates and sends synthetic MotionEvents through the
 * decor view, so hit testing, touch interception and listeners all run. idle runs the main looper
 * once. await repeats that with short real sleeps so the app's background threads can also move
 * on.
 */
package de.symelio.txtlt;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


import de.symelio.txtlt.ui.main.ProgramArea;
import de.symelio.txtlt.ui.main.Workbench;
import host.Start;

/** Drives MainActivity the way a user does: touches on the window at a view's place. */
public final class Ui {
    public final MainActivity act;

    public Ui() {
        Start.phone();
        act = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    public static void await(java.util.function.BooleanSupplier done) {
        // Up to 500 rounds of idle plus a 10 ms sleep, about 5 s. Then a last idle and a final
        // check that throws "timed out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    public Workbench workbench() {
        return ((ProgramArea) act.findViewById(R.id.programArea)).getWorkbench();
    }

    public String info() {
        return ((TextView) act.findViewById(R.id.txtAction)).getText().toString();
    }

    public String str(int id) {
        return act.getString(id);
    }

    /** Window coordinates of a view's centre. */
    public static float[] centre(View v) {
        // Starts from the centre in the view's own coordinates, applies its matrix (translation,
        // scale) and adds its left and top. For each parent up to the root, it then takes off the
        // parent's scroll and applies the parent's matrix and offset. Example: a 100 by 40 view at
        // left 10, top 0 in an unscrolled root at 0 gives (60, 20).
        float[] p = {v.getWidth() / 2f, v.getHeight() / 2f};
        v.getMatrix().mapPoints(p);
        p[0] += v.getLeft();
        p[1] += v.getTop();
        for (View c = v; c.getParent() instanceof View; ) {
            View parent = (View) c.getParent();
            p[0] -= parent.getScrollX();
            p[1] -= parent.getScrollY();
            parent.getMatrix().mapPoints(p);
            p[0] += parent.getLeft();
            p[1] += parent.getTop();
            c = parent;
        }
        return p;
    }

    /**
     * Down time of the gesture in progress, set by each ACTION_DOWN and reused by the events after
     * it.
     */
    private long down;

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // MOVE and UP events keep the time of the last ACTION_DOWN, so views see them as one
        // gesture.
        if (action == MotionEvent.ACTION_DOWN) down = now;
        MotionEvent ev = MotionEvent.obtain(down, now, action, x, y, 0);
        act.getWindow().getDecorView().dispatchTouchEvent(ev);
        // The event goes back to the pool once dispatch returns.
        ev.recycle();
    }

    public void tap(View v) {
        float[] p = centre(v);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        idle();
    }

    /** Holds the finger for 0.8 s on the clock that views and the blocks' detector read. */
    public void longPress(View v) throws InterruptedException {
        float[] p = centre(v);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Both a real sleep and an 800 ms advance of the looper. The UP event's uptimeMillis comes
        // later, and the posted long-press callbacks have run.
        Thread.sleep(800);
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        idle();
    }

    public void drag(View v, float dx, float dy) {
        float[] p = centre(v);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Moves in two steps, half then full, so the drag passes through a middle point before it
        // ends.
        touch(MotionEvent.ACTION_MOVE, p[0] + dx / 2, p[1] + dy / 2);
        touch(MotionEvent.ACTION_MOVE, p[0] + dx, p[1] + dy);
        touch(MotionEvent.ACTION_UP, p[0] + dx, p[1] + dy);
        idle();
    }

    /** Selects a menu item as the action bar does. */
    public void menu(int id) {
        // Hands the item from the options menu to onMenuItemSelected, then idles so any posted
        // work runs.
        act.onMenuItemSelected(0, org.robolectric.Shadows.shadowOf(act).getOptionsMenu().findItem(id));
        idle();
    }
}
