/*
 * Base Drawer that wraps a Shape. On each draw it copies the shape's current bounds and path into
 * protected fields, which the subclasses then use for their Canvas calls.
 */
package com.midadex.videoslide.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.midadex.videoslide.geometry.Bounds;
import com.midadex.videoslide.shape.Drawer;
import com.midadex.videoslide.shape.Shape;

public class BaseShape implements Drawer {

	
	protected Shape shape = null;
	
	protected Bounds bounds;
	
	protected float startX = 0 , startY = 0;
	
	protected float endX = 0, endY = 0;
	Path path;
	
	/**
	 * Package-private constructor. The assert only fires when assertions are enabled.
	 */
	BaseShape(Shape shape) {
		assert shape != null;
		this.shape = shape;
	}
	
	/**
	 * Subclasses call this first, so their coordinates reflect the shape's bounds at draw time,
	 * not at construction.
	 */
	@Override
	public void draw(Canvas canvas, Paint paint) {
		bounds = this.shape.getRect();
		path = this.shape.getPath();
		startX = bounds.left;
		startY = bounds.top;
		endX = bounds.right;
		endY = bounds.bottom;
	}
}
