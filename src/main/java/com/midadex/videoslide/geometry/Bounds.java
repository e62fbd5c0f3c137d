/*
 * Four float edges of a rectangle, stored as given with no ordering check.
 */
package com.midadex.videoslide.geometry;

/* the area a shape covers */
public class Bounds {

	public float left, top, right, bottom;

	public Bounds(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
