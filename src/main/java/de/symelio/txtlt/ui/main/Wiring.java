/*
 * Draws the wires between block pins onto the workbench canvas. draw walks every pin of every
 * block and calls buildLine only when the far pin is an input, so a link recorded on both of its
 * pins is drawn once, from the output side. buildLine chooses a paint from the expanded state of
 * the two blocks and gives each pin a short stub in the direction from getPinOrientation. It then
 * joins the stub ends with three straight bars and finishes at the input with an arrow head drawn
 * by arrow.
 */
package de.symelio.txtlt.ui.main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import de.symelio.txtlt.backend.meta.PinType;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.blocks.UIBlock;
import de.symelio.txtlt.ui.blocks.UIPin;

import java.util.ArrayList;

public class Wiring {

    private static final Paint pEdge = new Paint();

    /**
     * Used when the source block is expanded; pEdgeIn overrides it when the target block is
     * expanded.
     */
    private static final Paint pEdgeOut = new Paint();

    private static final Paint pEdgeIn = new Paint();

    public final void draw(Canvas canvas, ArrayList<UIBlock> blocks) {
        for (UIBlock block : blocks) {
            for (UIPin pin : block.getPins()) {
                for (UIPin attach : pin.getConnectedTo()) {
                    if (attach.getType() != PinType.INPUT) {
                        // only draw output connections
                        continue;
                    }

                    buildLine(canvas, pin, attach);
                }
            }
        }
    }

    private static enum PinOrientation {
        TOP, BOTTOM, LEFT, RIGHT
    }

    /**
     * Input pins always open upward. An output pin counts as RIGHT when its x offset lies more
     * than 16 units right of the block's middle, and as BOTTOM otherwise: on a 100 px wide block,
     * an output at x 70 is RIGHT and one at x 60 is BOTTOM.
     */
    private static final PinOrientation getPinOrientation(UIPin p) {
        float center = ((View) p.getBlock()).getWidth() / 2.0f;
        float x1 = p.getTranslationX();

        if (p.getType() == PinType.INPUT) {
            return PinOrientation.TOP;
        } else {
            if (x1 > center + 16.0f) {
                return PinOrientation.RIGHT;
            } else {
                return PinOrientation.BOTTOM;
            }
        }
    }

    /**
     * Draws a triangle whose tip lies 4 dp past (x2, y2) along the direction from (x1, y1), with a
     * body 8 dp long and a base reaching 3 dp to each side of the line.
     */
    private static final void arrow(Canvas canvas, Paint paint,
            float x1, float y1, float x2, float y2) {
        // normalized direction of the line
        float dx = x2 - x1;
        float dy = y2 - y1;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        dx /= d;
        dy /= d;

        float push = UIHelper.dp2px(4);
        float aSize = UIHelper.dp2px(8);
        float aWidth = UIHelper.dp2px(3);

        // push X and Y to the target ...
        x2 += dx * push;
        y2 += push * dy;

        // center of the arrow base
        float mX = x2 - dx * aSize;
        float mY = y2 - aSize * dy;

        // rotated normal direction
        float nDX = dy * aWidth;
        // The unit direction is turned a quarter turn, (dy, -dx), and scaled to half the base
        // width.
        float nDY = -dx * aWidth;

        // build a polygon path 
        Path path = new Path();
        path.moveTo(x2, y2);
        path.lineTo(mX - nDX, mY - nDY);
        path.lineTo(mX + nDX, mY + nDY);
        path.lineTo(x2, y2);
        canvas.drawPath(path, paint);
    }

    private static final void line(Canvas canvas, Paint paint,
            float x1, float y1, float x2, float y2, boolean arrow) {
        canvas.drawLine(x1, y1, x2, y2, paint);
        if (arrow) {
            arrow(canvas, paint, x1, y1, x2, y2);
        }
    }

