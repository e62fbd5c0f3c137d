/*
 * Fills a three-column android GridLayout from a small adapter interface in one pass. Cells take
 * equal widths through column weights and report clicks with their index.
 */
package com.midadex.videoslide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three equal columns of cells made by a GridAdapter; the cells are added as soon as the
 * adapter is set, child i being cell i.
 */
public class GridLayout extends android.widget.GridLayout {

    public interface GridAdapter {
        View getView(int position);

        int getCount();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public GridLayout(Context context) {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
    }

    public void setGridAdapter(GridAdapter adapter) {
        // Clears old cells, so a second adapter replaces the first rather than adding to it.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View cell = adapter.getView(i);
            // UNDEFINED lets the grid place cells row by row, so 7 cells fill rows of 3, 3 and 1.
            // Weight 1 with width 0 splits each row's width evenly.
            LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
            params.width = 0;
            addView(cell, params);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set before or after the
                    // adapter.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
