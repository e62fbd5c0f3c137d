/*
 * Custom horizontal seek bar that keeps progress as a float in 0..max and draws a grey track, an
 * orange filled part and a white thumb. On touch it maps the finger's x to a value through
 * valueAt, redraws, and reports the drag to its SeekBarValueListener. setTouchable turns touch
 * off, and setProgress changes the value without any callback.
 */
package com.midadex.videoslide.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal seek bar with a float progress in 0..max; a drag reports start, move and end.
 */
public class mSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float max = 100;
    private float progress;
    private boolean touchable = true;
    private SeekBarValueListener listener;

    public mSeekbar(Context context) {
        super(context);
    }

    public mSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setmOnSeekBarChangeListener(SeekBarValueListener listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        // The thumb radius is a quarter of the height, and the track is inset by it at both ends
        // so the thumb stays inside the view.
        return getHeight() / 4f;
    }

    /** Progress at an x position, clamped to 0..max. */
    float valueAt(float x) {
        // Example: width 220 and height 40 give r 10 and a usable width of 200. x 110 gives
        // fraction 0.5, which is 50 with max 100; x 5 clamps to 0 and x 300 clamps to max.
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        // A view no wider than the thumb's diameter, or not yet laid out, has no track, so 0 is
        // returned instead of dividing by zero or a negative width.
        if (width <= 0) {
            return 0;
        }
        float fraction = Math.max(0, Math.min(1, (x - r) / width));
        return fraction * max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float cy = getHeight() / 2f;
        float width = getWidth() - 2 * r;
        // Progress above max is drawn at the end of the track. With max at 0 or below, the thumb
        // sits at the start.
        float x = r + (max > 0 ? Math.min(1, progress / max) : 0) * width;
        paint.setStrokeWidth(r / 2);
        paint.setColor(0xff5a5a5a);
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        paint.setColor(0xffff5a3c);
        canvas.drawLine(r, cy, x, cy, paint);
        paint.setColor(0xffffffff);
        canvas.drawCircle(x, cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // Returning false leaves the event to the parent.
            return false;
        }
        // Progress is updated on every event, even when no listener is set.
        progress = valueAt(event.getX());
        invalidate();
        if (listener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps a scrolling parent such as a pager from taking over once the drag has
                    // started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    listener.onSeekStart(progress);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onSeekMove(progress);
                    break;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture also reports an end, with the value at that event's
                // position.
                case MotionEvent.ACTION_CANCEL:
                    listener.onSeekEnd(progress);
                    break;
            }
        }
        // Consuming every event keeps MOVE and UP coming to this view after DOWN.
        return true;
    }
}
