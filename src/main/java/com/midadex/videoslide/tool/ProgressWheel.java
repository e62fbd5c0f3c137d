/*
 * Custom view that draws a 270-degree arc and asks to be redrawn about every 16 ms while shown,
 * turning the arc 10 degrees per frame so it spins. setIsShow(false) makes onDraw return early,
 * which also stops the redraw loop.
 */
package com.midadex.videoslide.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinning arc shown while content loads; it turns only while setIsShow(true).
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean show = true;
    private float angle;

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsShow(boolean show) {
        this.show = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show) {
            return;
        }
        // The stroke is a tenth of the shorter side, and the bounds are inset by it so the thick
        // line stays inside the view. A 100x100 view gives stroke 10 and an arc box from 10 to 90.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xffff5a3c);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // The start angle wraps with % 360. postInvalidateDelayed schedules the next frame, so the
        // loop continues only while onDraw runs with show true.
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
