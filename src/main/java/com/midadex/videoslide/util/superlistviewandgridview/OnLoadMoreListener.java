package com.midadex.videoslide.util.superlistviewandgridview;

/** Called by SuperListview when the list is scrolled near its end. */
public interface OnLoadMoreListener {
    void onLoadMore(int totalItemCount, int itemsBeforeMore, int firstVisibleItem);
}
