/*
 * Drives a TextRangeSeekBar through touch events and checks the values its listener reports, the
 * pixels it draws and the range it saves. Positions follow the linear map in the class comment: a
 * value v of 0..10 sits at 16 + v / 10 * 288. So 8 gives 246.4, 2 gives 73.6, and x 160 maps back
 * to 5.0.
 */
package com.midadex.videoslide.tool;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.midadex.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar as a layout declares it, screen wide (320 px): thumbs 32 px, so 0..1 maps to x 16..304.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRangeSeekBarTest {

    private static void touch(View view, int action, float x) {
        // The down time is 0 and y is 20, the middle of the 40 px bar. onTouchEvent is called
        // directly, so no parent dispatch is involved.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 20, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void thumbsDragTheRangeAndTheSpanIsDrawn() {
        // Only the absolute maximum is set. The minimum of 0.0 reported after dragging to the
        // start shows that the absolute minimum is 0.
        TextRangeSeekBar<Float> bar = new TextRangeSeekBar<>(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.absoluteMaxValue, "10")
                        .addAttribute(R.attr.selectedMinValue, "2")
                        .addAttribute(R.attr.selectedMaxValue, "8").build());
        bar.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        // The pixel mapping in the class comment holds only once the bar is laid out at 320 px.
        bar.layout(0, 0, 320, 40);
        List<String> changes = new ArrayList<>();
        // thumb is 0 for the minimum thumb and 1 for the maximum thumb, and each drag adds one
        // entry.
        bar.setOnRangeSeekBarChangeListener((b, min, max, thumb) -> changes.add(thumb + ": " + min + "-" + max));

        // the max thumb (8 → x 246) goes to the middle, the min thumb (2 → x 74) to the start
        touch(bar, MotionEvent.ACTION_DOWN, 246);
        touch(bar, MotionEvent.ACTION_MOVE, 160);
        // Drawn before ACTION_UP so that the maximum thumb is still pressed.
        Bitmap pressed = Bitmap.createBitmap(320, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(pressed));
        touch(bar, MotionEvent.ACTION_UP, 160);
        touch(bar, MotionEvent.ACTION_DOWN, 74);
        // x 0 lies left of 16, so the minimum clamps to 0.0.
        touch(bar, MotionEvent.ACTION_MOVE, 0);
        touch(bar, MotionEvent.ACTION_UP, 0);
        // a press away from both thumbs moves nothing
        touch(bar, MotionEvent.ACTION_DOWN, 250);
        touch(bar, MotionEvent.ACTION_MOVE, 300);
        assertEquals(List.of("1: 2.0-5.0", "0: 0.0-5.0"), changes);

        // the selected span is filled with seekbar_progress_bg; the pressed thumb shows its own art
        Bitmap b = Bitmap.createBitmap(320, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(b));
        int progress = RuntimeEnvironment.getApplication().getColor(R.color.seekbar_progress_bg);
        assertEquals(Color.alpha(progress), Color.alpha(b.getPixel(100, 5)));
        // x 250 is past the maximum thumb at 160, outside the span, so nothing is drawn there.
        assertEquals(0, Color.alpha(b.getPixel(250, 5)));
        assertEquals(Color.WHITE, b.getPixel(160, 20));
        assertEquals(0xFFFF5722, pressed.getPixel(160, 20));

        // the range survives a rebuild of the screen
        Parcelable state = bar.onSaveInstanceState();
        bar.setSelectedMaxValue(9f);
        bar.onRestoreInstanceState(state);
        // Restoring the saved state undoes the later change to 9.
        assertEquals(5f, bar.getSelectedMaxValue(), 0.001f);
    }
}
