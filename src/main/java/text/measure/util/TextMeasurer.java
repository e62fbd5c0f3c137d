package text.measure.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/** Measures a line of text as it is drawn with the given size and typeface (null = default). */
public class TextMeasurer {

    /** Returns {width, height} in pixels; height is the font's line height. */
    public static int[] measureText(String text, int textSize, Typeface typeface) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        Rect bounds = new Rect();
        String s = text == null ? "" : text;
        paint.getTextBounds(s, 0, s.length(), bounds);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) Math.ceil(Math.max(paint.measureText(s), bounds.width()));
        int height = (int) Math.ceil(fm.descent - fm.ascent);
        return new int[]{width, height};
    }
}
