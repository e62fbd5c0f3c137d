/*
 * Builds a FrameLayout in code from a SwipeRefreshLayout that wraps a ListView, plus two progress
 * bars. The list's single scroll-listener slot is taken by an inner listener. That listener
 * forwards to the caller's listener and then checks whether to load more. The loadingMore flag
 * links the two halves: onScroll sets it when it fires the load-more listener, and only
 * hideMoreProgress clears it.
 */
package com.midadex.videoslide.util.superlistviewandgridview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView inside a pull-to-refresh layout, with a centred progress bar shown until the first
 * adapter is set and a bottom one shown while more items load. Scrolling to within
 * itemLeftToLoadMore rows of the end asks the OnLoadMoreListener for more, once per load.
 */
public class SuperListview extends FrameLayout {

    private final SwipeRefreshLayout swipeRefresh;
    private final ListView list;
    private final ProgressBar progress;
    private final ProgressBar moreProgress;
    private OnLoadMoreListener loadMoreListener;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * The number of rows left below the last visible one at which loading starts; zero waits until
     * the last row shows.
     */
    private int itemLeftToLoadMore;
    private boolean loadingMore;

    public SuperListview(Context context) {
        this(context, null);
    }

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefresh = new SwipeRefreshLayout(context);
        // Pull to refresh stays off until setRefreshListener turns it on.
        swipeRefresh.setEnabled(false);
        list = new ListView(context);
        swipeRefresh.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        // Added after the refresh layout, so this spinner draws on top of the list.
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(View.GONE);
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // lastVisible is the index just past the screen. With 50 rows, first 40 and 6
                // visible, it is 46, which leaves 4 rows; that fires when the threshold is 5.
                int lastVisible = firstVisibleItem + visibleItemCount;
                if (loadMoreListener != null && !loadingMore && totalItemCount > 0
                        && totalItemCount - lastVisible <= itemLeftToLoadMore) {
                    // Set before the call, so the many onScroll calls that follow do nothing until
                    // the host calls hideMoreProgress.
                    loadingMore = true;
                    // A totalItemCount above zero means an adapter is set, so getAdapter is not
                    // null here.
                    loadMoreListener.onLoadMore(list.getAdapter().getCount(), itemLeftToLoadMore, firstVisibleItem);
                }
            }
        });
    }

    public ListView getList() {
        return list;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeRefresh;
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
        hideProgress();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    /**
     * Stored rather than passed to the list, because passing it would replace the inner listener
     * and stop load-more.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(listener);
    }

    public void setRefreshingColor(int... colors) {
        swipeRefresh.setColorSchemeColors(colors);
    }

    public void setupMoreListener(OnLoadMoreListener listener, int itemLeftToLoadMore) {
        this.loadMoreListener = listener;
        this.itemLeftToLoadMore = itemLeftToLoadMore;
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Shows only the bottom spinner; loadingMore is left unchanged.
     */
    public void showMoreProgress() {
        moreProgress.setVisibility(View.VISIBLE);
    }

    /** Also ends the current load, so the next scroll to the end may ask again. */
    public void hideMoreProgress() {
        moreProgress.setVisibility(View.GONE);
        loadingMore = false;
    }
}
