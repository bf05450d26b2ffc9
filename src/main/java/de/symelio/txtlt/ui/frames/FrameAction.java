/*
 * Draws a rectangle inset by one pixel, filled with the state gradient and outlined by a diagonal
 * highlight-to-shadow stroke.
 */
package de.symelio.txtlt.ui.frames;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

/** Rectangular frame */
public class FrameAction extends Frame {

	@Override
	public final void drawMe(Canvas c, int w, int h) {
		c.drawRect(1, 1, w-1, h-1, pFill);
		
		if (strokeGradient == null && w > 0 && h > 0) {
			float ctr = w / 2f;
			// The gradient runs diagonally through the centre, e.g. w=200, h=40 gives ctr 100, wh
			// 9.75 and a line from (90.25,0) to (108.75,39), putting the left and top edges on the
			// highlight side.
			float wh = h / 4f - 0.25f;
			strokeGradient = new LinearGradient(ctr-wh, 0, ctr+wh-1, h-1, colorsStroke, positionsStroke, Shader.TileMode.CLAMP);
			pStroke.setShader(strokeGradient);
		}

		c.drawLine(1, 1, w-1, 1, pStroke);
		c.drawLine(1, 1, 1, h-1, pStroke);
		c.drawLine(1, h-1, w-1, h-1, pStroke);
		c.drawLine(w-1, 1, w-1, h-1, pStroke);
	}
}