    private static final void buildLine(Canvas canvas, UIPin p1, UIPin p2) {
        Paint paint = pEdge;
        // The target check comes second, so when both blocks are expanded the wire uses the
        // target's paint.
        if (p1.getBlock().isExpanded()) {
            paint = pEdgeOut;
        }
        if (p2.getBlock().isExpanded()) {
            paint = pEdgeIn;
        }
        // Length of each pin stub.
        float ey = UIHelper.snap(UIHelper.dp2px(16));
        // Pin centres in workbench coordinates: the pin's absolute translation plus its radius,
        // each value snapped.
        float x1 = UIHelper.snap(p1.getTranslationXabs() + p1.getRadius());
        float y1 = UIHelper.snap(p1.getTranslationYabs() + p1.getRadius());
        float x2 = UIHelper.snap(p2.getTranslationXabs() + p2.getRadius());
        float y2 = UIHelper.snap(p2.getTranslationYabs() + p2.getRadius());

        // When the input lies straight below the output, a single arrowed segment is enough.
        if (x1 == x2 && y1 < y2) {
            // draw simple vertical line
            line(canvas, paint, x1, y1, x2, y2, true);
            return;
        }

        // offsetY becomes the y of the source stub's end; only the vertical stub cases change it.
        float offsetY = y1;

        // scissorX is the sideways jog, 72 dp for vertical source stubs; a sideways source stub
        // sets it to 0, because the stub already moves the wire off the pin.
        float scissorX = UIHelper.snap(UIHelper.dp2px(72));
        float scissorY = UIHelper.snap(0.0f);

        switch (getPinOrientation(p1)) {
            case BOTTOM:
                line(canvas, paint, x1, y1, x1, offsetY = (y1 + ey), false);
                break;
            case TOP:
                line(canvas, paint, x1, y1, x1, offsetY = (y1 - ey), false);
                break;
            case LEFT:
                line(canvas, paint, x1, y1, x1 - ey, y1, false);
                scissorX = scissorY;
                x1 -= ey;
                break;
            case RIGHT:
                line(canvas, paint, x1, y1, x1 + ey, y1, false);
                x1 += ey;
                scissorX = scissorY;
                break;
        }

        switch (getPinOrientation(p2)) {
            case BOTTOM:
                // A target stub that runs vertically copies the source jog into scissorY; a
                // sideways target stub keeps it at 0.
                line(canvas, paint, x2, y2 + ey, x2, y2, true);
                y2 += ey;
                scissorY = scissorX;
                break;
            case TOP:
                line(canvas, paint, x2, y2 - ey, x2, y2, true);
                y2 -= ey;
                scissorY = scissorX;
                break;
            case LEFT:
                line(canvas, paint, x2 - ey, y2, x2, y2, true);
                x2 -= ey;
                break;
            case RIGHT:
                line(canvas, paint, x2 + ey, y2, x2, y2, true);
                x2 += ey;
                break;
        }

        float distX = Math.abs(x1 - x2);
        float distY = Math.abs(offsetY - y2);

        // limit the horizontal offset to the distance between both ends
        if (Math.abs(x2 - x1) < Math.abs(Math.signum(x2 - x1) * scissorY)) {
            scissorX = x2 - x1;
        } else {
            scissorX = Math.signum(x2 - x1) * scissorY;
        }

        // When the target stub ends above the source stub, the wire climbs back up 72 dp to the
        // right of the source, however far left the target lies.
        float startX = x1 + (y2 < offsetY ? scissorY : scissorX);

        // draw the connecting bars
        line(canvas, paint,
                x1, offsetY,
                startX, offsetY,
                false);

        line(canvas, paint,
                startX, offsetY,
                startX, y2,
                false);

        line(canvas, paint,
                x2, y2,
                startX, y2,
                false);
    }

    static {
        // Round caps close the corners where separately drawn bars meet.
        pEdge.setColor(Color.rgb(64, 64, 64));
        pEdge.setStrokeWidth(UIHelper.dp2px(1));
        pEdge.setStrokeCap(Paint.Cap.ROUND);
        UIHelper.patchPaint(pEdge);

        pEdgeOut.setColor(Color.BLUE);
        pEdgeOut.setStrokeWidth(UIHelper.dp2px(2));
        pEdgeOut.setStrokeCap(Paint.Cap.ROUND);
        UIHelper.patchPaint(pEdgeOut);

        pEdgeIn.setColor(Color.GREEN);
        pEdgeIn.setStrokeWidth(UIHelper.dp2px(2));
        pEdgeIn.setStrokeCap(Paint.Cap.ROUND);
        UIHelper.patchPaint(pEdgeIn);
    }

}
