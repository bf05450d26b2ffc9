/*
 * Turns the raw touch stream of one view into click and long-click callbacks. onTouch stores the
 * touch-down time and position on ACTION_DOWN and adds up the path length on each move. On
 * ACTION_UP it reports a click, and a runnable posted at touch-down reports a long click if the
 * finger is still down and has barely moved. The first view passed to onTouch is kept for the
 * detector's lifetime, and events from any other view are ignored.
 */
package de.symelio.txtlt.ui.gestures;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import de.symelio.txtlt.ui.UIHelper;

public class ClickDetector
{
    final int longClickTimeout_ms = 700;
    /**
     * Both checks compare the summed path length, not the net displacement, against this limit, so
     * a finger that wiggles back and forth can exceed it while ending where it started.
     */
    final float movedDistanceLimit = UIHelper.dp2px(10);

    float lastX = .0f;
    float lastY = .0f;
    float movedDistance = .0f;
    View curView = null;
    long touchStartTS = 0;

    private final int INVALID_POINTER = -1;
    private int slidePointerID = INVALID_POINTER;

    final Listener listener;

    public ClickDetector(Listener pListener)
    {
        listener = pListener;
    }


    private final void startLongClickTimeout()
    {
        // One millisecond past the timeout, so that wasLongClick's strict "more than 700 ms" test
        // holds when the runnable runs.
        postHandler.postDelayed(longClickHandler, longClickTimeout_ms + 1);
    }

    private final void stopLongClickTimeout()
    {
        postHandler.removeCallbacks(longClickHandler);
    }

    /**
     * A Handler built without a looper argument uses the looper of the constructing thread, so the
     * long-click callback runs on that thread.
     */
    private final Handler postHandler = new Handler();
    private final Runnable longClickHandler = new Runnable()
    {
        @Override
        public final void run()
        {
            if (wasLongClick())
            {
                UIHelper.hapticFeedback();
                listener.onLongClick(curView);
            }
        }
    };

    private final boolean wasClick()
    {
        final long klickdauer = System.currentTimeMillis() - touchStartTS;
        // A release between 300 and 700 ms after touch-down is neither a click nor a long click.
        // After a long click the release is also past 300 ms, so no click follows it.
        return movedDistance < movedDistanceLimit && klickdauer < 300;
    }

    private final boolean wasLongClick()
    {
        final long klickdauer = System.currentTimeMillis() - touchStartTS;
        return movedDistance < movedDistanceLimit && klickdauer > longClickTimeout_ms;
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

        // getAction is not masked, so secondary-pointer actions carry index bits and match none of
        // the cases.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (slidePointerID == INVALID_POINTER)
                {
                    slidePointerID = event.getPointerId(0);
                    lastX = event.getX();
                    lastY = event.getY();
                    movedDistance = .0f;
                    touchStartTS = System.currentTimeMillis();
                    startLongClickTimeout();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (event.getPointerId(0) == slidePointerID)
                {
                    final float dX = event.getX() - lastX;
                    final float dY = event.getY() - lastY;

                    lastX = event.getX();
                    lastY = event.getY();

                    movedDistance += Math.sqrt(dX * dX + dY * dY);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                if (event.getPointerId(0) == slidePointerID)
                {
                    if (wasClick())
                    {
                        listener.onClick(curView);
                    }
                    slidePointerID = INVALID_POINTER;
                    stopLongClickTimeout();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            {
                // A parent took the gesture over: neither a click nor a long click follows.
                slidePointerID = INVALID_POINTER;
                stopLongClickTimeout();
                break;
            }
        }
    }

    public interface Listener
    {
        public void onClick(View pView);

        public void onLongClick(View pView);
    }


}
