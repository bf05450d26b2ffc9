/*
 * Draws a parallelogram slanted to the right, filled with the state gradient and outlined with the
 * same diagonal stroke gradient as the rectangular frame.
 */
package de.symelio.txtlt.ui.frames;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;

import de.symelio.txtlt.ui.UIHelper;

/** Parallelogram-shaped frame */
public class FrameInOut extends Frame {

	protected final Path path = new Path();
	
	@Override
	public final void drawMe(Canvas c, int w, int h) {
		// Horizontal offset of the slant: the bottom edge runs from x=1 to w-wDent-1 and the top
		// edge from wDent to w-1. For example, w=200 with a wDent of 32 pixels gives 1..167 at the
		// bottom and 32..199 at the top.
		float wDent = UIHelper.dp2px(16);
		
		path.reset();
		path.moveTo(1, h-1);
		path.lineTo(w-wDent-1, h-1);
		path.lineTo(w-1, 1);
		path.lineTo(wDent, 1);
		path.lineTo(1, h-1);
		c.drawPath(path, pFill);
		
		if (strokeGradient == null && w > 0 && h > 0) {
			float ctr = w / 2f;
			// Same centred diagonal as the rectangle, so the left and top edges fall on the
			// highlight side.
			float wh = h / 4f - 0.25f;
			strokeGradient = new LinearGradient(ctr-wh, 0, ctr+wh-1, h-1, colorsStroke, positionsStroke, Shader.TileMode.CLAMP);
			pStroke.setShader(strokeGradient);
		}

		c.drawLine(1, h-1, w-wDent-1, h-1, pStroke);
		c.drawLine(w-wDent-1, h-1, w-1, 1, pStroke);
		c.drawLine(w-1, 1, wDent, 1, pStroke);
		c.drawLine(wDent, 1, 1, h-1, pStroke);
	}
	
	@Override
	public int getOpacity() {
		// Only the shape is painted; the corners around it stay see-through.
		return PixelFormat.TRANSLUCENT;
	}
	
	/**
	 * Alpha and colour filters are ignored.
	 */
	@Override
	public void setAlpha(int i) { }
	
	@Override
	public void setColorFilter(ColorFilter c) { }
}
