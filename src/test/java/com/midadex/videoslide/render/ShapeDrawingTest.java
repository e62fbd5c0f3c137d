package com.midadex.videoslide.render;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.midadex.videoslide.geometry.Bounds;
import com.midadex.videoslide.shape.Drawer;
import com.midadex.videoslide.shape.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeDrawingTest {

	/** a shape dragged from (10,10) to (90,50), with a path through three points */
	private final Shape shape = new Shape() {
		public Path getPath() {
			Path p = new Path();
			p.moveTo(10, 10);
			p.lineTo(90, 10);
			p.lineTo(90, 50);
			return p;
		}

		public Bounds getRect() {
			return new Bounds(10, 10, 90, 50);
		}

		public void setDrawer(Drawer drawer) {
		}
	};

	private Bitmap draw(Drawer drawer, Paint.Style style) {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(style);
		paint.setStrokeWidth(2);
		drawer.draw(new Canvas(bitmap), paint);
		return bitmap;
	}

	private static void assertPixels(Bitmap b, int[][] red, int[][] empty) {
		for (int[] p : red) assertEquals("red at " + p[0] + "," + p[1], Color.RED, b.getPixel(p[0], p[1]));
		for (int[] p : empty) assertEquals("empty at " + p[0] + "," + p[1], 0, b.getPixel(p[0], p[1]));
	}

	@Test
	public void shapesFillTheirBounds() {
		Paint.Style fill = Paint.Style.FILL;
		// rectangle: the whole drag area
		assertPixels(draw(new RectangleShape(shape), fill), new int[][] {{11, 11}, {88, 48}}, new int[][] {{5, 5}, {92, 30}, {50, 55}});
		// square: side of the shorter edge (40), from the start corner
		assertPixels(draw(new SquareShape(shape), fill), new int[][] {{11, 11}, {48, 48}}, new int[][] {{60, 30}});
		// oval: inside the bounds, corners empty
		assertPixels(draw(new OvalShape(shape), fill), new int[][] {{50, 30}, {15, 30}}, new int[][] {{11, 11}, {88, 48}});
		// circle: centred in the bounds, radius half the diagonal (about 44.7)
		assertPixels(draw(new CircleShape(shape), fill), new int[][] {{50, 30}, {50, 70}}, new int[][] {{50, 80}, {5, 5}});
		// star: the centre and the top point filled, the top corners empty
		assertPixels(draw(new StarShape(shape), fill), new int[][] {{50, 30}, {50, 13}}, new int[][] {{12, 12}, {88, 12}});
	}

	@Test
	public void linesFollowTheDrag() {
		Paint.Style stroke = Paint.Style.STROKE;
		// line: the diagonal from start to end
		assertPixels(draw(new LineShape(shape), stroke), new int[][] {{50, 30}}, new int[][] {{50, 10}, {90, 30}});
		// curve: the shape's own path
		assertPixels(draw(new CurveShape(shape), stroke), new int[][] {{50, 10}, {90, 30}}, new int[][] {{50, 30}});
	}
}
