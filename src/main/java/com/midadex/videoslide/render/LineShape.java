/*
 * Draws a straight line from the bounds' left-top corner to its right-bottom corner.
 */
package com.midadex.videoslide.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.midadex.videoslide.shape.Shape;

/*
 * 直线
 */
public class LineShape extends BaseShape {

	public LineShape(Shape shape) {
		super(shape);
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
		
		/*Draw line*/
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	@Override
	public String toString() {
		return " line";
	}
}
