package com.midadex.videoslide.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Drawer {
	
	/*Draw on the canvas style*/
	void draw(Canvas canvas, Paint paint);
}
