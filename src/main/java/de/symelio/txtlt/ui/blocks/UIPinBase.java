/*
 * Draws a round connector pin as a view and forwards connection and identity queries to a wrapped
 * backend Pin. Its Paints are built once in the constructor for a 24dp square. Layout then fixes
 * the radius and text size, and onDraw picks input or output styling from the pin type, tinting
 * selected outputs. Absolute coordinates add the parent FrameLayout's translation and padding. The
 * static equals compares wrapped pins rather than views.
 */
package de.symelio.txtlt.ui.blocks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;

import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.backend.meta.PinType;
import de.symelio.txtlt.ui.UIHelper;

import java.util.ArrayList;

public class UIPinBase extends View implements UIPin {
    private static final float[] positions = new float[]{0f, 1f};
    /**
     * Input strokes run from translucent black at top-left to translucent white at bottom-right;
     * outputs use the reverse order.
     */
    private static final int[] colorsStrokeInp = new int[]{ Color.argb( 64, 0, 0, 0), Color.argb(164, 255, 255, 255) };
    private static final int[] colorsStrokeOut = new int[]{ Color.argb(164, 255, 255, 255), Color.argb( 64, 0, 0, 0) };
    /**
     * Radial fills go from the centre colour to the edge colour. The selected output fill is the
     * normal output fill shifted toward blue.
     */
    private static final int[] colorsFillInp   = new int[]{ Color.rgb(170, 170, 170), Color.rgb(210, 210, 210) };
    private static final int[] colorsFillOut   = new int[]{ Color.rgb(195, 195, 195), Color.rgb(155, 155, 155) };
    private static final int[] colorsFillOutSel= new int[]{ Color.rgb(195, 195, 255), Color.rgb(155, 155, 200) };

    private final UIBlock block;
    private final Pin pin;
    private final Paint pFillInput      = new Paint();
    private final Paint pFillOutput     = new Paint();
    private final Paint pFillOutputSel  = new Paint();
    private final Paint pStrokeInp      = new Paint();
    private final Paint pStrokeOut      = new Paint();
    private final Paint pText           = new Paint();
    /**
     * Half the smaller side in pixels, set in layout; it stays 0 until the first layout pass.
     */
    private int         radius          = 0;

    public UIPinBase(Context context, UIBlock block, Pin pin) {
        super(context);
        this.block  = block;
        this.pin    = pin;
        setup();
    }

    private void setup() {
        // The shaders use fixed coordinates for a 24dp square: centre (12dp, 12dp), radius 12dp,
        // and a diagonal from (0,0) to (24dp,24dp). These do not depend on the view's actual size.
        final int w = UIHelper.dp2px(24);
        final int h = UIHelper.dp2px(24);
        final int r = w / 2;

        pFillInput.setStyle(Paint.Style.FILL);
        pFillInput.setShader(new RadialGradient(w * 0.5f, h * 0.5f, r, colorsFillInp, null, Shader.TileMode.CLAMP));
        UIHelper.patchPaint(pFillInput);

        pFillOutput.setStyle(Paint.Style.FILL);
        pFillOutput.setShader(new RadialGradient(w * 0.5f, h * 0.5f, r, colorsFillOut, null, Shader.TileMode.CLAMP));
        UIHelper.patchPaint(pFillOutput);

        pFillOutputSel.setStyle(Paint.Style.FILL);
        pFillOutputSel.setShader(new RadialGradient(w * 0.5f, h * 0.5f, r, colorsFillOutSel, null, Shader.TileMode.CLAMP));
        UIHelper.patchPaint(pFillOutputSel);

        pStrokeInp.setStyle(Paint.Style.STROKE);
        pStrokeInp.setStrokeWidth(UIHelper.dp2px(1));
        pStrokeInp.setShader(new LinearGradient(0, 0, w, h, colorsStrokeInp, positions, Shader.TileMode.CLAMP));
        UIHelper.patchPaint(pStrokeInp);

        pStrokeOut.setStyle(Paint.Style.STROKE);
        pStrokeOut.setStrokeWidth(UIHelper.dp2px(1));
        pStrokeOut.setShader(new LinearGradient(0, 0, w, h, colorsStrokeOut, positions, Shader.TileMode.CLAMP));
        UIHelper.patchPaint(pStrokeOut);

        pText.setColor(Color.rgb(0, 0, 0));
        UIHelper.patchPaint(pText);
    }

