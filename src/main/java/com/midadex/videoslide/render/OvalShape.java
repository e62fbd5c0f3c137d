/*
 * Draws an oval inscribed in the shape's bounds.
 */
package com.midadex.videoslide.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.midadex.videoslide.shape.Shape;

/*
 * 椭圆
 */
public class OvalShape extends BaseShape {
	
	/**
	 * One RectF is reused across draws, so no rectangle is allocated per frame.
	 */
	RectF bounds2 = new RectF();
	
	public OvalShape(Shape shape) {
		super(shape);
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
		
		/*Draw oval*/
		bounds2.set(startX, startY, endX, endY);
		canvas.drawOval(bounds2, paint);
	}
	
	@Override
	public String toString() {
		return " oval";
	}
}
