/*
 * Draws a five-pointed star inside the shape's bounds. Each vertex is placed at a fixed fraction
 * of the width and height, so the star stretches with the bounds instead of keeping its
 * proportions.
 */
package com.midadex.videoslide.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.midadex.videoslide.shape.Shape;

public class StarShape extends BaseShape {

	
	public StarShape(Shape shape) {
		super(shape);
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
		
		float width  = endX - startX;
		float height = endY - startY;
		
		// This local Path hides the inherited path field and is built fresh on each draw.
		Path path = new Path();
		// Starting at top-centre, the path goes round ten vertices, alternating outer and inner
		// points. It returns to top-centre before closing.
		path.moveTo(startX + width/2, startY);
		path.lineTo(startX+0.61803f*width, startY+0.363f*height);
		path.lineTo(endX, startY+0.363f*height);
		path.lineTo(startX+0.69100f*width, startY+0.58778f*height);
		path.lineTo(startX+0.86327f*width, endY);
		path.lineTo(startX+width/2, startY+0.736f*height);
		path.lineTo(startX+0.13670f*width, endY);
		path.lineTo(startX+0.30900f*width, startY+0.58778f*height);
		path.lineTo(startX, startY+0.363f*height);
		path.lineTo(startX+0.38197f*width, height* 0.363f +startY);
		path.lineTo(width/2+startX, startY);
		path.close();
		canvas.drawPath(path, paint);
	}
}
