/*
 * Calls LoadMoreListView's onScroll directly with first-visible, visible-count and total values,
 * and counts load-more callbacks. The listener fires when the visible window reaches the last row,
 * unless startLoadMore has set the list loading; after finishLoadMore it fires again.
 */
package com.midadex.videoslide.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMoreListViewTest {

    /**
     * Kept as a field because the anonymous listener cannot change a local int.
     */
    private int calls;

    @Test
    public void asksForMoreAtTheEndUnlessLoading() {
        LoadMoreListView list = new LoadMoreListView(RuntimeEnvironment.getApplication());
        list.setLoadMoreListen(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                calls++;
            }
        });
        // First 0 plus 5 visible of 10 leaves the end unseen; at first 5, 5 + 5 reaches the total
        // of 10 and the listener fires.
        list.onScroll(list, 0, 5, 10);
        assertEquals(0, calls);
        list.onScroll(list, 5, 5, 10);
        assertEquals(1, calls);
        list.startLoadMore();
        list.onScroll(list, 5, 5, 10);
        assertEquals(1, calls);
        list.finishLoadMore();
        list.onScroll(list, 5, 5, 10);
        assertEquals(2, calls);
    }
}
