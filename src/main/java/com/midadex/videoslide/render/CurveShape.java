/*
 * Strokes or fills the shape's own path as-is, ignoring the bounds corners that the base class
 * copies.
 */
package com.midadex.videoslide.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.midadex.videoslide.shape.Shape;

/*
 * 曲线
 */
public class CurveShape extends BaseShape {

	public CurveShape(Shape shape) {
		super(shape);
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
		canvas.drawPath(path, paint);
	}

	@Override
	public String toString() {
		return "curv";
	}
}