    @Override public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // For example, a 60x48 px view gives a radius of 24.
        radius = Math.min(getWidth(), getHeight()) / 2;
        pText.setTextSize(UIHelper.dp2px(12));
    }

    /**
     * Returns the wrapped pin's own list, cast to UI pins without copying.
     */
    @Override public final ArrayList<? extends UIPin> getConnectedTo()  { return (ArrayList<? extends UIPin>) pin.getConnectedTo(); }
    /**
     * Connections must go through the UIPin overload, so the wrapped pin is linked only to UI
     * pins.
     */
    @Override public final void connectTo(Pin that)                     { throw new RuntimeException("must not call this one!"); }
    @Override public final void connectTo(UIPin that)                   { pin.connectTo(that); }
    @Override public void disconnect()                                  { pin.disconnect(); }
    @Override public void disconnectFrom(Pin that)                      { pin.disconnectFrom(that); }

    @Override public final int  getNr()         { return pin.getNr(); }
    @Override public final String getName()     { return pin.getName(); }
    @Override public final PinType getType()    { return pin.getType(); }
    @Override public final boolean isConnected(){ return pin.isConnected(); }

    @Override public final UIBlock  getBlock()      { return block; }
    @Override public UIBlock        getOtherEndsBlock() {
        // Only the first connected pin is used. An empty list makes get(0) throw, so check
        // isConnected first.
        return ((UIPin) pin.getConnectedTo().get(0)).getBlock();
    }
    
    @Override public final float    getTranslationXabs() {
        // The parent must be a FrameLayout or the cast throws. For example, a pin translation of
        // 10, a parent translation of 100 and a left padding of 8 give 118.
        final FrameLayout flp = (FrameLayout) getParent();
        return getTranslationX() + flp.getTranslationX() + flp.getPaddingLeft();
    }

    @Override public final float    getTranslationYabs() {
        final FrameLayout flp = (FrameLayout) getParent();
        return getTranslationY() + flp.getTranslationY() + flp.getPaddingTop();
    }

    @Override public final int       getRadius() {
        return radius;
    }

    @Override protected void onDraw(Canvas canvas) {
        // r is recomputed from the current size rather than read from radius.
        final int r = Math.min(getWidth(), getHeight()) / 2;
        switch (pin.getType()) {
            case INPUT:
                canvas.drawCircle(r, r, r, pFillInput);
                canvas.drawCircle(r, r, r, pStrokeInp);
                break;
            case OUTPUT:
                // Only output pins show selection; inputs ignore it.
                canvas.drawCircle(r, r, r, (isSelected() ? pFillOutputSel : pFillOutput));
                canvas.drawCircle(r, r, r, pStrokeOut);
                break;
            default:
                // Any pin type other than INPUT or OUTPUT makes drawing fail.
                throw new RuntimeException("unsupported pin type");
        }
        // pin name to the right of the circle
        canvas.drawText(getName(), 2.5f * r, r * 1.3f, pText);
    }

    /**
     * Identity test on the underlying pins. A UI pin wrapping P equals P itself and any other UI
     * pin wrapping P, while two plain pins match only when they are the same object.
     */
    public static boolean equals(Pin a, Pin b) {
        final boolean aIsUI = (a instanceof UIPinBase);
        final boolean bIsUI = (b instanceof UIPinBase);
        if (aIsUI && bIsUI) return (a == b) || (((UIPinBase) a).pin == ((UIPinBase) b).pin);
        if (aIsUI) return (((UIPinBase) a).pin == b);
        if (bIsUI) return (((UIPinBase) b).pin == a);
        return (a == b);
    }
}
