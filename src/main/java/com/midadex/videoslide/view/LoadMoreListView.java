/*
 * Extends ListView with a footer spinner and acts as its own scroll listener, forwarding each
 * callback to the caller's listener. Load-more is governed by the loading flag, which only
 * startLoadMore and finishLoadMore change.
 */
package com.midadex.videoslide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its LoadMoreListener for more rows when the last row comes into view.
 * The host calls startLoadMore while it fetches (a spinner shows at the end) and
 * finishLoadMore when done.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private OnScrollListener userScrollListener;
    private boolean loading;
    private final FrameLayout footer;
    private final ProgressBar footerProgress;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new FrameLayout(context);
        footerProgress = new ProgressBar(context);
        footer.addView(footerProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        footerProgress.setVisibility(GONE);
        // Added in the constructor, before any adapter, and marked not selectable so it cannot be
        // picked like a row.
        addFooterView(footer, null, false);
        // super is called because this class's own setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    public void setLoadMoreListen(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The list's real slot keeps this view; the stored listener only receives forwarded calls.
        this.userScrollListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoadMore() {
        loading = true;
        footerProgress.setVisibility(VISIBLE);
    }

    public void finishLoadMore() {
        loading = false;
        footerProgress.setVisibility(GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The footer counts in totalItemCount, so this fires once the footer row shows: with 21
        // items, first 15 and 6 visible, the sum is 21.
        if (!loading && loadMoreListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // loading is not set here, so onLoadMore repeats on each scroll callback at the end
            // until the host calls startLoadMore.
            loadMoreListener.onLoadMore();
        }
    }
}
