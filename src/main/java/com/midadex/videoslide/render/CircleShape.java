package com.midadex.videoslide.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.midadex.videoslide.shape.Shape;

/**
 * Draws a circle centred in the shape's bounds, with a radius of half the bounds' diagonal.
 */
public class CircleShape extends BaseShape {

	
	public CircleShape(Shape shape) {
		super(shape);
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		if (canvas == null || paint == null) {
			return ;
		}
		super.draw(canvas, paint);
		
		
		// Example: bounds (0,0)-(6,8) give a diagonal of 10, so r = 5 and the centre is (3,4).
		float r = (float)Math.sqrt(Math.pow(startX - endX,2)+Math.pow(startY - endY,2));
		r = r / 2;
		canvas.drawCircle(
				(startX+endX)/2, 
				(startY+endY)/2, 
				r, 
				paint
				);
	}

	@Override
	public String toString() {
		return " circle";
	}
}
