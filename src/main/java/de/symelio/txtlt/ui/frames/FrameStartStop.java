/*
 * Draws a rounded rectangle with a 20 dp corner radius, filled with the state gradient and
 * outlined with a softer diagonal stroke gradient.
 */
package de.symelio.txtlt.ui.frames;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import de.symelio.txtlt.ui.UIHelper;

/** Rounded rectangle */
public class FrameStartStop extends Frame {

	@Override
	public final void drawMe(Canvas c, int w, int h) {
		
		int rad = UIHelper.dp2px(20);
		// The right and bottom edges end at w-2 and h-2, one pixel further in than the left and
		// top edges.
		c.drawRoundRect(1, 1, w-2, h-2, rad, rad, pFill);
		
		if (strokeGradient == null && w > 0 && h > 0) {
			// Highlight to 40 %, then a blend to shadow by 60 %, a gentler switch than the shared
			// 50/52 % stops.
			float[] pos = {0, .4f, .6f, 1f};
			strokeGradient = new LinearGradient(rad, 0, w-rad, h, colorsStroke, pos, Shader.TileMode.CLAMP);
			pStroke.setShader(strokeGradient);
		}

		c.drawRoundRect(1, 1, w-2, h-2, rad, rad, pStroke);
	}
}
