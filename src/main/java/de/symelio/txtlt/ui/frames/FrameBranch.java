/*
 * Draws a diamond whose corners sit at the midpoints of the canvas edges, filled with the state
 * gradient and outlined by four lines with a vertical stroke gradient.
 */
package de.symelio.txtlt.ui.frames;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;

/** Diamond-shaped frame */
public class FrameBranch extends Frame {

	protected final Path path = new Path();
	
	@Override
	public final void drawMe(Canvas c, int w, int h) {
		path.reset();
		// The halves use integer division, e.g. w=101 puts the top and bottom corners at x=50.
		path.moveTo(w/2, h);
		path.lineTo(w, h/2);
		path.lineTo(w/2, 0);
		path.lineTo(0, h/2);
		path.lineTo(w/2, h);
		c.drawPath(path, pFill);

		if (strokeGradient == null && w > 0 && h > 0) {
			// With a vertical gradient, the two upper edges fall on the highlight half and the two
			// lower ones on the shadow half.
			strokeGradient = new LinearGradient(0, 0, 0, h, colorsStroke, positionsStroke, Shader.TileMode.CLAMP);
			pStroke.setShader(strokeGradient);
		}
		
		c.drawLine(w/2, h, w, h/2, pStroke);
		c.drawLine(w, h/2, w/2, 0, pStroke);
		c.drawLine(w/2, 0, 0, h/2, pStroke);
		c.drawLine(0, h/2, w/2, h, pStroke);
	}
	
	@Override
	public int getOpacity() {
		// Only the shape is painted; the corners around it stay see-through.
		return PixelFormat.TRANSLUCENT;
	}
	
	/**
	 * Alpha and colour filters have no effect on this drawable.
	 */
	@Override
	public void setAlpha(int i) { }
	
	@Override
	public void setColorFilter(ColorFilter c) { }
}
