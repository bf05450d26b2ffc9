package de.symelio.txtlt.ui.frames;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import de.symelio.txtlt.ui.UIHelper;

/** White background with an orthogonal grid and a crossmark at the center */
public class BackgroundGrid extends Drawable {
	
	final Paint pGrid = new Paint(), pBG = new Paint();
	
	public BackgroundGrid() {
		pGrid.setColor(Color.rgb(235, 235, 235));
		UIHelper.patchPaint(pGrid);
		
		pBG.setColor(0xffffffff);
		pBG.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * Alpha and colour filters are ignored; the drawable reports itself as opaque, which matches
	 * the white fill.
	 */
	@Override
	public void setAlpha(int alpha) { }
	
	@Override
	public void setColorFilter(ColorFilter cf) { }
	
	@Override
	public int getOpacity() { return PixelFormat.OPAQUE; }
	
	@Override
	public void draw(Canvas c) {
		
		final int GS = UIHelper.dp2px(16);
		final Rect clip = c.getClipBounds();
		// The clip is snapped to the grid so lines keep their place: with GS=32, left=70 gives
		// l=64 and right=100 gives r=128.
		final int l = clip.left/GS*GS, r = (clip.right/GS+1)*GS;
		final int t = clip.top/GS*GS, b = (clip.bottom/GS+1)*GS;

		c.drawRect(l, t, r, b, pBG);
		
		// Horiz. lines
		for (int ty = t; ty < b; ty += GS)
			c.drawLine(l, ty, r, ty, pGrid);
		
		// Vert. lines
		for (int lx = l; lx < r; lx += GS)
			c.drawLine(lx, t, lx, b, pGrid);
		
		// Crossmark
		int hx = c.getWidth()/2, hy = c.getHeight()/2;
		// Each crossmark arm reaches 8 dp from the canvas centre along both diagonals.
		int hxs = UIHelper.dp2px(8), hys = UIHelper.dp2px(8);
		c.drawLine(hx-hxs, hy-hys, hx+hxs, hy+hys, pGrid);
		c.drawLine(hx-hxs, hy+hys, hx+hxs, hy-hys, pGrid);
	}
}
