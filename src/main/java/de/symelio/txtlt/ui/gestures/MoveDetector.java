/*
 * Reports drag offsets for one view to a listener. A touch-down takes the first pointer, raises
 * the view's elevation to the maximum so it draws above its siblings, and stores the down
 * position. Each move and the final release then report the offset through move. It locks onto the
 * first view it sees and ignores events from others.
 */
package de.symelio.txtlt.ui.gestures;

import android.view.MotionEvent;
import android.view.View;

public class MoveDetector
{
    private final int INVALID_POINTER = -1;
    private int slidePointerID = INVALID_POINTER;

    private final Listener listener;
    private View curView = null;
    private float lastX;
    private float lastY;

    public MoveDetector(Listener pListener)
    {
        listener = pListener;
    }

    public void onTouch(View pView, MotionEvent event)
    {
        if (curView == null)
        {
            curView = pView;
        } else if (curView != pView)
        {
            return;
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (slidePointerID == INVALID_POINTER)
                {
                    slidePointerID = event.getPointerId(0);
                    pView.setElevation(Float.MAX_VALUE);

                    // These are never updated on move, so the listener gets a running total: moves
                    // of 5 and then 8 px to the right report 5 and then 13.
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (event.getPointerId(0) == slidePointerID)
                {
                    move(pView, event);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                if (event.getPointerId(0) == slidePointerID)
                {
                    // The release position is reported as one more offset before tracking ends, so
                    // the listener sees the final spot.
                    move(pView, event);
                    slidePointerID = INVALID_POINTER;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            {
                // A parent took the gesture over; the view stays where the last move put it.
                slidePointerID = INVALID_POINTER;
                break;
            }
        }
    }

    /**
     * Reports the offset of the touch from the touch-down position to the listener.
     */
    private final void move(View pView, MotionEvent event)
    {
        final float dX = event.getX() - lastX;
        final float dY = event.getY() - lastY;

        listener.onMoveDelta(curView, dX, dY);
    }

    public interface Listener
    {
        public void onMoveDelta(View pView, float dx, float dy);
    }
}
