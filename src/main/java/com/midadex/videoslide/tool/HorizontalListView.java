package com.midadex.videoslide.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A one-row strip of items (placed in a horizontal scroll view). Its rows report a tap on their
 * delete button and long-press drags; a drag dropped on another item moves it there.
 */
public class HorizontalListView extends GridView {

    /** What the host does on a delete tap and on a finished drag. */
    public interface Callback {
        void onDelete(int position);

        void onMove(int from, int to);
    }

    private Callback callback;
    private int itemWidth;
    private int dragPosition = INVALID_POSITION;
    private View dragView;

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Fixes the item width and keeps one column per item. */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        setColumnWidth(itemWidth);
        setStretchMode(NO_STRETCH);
        fitItems();
    }

    /** Sizes the strip to its item count; call after the data changes. */
    public void fitItems() {
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        setNumColumns(Math.max(1, count));
        if (getLayoutParams() != null) {
            getLayoutParams().width = Math.max(1, count) * itemWidth;
            requestLayout();
        }
    }

    /** The scroll view around the strip measures it without a bound: it takes the width that fitItems set. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams() != null && getLayoutParams().width > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onDeleteClick(int position) {
        if (callback != null) {
            callback.onDelete(position);
        }
    }

    /** Item position under a screen point, or INVALID_POSITION. */
    int positionAt(float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return pointToPosition((int) rawX - location[0], (int) rawY - location[1]);
    }

    public View getTouchedView(MotionEvent event) {
        if (event == null) {
            return null;
        }
        int position = positionAt(event.getRawX(), event.getRawY());
        return position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
    }

    public void onItemLongPress(View view, MotionEvent event, int position) {
        dragPosition = position;
        dragView = view;
        if (dragView != null) {
            dragView.setAlpha(0.5f);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public void setItemTonTouchEventMove(MotionEvent event) {
        if (dragView != null) {
            int[] location = new int[2];
            dragView.getLocationOnScreen(location);
            dragView.setTranslationX(dragView.getTranslationX() + event.getRawX() - location[0]
                    - dragView.getWidth() / 2f);
        }
    }

    public void setItemTonTouchEventUp(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return;
        }
        int from = dragPosition;
        dragPosition = INVALID_POSITION;
        // The dragged row goes back first, so that the drop finds the item under the finger and not it.
        if (dragView != null) {
            dragView.setAlpha(1f);
            dragView.setTranslationX(0);
            dragView = null;
        }
        int to = positionAt(event.getRawX(), event.getRawY());
        if (to != INVALID_POSITION && to != from && callback != null) {
            callback.onMove(from, to);
        }
    }
}
