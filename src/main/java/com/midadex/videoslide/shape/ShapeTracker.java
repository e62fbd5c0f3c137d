/*
 * Contract for building a shape from successive x,y points, drawing it, and reporting completion.
 */
package com.midadex.videoslide.shape;

import android.graphics.Canvas;

public interface ShapeTracker {
	
	void begin(float x, float y);
	
	void update(float x, float y);
	
	void extend(float x , float y);
	
	void draw(Canvas canvas);
	
	boolean isComplete();
}
