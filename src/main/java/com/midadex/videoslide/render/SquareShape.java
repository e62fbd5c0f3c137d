/*
 * Draws a square anchored at the bounds' start corner. Its side is the shorter of the two extents,
 * and each side points the way the corresponding drag offset does.
 */
package com.midadex.videoslide.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.midadex.videoslide.shape.Shape;

public class SquareShape extends BaseShape {

	
	public SquareShape(Shape shape) {
		super(shape);
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
		
		// This branch handles offsets with the same sign. Example: start (0,0), end (10,4) gives
		// |dx| > |dy|, so the rect is (0,0,4,4).
		if (endY>startY && endX>startX || (endY<startY&&endX<startX) ) {
			if (Math.abs(endX-startX) > Math.abs(endY- startY)) {
				canvas.drawRect(startX, startY, startX+endY-startY, endY, paint);
			}
			else {
				canvas.drawRect(startX, startY, endX, startY+endX-startX, paint);
			}
		}
		else {
			// This branch handles offsets with opposite signs, so the shorter extent is negated.
			// Example: start (0,0), end (10,-4) gives the rect (0,0,4,-4).
			if (Math.abs(endX-startX) > Math.abs(endY- startY)) {
				canvas.drawRect(startX, startY, startX+startY-endY, endY, paint);
			}
			else {
				canvas.drawRect(startX, startY, endX, startY+startX-endX, paint);
			}
		}
	}
	
	@Override
	public String toString() {
		return "Square";
	}
}
