/*
 * Draws the shape's bounds as a rectangle from left-top to right-bottom.
 */
package com.midadex.videoslide.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.midadex.videoslide.shape.Shape;

/*
 * 矩形
 */
public class RectangleShape extends BaseShape {

	public RectangleShape(Shape shape) {
		super(shape);
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
		canvas.drawRect(startX,startY,endX,endY,paint);
	}

	@Override
	public String toString() {
		return "rectangle";
	}
}
