/*
 * Holds fully opaque ARGB color ints built once with Color.argb, plus a nested class for one extra
 * color. Every constant, nested or not, shares the private alpha of 255.
 */
package com.midadex.videoslide.bitmap;

import android.graphics.Color;

/**
 * Color constants used for theming in the app
 */
public class ColorPalette {
	/**
	 * Read by every constant, including the nested one, so changing it changes the opacity of the
	 * whole palette.
	 */
	private static final int alpha = 255;
	public static final int colorTeal = Color.argb(alpha, 44, 152, 140);
	public static final int colorGray = Color.argb(alpha, 127, 127, 127);
	public static final int colorWhite = Color.argb(alpha, 255, 255, 255);
	public static final int colorBrown = Color.argb(alpha, 112, 101, 89);
	public static final int colorDark = Color.argb(alpha, 40, 36, 37);
	public static final int colorLightGray = Color.argb(alpha, 226, 226, 226);
	public static final int colorOrange = Color.argb(alpha, 219, 88, 50);
	public static final int colorGreen = Color.argb(alpha, 129, 184, 69);
	


	/**
	 * Extra color constants
	 */
	public static final class ExtraColors {
		// Yellow-White
		public static final int colorCream = Color.argb(alpha, 255, 251, 224);
	}
}
