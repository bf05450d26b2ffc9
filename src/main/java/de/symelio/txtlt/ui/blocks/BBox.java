/*
 * Axis-aligned box of integer points with inclusive edges, used for point and overlap tests.
 */
package de.symelio.txtlt.ui.blocks;

import android.graphics.Point;

/**
 * A Bounding Box class.
 */
public class BBox {
	Point min;
	Point max;

	public BBox() {
		// Inverted extremes: contains and intersects return false against this box for any
		// coordinates inside ±99999.
		min = new Point(99999, 99999);
		max = new Point(-99999, -99999);
	}

	public BBox(Point min, Point max) {
		// Keeps the given Point objects, so changing them later moves the box.
		this.min = min;
		this.max = max;
	}

	public Point getMin() {
		return min;
	}

	public Point getMax() {
		return max;
	}

	public boolean contains(Point pt) {
		if (pt.x > max.x)
			return false;
		if (pt.y > max.y)
			return false;
		if (pt.x < min.x)
			return false;
		if (pt.y < min.y)
			return false;
		return true;
	}

	public boolean intersects(BBox ot) {
		if (ot.min.x > max.x)
			return false;
		if (ot.min.y > max.y)
			return false;
		if (ot.max.x < min.x)
			return false;
		if (ot.max.y < min.y)
			return false;
		return true;
	}
}
