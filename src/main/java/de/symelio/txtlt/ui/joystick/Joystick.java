/*
 * On-screen joystick that maps a touch to a normalized position and reports it to a
 * JoystickListener. onSizeChanged calls preRender, which scales the bitmaps and derives the travel
 * radius maxWay. setButtonPos clamps each touch to that radius, applies the axis mode and notifies
 * only on change. onTouchEvent feeds it down and throttled move events, recenters on release and
 * triggers the redraw that onDraw paints.
 */
package de.symelio.txtlt.ui.joystick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.symelio.txtlt.R;

public final class Joystick extends View
{
    private Bitmap bmBackground;
    private Bitmap bmButton;

    private JoystickListener listener;

    private JoystickMode mode = JoystickMode.BOTH;
    private float bRad;
    private final PointF posCenter = new PointF();
    private final PointF posButton = new PointF();
    private final PointF distFromCenter = new PointF();
    private float maxWay;
    private final PointF curPos = new PointF();
    private PointF lastPos = new PointF();

    private boolean lockInTheMiddle = false;

    public Joystick(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if (attrs != null)
        {
            // Any value other than "vertical" or "1" throws during inflation; HORIZONTAL can only
            // be set later through setMode.
            final String orientation = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation");
            if (orientation == null)
            {
                mode = JoystickMode.BOTH;
            } else if ("vertical".equals(orientation) || "1".equals(orientation))
            {
                mode = JoystickMode.VERTICAL;
            } else
            {
                throw new RuntimeException("unsupported orientation: " + orientation);
            }
        }
    }

    public final void setLockInTheMiddle(boolean pLockInTheMiddle)
    {
        lockInTheMiddle = pLockInTheMiddle;
    }

    public void setMode(JoystickMode pMode)
    {
        mode = pMode;
        preRender();
    }

    public final void setListener(JoystickListener pListener)
    {
        listener = pListener;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if (w < h)
        {
            h = w;
        } else
        {
            w = h;
        }
        // The smaller side is used for both, e.g. 600x400 gives a center at (200, 200).
        super.onSizeChanged(w, w, oldw, oldh);

        posCenter.set(w / 2, h / 2);
        // preRender sets maxWay, which centerButton divides by.
        preRender();
        centerButton();
    }

    private final void preRender()
    {
        final int size = (int) (posCenter.x * 2f);
        if (size == 0)
        {
            // posCenter is zero until the first size change, so calling setMode that early leaves
            // the bitmaps and maxWay unset.
            return;
        }

        final Drawable dwBackground = getResources().getDrawable(R.drawable.joystick_bg);
        final Bitmap bgTemp = ((BitmapDrawable) dwBackground).getBitmap();

        final Drawable dwButton = getResources().getDrawable(R.drawable.joystick_button);
        final Bitmap btnTemp = ((BitmapDrawable) dwButton).getBitmap();

        final float ds = (float) size / bgTemp.getWidth();
        final int bgSize = (int) (ds * bgTemp.getWidth());
        // The button is scaled by the background's factor. For example, size 400, a background 200
        // wide and a button 80 high give ds 2, a 160 px button, bRad 80 and maxWay (200 - 80) /
        // 1.25 = 96.
        final int btnSize = (int) (ds * btnTemp.getHeight());

        bmBackground = Bitmap.createScaledBitmap(bgTemp, bgSize, bgSize, true);
        bmButton = Bitmap.createScaledBitmap(btnTemp, btnSize, btnSize, true);

        bRad = btnSize / 2;

        maxWay = (int) ((size / 2 - bRad) / 1.25);
    }

    private final void centerButton()
    {
        setButtonPos(posCenter.x, posCenter.y);
    }

    private final void setButtonPos(float pTX, float pTY)
    {
        final float dX = pTX - posCenter.x;
        final float dY = pTY - posCenter.y;
        distFromCenter.set(dX, dY);
        float len = length(distFromCenter);

        // A touch outside the travel circle is pulled onto it in the same direction: 192 px right
        // of center with maxWay 96 is scaled by 0.5 to (96, 0), giving curPos.x = 1.
        if (len > maxWay)
        {
            final float dst = maxWay / len;
            distFromCenter.set(distFromCenter.x * dst, distFromCenter.y * dst);
            pTX = posCenter.x + distFromCenter.x;
            pTY = posCenter.y + distFromCenter.y;
        }

        // The axis lock runs after clamping, so in VERTICAL mode a touch at (96, 96) is first
        // shortened to about (68, 68) and reports y of about 0.71, not 1.
        if (mode == JoystickMode.VERTICAL)
        {
            pTX = posCenter.x;
            distFromCenter.x = .0f;
        } else if (mode == JoystickMode.HORIZONTAL)
        {
            pTY = posCenter.y;
            distFromCenter.y = .0f;
        }

        // Only the drawn button is pinned to the center; curPos still comes from distFromCenter,
        // so the listener keeps receiving the real position.
        if (lockInTheMiddle)
        {
            pTX = posCenter.x;
            pTY = posCenter.y;
        }

        posButton.set(pTX, pTY);
        curPos.x = distFromCenter.x / maxWay;
        curPos.y = distFromCenter.y / maxWay;

        if (listener != null && (lastPos.x != curPos.x || lastPos.y != curPos.y))
        {
            lastPos.x = curPos.x;
            lastPos.y = curPos.y;
            listener.onJoystickMoved(this, curPos.x, -curPos.y);
        }
    }

    private final float length(PointF pv)
    {
        return (float) Math.sqrt(pv.x * pv.x + pv.y * pv.y);
    }

    private long lastTouchEvent;

    @Override public final boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            // Recentering reports (0, 0) through onJoystickMoved, if the position changed, before
            // onJoystickReleased is called.
            centerButton();
            if (listener != null)
            {
                listener.onJoystickReleased(this);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // setButtonPos may already fire onJoystickMoved here, so a press can give a move
            // callback followed by onJoystickPressed with the same values.
            setButtonPos(event.getX(), event.getY());
            if (listener != null)
            {
                listener.onJoystickPressed(this, curPos.x, -curPos.y);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Moves less than 100 ms after the last accepted one are dropped without a redraw.
            // Touch-down does not set lastTouchEvent, so the first move of a gesture is timed
            // against the previous gesture's last accepted move.
            if (event.getEventTime() - lastTouchEvent < 100)
            {
                return true;
            }
            lastTouchEvent = event.getEventTime();

            setButtonPos(event.getX(), event.getY());
        }

        invalidate();
        return true;
    }

    @Override protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (bmBackground != null)
        {
            canvas.drawBitmap(bmBackground, 0, 0, null);
            canvas.drawBitmap(bmButton, posButton.x - bRad, posButton.y - bRad, null);
        }
    }


}
