/*
 * Custom view that draws a horizontal line split into an orange reached part and a grey remainder,
 * with the percentage text in a gap between them. setProgress clamps the value to 0..100 and
 * redraws.
 */
package com.midadex.videoslide.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar (0..100) with the percentage written after the reached part.
 */
public class NumberProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public NumberProgressBar(Context context) {
        super(context);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped so the bar arithmetic in onDraw stays in range: 130 becomes 100 and -5 becomes
        // 0. incrementProgressBy goes through here too.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void incrementProgressBy(int by) {
        setProgress(progress + by);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setTextSize(getHeight() * 0.6f);
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        // The text takes its own width plus a quarter of that width on each side, and barWidth is
        // what is left for the two line parts. Example: view width 300 and text width 40 give gap
        // 10 and barWidth 240. At 50% the reached part ends at 120, the text starts at 130, and
        // the grey part runs from 180 to 300.
        float gap = textWidth / 4;
        float barWidth = getWidth() - textWidth - 2 * gap;
        float reached = barWidth * progress / 100f;
        paint.setStrokeWidth(getHeight() / 6f);
        paint.setColor(0xffff5a3c);
        canvas.drawLine(0, cy, reached, cy, paint);
        paint.setColor(0xffcccccc);
        canvas.drawLine(reached + textWidth + 2 * gap, cy, getWidth(), cy, paint);
        paint.setColor(0xffff5a3c);
        // Subtracting half of descent plus ascent centres the glyphs vertically on cy.
        canvas.drawText(text, reached + gap, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
