/*
 * Draws an expanding, fading white circle over the container's children after each touch-down,
 * advancing one of FRAMES steps per draw.
 */
package com.midadex.videoslide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Container that spreads a fading circle from where it is tapped.
 */
public class RippleView extends RelativeLayout {

    private static final int FRAMES = 15;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x;
    private float y;
    /**
     * Starts at FRAMES, so nothing is drawn until the first tap.
     */
    private int frame = FRAMES;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xffffffff);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception sees the down event before any child, so the ripple starts even over a
        // child that takes the tap. Returning super keeps normal touch routing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
            frame = 0;
            invalidate();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (frame < FRAMES) {
            // For a 300x200 view, frame 0 gives radius 20 and alpha 90; frame 14 gives radius 300
            // and alpha 6.
            float radius = Math.max(getWidth(), getHeight()) * (frame + 1) / (float) FRAMES;
            paint.setAlpha(90 * (FRAMES - frame) / FRAMES);
            canvas.drawCircle(x, y, radius, paint);
            frame++;
            postInvalidateDelayed(16);
        }
    }
}
