/*
 * A horizontal two-thumb range selector drawn on an ImageView. The selection is held as two
 * fractions, normalizedMin and normalizedMax, in [0, 1], and every public value is mapped to and
 * from them through the absolute range. On ACTION_DOWN a touch picks a nearby thumb; ACTION_MOVE
 * then moves that thumb through xToNormalized and the clamping setters and reports each move to
 * the listener, with 0 for the min thumb and 1 for the max thumb. onDraw turns both fractions back
 * into x positions with normalizedToX, fills the span between them and draws a thumb bitmap at
 * each end. The fractions survive view recreation in a Bundle built by the instance-state
 * callbacks.
 */
package com.midadex.videoslide.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.midadex.videoslide.R;

import java.math.BigDecimal;

/**
 * T is the boxed type the getters return; valueAt rebuilds it through numberType, so T should
 * match the class of absoluteMinValue.
 */
public class TextRangeSeekBar<T extends Number> extends ImageView {
    private final T absoluteMinValue, absoluteMaxValue;
    /**
     * Picked once from the class of absoluteMinValue; valueAt uses it to box interpolated doubles
     * into that same class.
     */
    private final NumberType numberType;
    private final double absoluteMinDouble, absoluteMaxDouble;
    /**
     * The selection as fractions of the absolute range; the setters keep both in [0, 1] with a
     * minimum gap between them.
     */
    private double normalizedMin = 0d, normalizedMax = 1d;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; null means no thumb is being
     * dragged, and onDraw uses it to choose the pressed bitmap.
     */
    public Thumb pressedThumb = null;

    /**
     * Field initializers run after super(), so getResources() is available here; the thumb
     * geometry fields below are all derived from the normal bitmap.
     */
    private final Bitmap thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
    private final Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
    private int screenWidth;

    private final float thumbWidth = thumbNormal.getWidth();
    private final float thumbHalfWidth = 0.5f * thumbWidth;
    private final float thumbHalfHeight = 0.5f * thumbNormal.getHeight();
    private final float thumbOffset = thumbHalfHeight * 0.3f;
    /**
     * The track is inset by half a thumb on each side, so a thumb centered at fraction 0 or 1
     * still fits inside the view.
     */
    private final float padding = thumbHalfWidth;

    private OnRangeSeekBarChangeListener<T> listener;
    private boolean notifyWhileDragging = false;
    private final Paint paint = new Paint();

    private int progressColor = Color.TRANSPARENT;
    private boolean textTouch;

