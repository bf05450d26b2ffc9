/*
 * Base drawable for the frame shapes: it keeps a vertical two-colour fill gradient in pFill that
 * follows the drawable's state, and leaves the shape itself to drawMe in subclasses. onStateChange
 * records the wanted look (0 plain, 1 selected, 2 activated). draw rebuilds the fill shader only
 * when that look differs from the one last drawn, then calls drawMe with the canvas size. pStroke
 * and strokeGradient are prepared here, and each subclass builds its own stroke shader once, on
 * its first draw with a non-empty size.
 */
package de.symelio.txtlt.ui.frames;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.StateListDrawable;

import de.symelio.txtlt.ui.UIHelper;

public abstract class Frame extends StateListDrawable {
	
	protected static final int shadowColor = Color.argb(48, 0, 0, 0);
	protected static final int highlightColor = Color.argb(160, 255, 255, 255);
	
	protected static final int[] colorsStroke = {
		highlightColor, highlightColor, shadowColor, shadowColor
	};
	/**
	 * Highlight up to the middle, then a sharp switch to shadow by 52 %, so one half of an outline
	 * looks lit and the other shaded.
	 */
	protected static final float[] positionsStroke = {0f, .5f, .52f, 1f};

	protected LinearGradient strokeGradient = null;
	protected final Paint pStroke = new Paint(), pFill = new Paint();
	
	final float[] positions = {0, 1};
	final int[] colors = new int[2];
	
	/**
	 * curState starts at -1, which matches no state, so the first draw always builds the fill
	 * shader.
	 */
	int wantsState = 0, curState = -1;

	protected Frame() {
		super();

		pFill.setStyle(Paint.Style.FILL);
		UIHelper.patchPaint(pFill);
		
		pStroke.setStyle(Paint.Style.STROKE);
		pStroke.setStrokeWidth(UIHelper.dp2px(1));
		UIHelper.patchPaint(pStroke);
	}
	
	@Override
	public final void draw(final Canvas c) {
		final int w = c.getWidth(), h = c.getHeight();
		
		if (curState != wantsState) {
			curState = wantsState;
			if (wantsState == 0) {
				colors[0] = Color.rgb(240, 240, 240);
				colors[1] = Color.rgb(170, 170, 170);
			} else if (wantsState == 1) {
				colors[0] = Color.rgb(220, 220, 220);
				colors[1] = Color.rgb(150, 150, 150);
			} else if (wantsState == 2) {
				colors[0] = Color.rgb(220, 220, 255);
				colors[1] = Color.rgb(150, 150, 190);
			}

			// The gradient spans the height at this draw, and it is rebuilt only on a state
			// change, so a later size change keeps the old span.
			LinearGradient lg = new LinearGradient(
				0, 0, 0, h, colors, positions, Shader.TileMode.CLAMP
			);
			
			pFill.setShader(lg);
		}
		
		drawMe(c, w, h);
	}
	
	@Override
	public boolean onStateChange(int[] states) {

		// The first of selected or activated in the array wins, e.g. {activated, selected} gives
		// 2; returning true asks for a redraw every time.
		for (int state: states) {
			if (state == android.R.attr.state_selected) {
				wantsState = 1;
				return true;
			} else if (state == android.R.attr.state_activated) {
				wantsState = 2;
				return true;
			}
		}
		
		wantsState = 0;
		return true;
	}
	
	public abstract void drawMe(Canvas c, int w, int h);
}
