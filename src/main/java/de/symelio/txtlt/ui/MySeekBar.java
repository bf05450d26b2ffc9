/*
 * Extends the seek bar with a value range whose minimum may be negative, and draws its own track.
 * The superclass only keeps progress from 0 to max - min, so min and max are stored here and
 * setValue/getValue shift by min. A custom drawable replaces the progress drawable: it marks both
 * ends and the zero point, and colours the span between zero and the current value. Set min and
 * max before calling setValue, because the offset is read at that moment.
 */
package de.symelio.txtlt.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
    /**
     * Bounds of the user-facing value; the superclass sees only their difference.
     */
    private int min, max;

    public MySeekBar(Context c) {
        super(c);
        setup();
    }

    public MySeekBar(Context c, AttributeSet attrs) {
        super(c, attrs);
        setup();
    }

    public MySeekBar(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        setup();
    }

    @Override
    public void setMin(int min) {
        this.min = min;
        updateRange();
    }

    @Override
    public void setMax(int max) {
        this.max = max;
        updateRange();
    }

    /**
     * Either setter can be called first, since the superclass range is rebuilt from both fields
     * each time; min -50 and max 50 give a superclass max of 100.
     */
    private void updateRange() {
        super.setMax(max - min);
    }

    // From hereon these methods use the internal min/max values!

    public void setValue(int value) {
        // With min -50, value 20 becomes progress 70, and getValue turns 70 back into 20.
        super.setProgress(value - min);
    }

    public int getValue() {
        return super.getProgress() + min;
    }

    private final void setup() {
        setMin(0);
        setMax(100);

        // The right padding is wider than the left; the drawable writes the value text just past
        // the bar's end, at w plus 8dp.
        setPadding(UIHelper.dp2px(16), 0, UIHelper.dp2px(24), 0);

        class BG extends Drawable {
            final Paint pBG = new Paint();
            final Paint pTick = new Paint();
            final Paint pColor = new Paint();
            final Paint pTXT = new Paint();

            {
                pBG.setColor(Color.rgb(128, 128, 128));
                pBG.setStyle(Paint.Style.STROKE);
                pBG.setStrokeWidth(UIHelper.dp2px(2));

                pTick.setColor(Color.rgb(128, 128, 128));
                pTick.setStyle(Paint.Style.STROKE);
                pTick.setStrokeWidth(UIHelper.dp2px(1));

                pColor.setColor(Color.rgb(0, 0, 196));
                pColor.setStyle(Paint.Style.STROKE);
                pColor.setStrokeWidth(UIHelper.dp2px(2));

                pTXT.setTextSize(UIHelper.dp2px(14));
                pTXT.setColor(Color.rgb(0, 0, 0));
                pTXT.setStyle(Paint.Style.STROKE);
                UIHelper.patchPaint(pTXT);

                // the value text is drawn beside the bar, outside its bounds
                setClipToOutline(false);
                setClipBounds(null);
            }

            @Override
            public final void draw(Canvas canvas) {
                int w = getWidth() - 1 - getPaddingLeft() - getPaddingRight();
                int h = getHeight();

                // ph is the x position of value zero and pc that of the current value. Example:
                // min -50, max 50 and w 200 give ph 100, and progress 70 gives pc 140. With min 0,
                // ph is 0.
                int ph = (0 - min) * w / (max - min);
                int pc = (getProgress()) * w / (max - min);

                int _h = h / 2;
                int hh = UIHelper.dp2px(4);

                int pp = UIHelper.dp2px(0);
                int textpad = UIHelper.dp2px(8);

                // Ticks
                canvas.drawLine(pp, _h - hh, pp, _h + hh, pTick);
                canvas.drawLine(ph, _h, ph, _h + hh, pTick);
                canvas.drawLine(w - pp, _h - hh, w - pp, _h + hh, pTick);

                // BG
                canvas.drawLine(pp, _h, w - pp, _h, pBG);

                // Text
                canvas.drawText("" + getValue(), w + textpad, _h + pTXT.getTextSize() / 2f, pTXT);

                // Color
                if (ph < pc) {
                    canvas.drawLine(ph, _h, pc, _h, pColor);
                } else {
                    canvas.drawLine(pc, _h, ph, _h, pColor);
                }
            }

            @Override
            public final void setAlpha(int alpha) {
            }

            @Override
            public final void setColorFilter(ColorFilter cf) {
            }

            @Override
            public final int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        }
        setProgressDrawable(new BG());
    }

}