    public TextRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes the range defaults to Float 0..100, fully selected.
        if (attrs == null) {
            absoluteMinValue = (T) new Float(0);
            absoluteMaxValue = (T) new Float(100);
            absoluteMinDouble = absoluteMinValue.doubleValue();
            absoluteMaxDouble = absoluteMaxValue.doubleValue();
            numberType = NumberType.typeOf(absoluteMinValue);
            setSelectedMinValue((T) new Float(0));
            setSelectedMaxValue((T) new Float(100));
        } else {
            // Reads the RangeSeekBar styleable by index: 0 and 1 are the absolute bounds and 2 and
            // 3 the selected bounds, all as floats, so T is a Float in this constructor.
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.RangeSeekBar, 0, 0);
            absoluteMinValue = (T) new Float(a.getFloat(0, 0));
            absoluteMaxValue = (T) new Float(a.getFloat(1, 100));
            absoluteMinDouble = absoluteMinValue.doubleValue();
            absoluteMaxDouble = absoluteMaxValue.doubleValue();
            numberType = NumberType.typeOf(absoluteMinValue);
            // setSelectedMinValue runs while normalizedMax is still 1, so the min is capped at
            // 0.95, and the max setter then keeps the max at least 0.03 above that min. Example:
            // with 0..100 and a selection of 0..100, the fractions stay 0 and 1.
            setSelectedMinValue((T) new Float(a.getFloat(2, 0)));
            setSelectedMaxValue((T) new Float(a.getFloat(3, 100)));
            // Recycled only after all four values are read, because the TypedArray cannot be used
            // afterwards.
            a.recycle();
        }
        // screenWidth is set only in this constructor. xToNormalized measures against the view
        // width, so it does not depend on it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        progressColor = getResources().getColor(
                R.color.seekbar_progress_bg);
    }

    public TextRangeSeekBar(T absoluteMinValue, T selectedMinValue,
                            T absoluteMaxValue, T selectedMaxValue, Context context)
            throws IllegalArgumentException {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        absoluteMinDouble = absoluteMinValue.doubleValue();
        absoluteMaxDouble = absoluteMaxValue.doubleValue();
        // typeOf throws IllegalArgumentException for a number class outside its list, which is
        // what the throws clause of this constructor refers to.
        numberType = NumberType.typeOf(absoluteMinValue);
        setSelectedMinValue(selectedMinValue);
        setSelectedMaxValue(selectedMaxValue);
        progressColor = getResources().getColor(
                R.color.seekbar_progress_bg);
    }

    public void setTextTouch(boolean touch) {
        textTouch = touch;
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return valueAt(normalizedMin);
    }

    public void setSelectedMinValue(T value) {
        // A zero-width absolute range would divide by zero in normalize, so the min thumb is put
        // at the start instead.
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(normalize(value));
        }
    }

    public T getSelectedMaxValue() {
        return valueAt(normalizedMax);
    }

    public void setSelectedMaxValue(T value) {
        // Same zero-range guard, putting the max thumb at the end.
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(normalize(value));
        }
    }

    public void setOnRangeSeekBarChangeListener(
            OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getThumbAt returns null when the touch is not within half a thumb width of
                // either thumb, and then ACTION_MOVE does nothing.
                pressedThumb = getThumbAt(event.getX());
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (Thumb.MIN.equals(pressedThumb)) {
                        // The setter clamps the new fraction, so this thumb stops 0.05 short of
                        // the max thumb; the listener then gets the clamped values with select 0.
                        setNormalizedMinValue(xToNormalized(event.getX()));
                        if (listener != null)
                            listener.onRangeChanged(this, getSelectedMinValue(),
                                    getSelectedMaxValue(), 0);
                    } else if (Thumb.MAX.equals(pressedThumb)) {
                        // select 1 marks a move of the max thumb; its setter keeps it at least
                        // 0.03 above the min.
                        setNormalizedMaxValue(xToNormalized(event.getX()));
                        if (listener != null)
                            listener.onRangeChanged(this, getSelectedMinValue(),
                                    getSelectedMaxValue(), 1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = null;
                invalidate();
        }
        // Returning true for every action keeps the later MOVE and UP events of the gesture coming
        // to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = new RectF(padding + normalizedToX(normalizedMin), 0,
                0, getHeight() - 1);
        // The left edge is replaced by the min thumb's x, so the rect runs from the min thumb's
        // center to the max thumb's center over the full height less one pixel.
        rect.left = normalizedToX(normalizedMin);
        rect.right = normalizedToX(normalizedMax);
        // The same rect is filled with progressColor and then outlined in white; the thumbs are
        // drawn last so they sit on top.
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
        drawThumb(normalizedToX(normalizedMin), Thumb.MIN.equals(pressedThumb),
                canvas);
        drawThumb(normalizedToX(normalizedMax), Thumb.MAX.equals(pressedThumb),
                canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The superclass state is nested under its own key so onRestoreInstanceState can hand it
        // back unchanged.
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // The cast relies on the parcel being the Bundle built by onSaveInstanceState.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        // Centers the bitmap horizontally on screenCoord and vertically on the view's mid-height.
        canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, screenCoord
                - thumbHalfWidth, (0.5f * getHeight()) - thumbHalfHeight, paint);
    }

    private Thumb getThumbAt(float x) {
        boolean minThumbPressed = isNearThumb(x, normalizedMin);
        boolean maxThumbPressed = isNearThumb(x, normalizedMax);
        // When both thumbs are within reach, a touch in the right half of the view takes the min
        // thumb and one in the left half takes the max thumb. Two thumbs stacked near an end can
        // then be pulled apart toward the middle.
        if (minThumbPressed && maxThumbPressed) {
            return (x / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            return Thumb.MIN;
        } else if (maxThumbPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    private boolean isNearThumb(float x, double normThumb) {
        // A hit is a horizontal distance of at most half a thumb width from the thumb center; the
        // y of the touch is ignored.
        return Math.abs(x - normalizedToX(normThumb)) <= thumbHalfWidth;
    }

    public void setNormalizedMinValue(double value) {
        // Clamps first to at most normalizedMax - 0.05, then into [0, 1]. Example: with max 0.5, a
        // request of 0.7 gives 0.45.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax - 0.05)));
        invalidate();
    }

    public void setNormalizedMaxValue(double value) {
        // Example: with min 0.4, a request of 0.2 gives 0.43, and a request above 1 gives 1.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin + 0.03)));
        invalidate();
    }

    public T valueAt(double norm) {
        // Linear interpolation over the absolute range, boxed by numberType. Example: 0..100 and
        // norm 0.25 give 25.0; an INTEGER type truncates through the int cast.
        return (T) numberType.convert(absoluteMinDouble
                + norm * (absoluteMaxDouble - absoluteMinDouble));
    }

    public double normalize(T value) {
        // Not clamped here; the setters clamp the result into [0, 1]. Example: 25 in 0..100 gives
        // 0.25.
        return 0 != (absoluteMaxDouble - absoluteMinDouble) ? ((value
                .doubleValue() - absoluteMinDouble) / (absoluteMaxDouble - absoluteMinDouble))
                : 0.0d;
    }

    public float normalizedToX(double norm) {
        // Inverse of xToNormalized. Example: width 1080, padding 20 and norm 0.5 give 20 + 0.5 *
        // 1040 = 540.
        return (float) (padding + norm * (getWidth() - 2 * padding));
    }

    // Maps a touch x to a normalized value, measured against the view width.
    public double xToNormalized(float x) {
        // Guards against a zero or negative divisor. Example: width 1080, padding 20 and x
        // 560 give 540 / 1040, about 0.52.
        int width = getWidth();
        if (width <= padding * 2) {
            return 0d;
        } else {
            // A touch left of the inset track gives 0, and one right of it gives 1.
            return Math.min(1d,
                    Math.max(0d, (x - padding) / (width - padding * 2)));
        }
    }

    public float getpadding() {
        return padding;
    }

    public double getNormalizedMinValue() {
        return normalizedMin;
    }

    public double getNormalizedMaxValue() {
        return normalizedMax;
    }

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        /**
         * select is 0 when the min thumb moved and 1 when the max thumb moved.
         */
        void onRangeChanged(TextRangeSeekBar<T> bar, T minValue, T maxValue,
                            int select);
    }

    private enum Thumb {
        MIN, MAX
    }

    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Only these seven boxed classes are accepted; any other Number class throws
         * IllegalArgumentException.
         */
        public static <E extends Number> NumberType typeOf(E number)
                throws IllegalArgumentException {
            if (number instanceof Long) {
                return LONG;
            }
            if (number instanceof Double) {
                return DOUBLE;
            }
            if (number instanceof Integer) {
                return INTEGER;
            }
            if (number instanceof Float) {
                return FLOAT;
            }
            if (number instanceof Short) {
                return SHORT;
            }
            if (number instanceof Byte) {
                return BYTE;
            }
            if (number instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '"
                    + number.getClass().getName() + "' is not supported");
        }

        public Number convert(double number) {
            // The narrowing casts for LONG, INTEGER, SHORT and BYTE truncate toward zero, so 2.9
            // becomes 2; BIG_DECIMAL takes the exact binary value of the double.
            switch (this) {
                case LONG:
                    return new Long((long) number);
                case DOUBLE:
                    return new Double(number);
                case INTEGER:
                    return new Integer((int) number);
                case FLOAT:
                    return new Float(number);
                case SHORT:
                    return new Short((short) number);
                case BYTE:
                    return new Byte((byte) number);
                case BIG_DECIMAL:
                    return new BigDecimal(number);
            }
            throw new InstantiationError("can't convert " + this
                    + " to a Number object");
        }
    }
}
