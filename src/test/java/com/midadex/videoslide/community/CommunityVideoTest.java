/*
 * Opens featured videos in their detail page, reports one, likes another and checks the liked
 * list, the like count, the local like table and the server requests; signed out, a like opens the
 * login screen. The two static helpers are shared with the accounts test.
 */
package com.midadex.videoslide.community;

import static com.midadex.videoslide.community.support.Community.await;
import static com.midadex.videoslide.community.support.Community.lastToast;
import static com.midadex.videoslide.community.support.Community.login;
import static com.midadex.videoslide.community.support.Community.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.midadex.videoslide.activity.VSLikeListActivity;
import com.midadex.videoslide.activity.VSVideoDetailActivity;
import com.midadex.videoslide.activity.VsCommunityLoginActivity;
import com.midadex.videoslide.dao.UserLikeDao;
import com.midadex.videoslide.fragment.RecommendVideosNewFragment;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class CommunityVideoTest {

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    // Adds the featured fragment straight onto the main activity; commitNow attaches it at once,
    // so the visibility hint reaches an added fragment.
    static void showFeaturedTab(final AppHost host) throws Exception {
        FragmentActivity main = (FragmentActivity) host.top();
        RecommendVideosNewFragment tab = new RecommendVideosNewFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        await(host, () -> host.screen().contains("Mountain walk"));
    }

    // Throws if the id isn't found or isn't a TextView.
    static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** A featured video plays in its detail page; it is reported, another is liked; visits count. */
    @Test
    public void featuredVideosAreReportedLikedAndListedAsLiked() throws Exception {
        final AppHost host = startApp();
        login(host, "ana@example.com", "secret1");
        showFeaturedTab(host);

        assertTrue(host.tap("Mountain walk"));
        assertTrue(host.top() instanceof VSVideoDetailActivity);
        assertEquals("Mountain walk", text(host, "tv_video_title"));
        assertEquals("Ben", text(host, "tv_video_author"));
        assertTrue(host.tap("tv_user_report"));
        assertTrue(host.screen(), host.tap("bt_dialog_ok"));
        await(host, () -> "Reported, thank you".equals(lastToast()));
        host.back();
        // The visit time is reported once the detail page is left.
        await(host, () -> ReplacementServer.received("/video/reportVideoVisitTime.htm").size() == 1);

        await(host, () -> host.screen().contains("Beach day"));
        assertTrue(host.tap("Beach day"));
        assertTrue(host.top() instanceof VSVideoDetailActivity);
        // Read before the like; e.g. "12" must become "13".
        String likes = text(host, "tv_video_like_count");
        assertTrue(host.tap("iv_like"));
        assertEquals("Liked", lastToast());
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), text(host, "tv_video_like_count"));
        await(host, () -> ReplacementServer.received("/video/videoOperation.htm").size() == 1);
        // The like is also kept in the local like table for these ids.
        assertNotNull(new UserLikeDao(host.top()).queryUserLike(1001, 1));
        host.back();

        // The liked videos; the reported one is no longer listed for this user.
        host.start(VSLikeListActivity.class, new Intent());
        await(host, () -> host.screen().contains("Beach day"));
        // The reported video is no longer listed for this user.
        assertFalse(host.screen().contains("Mountain walk"));
    }

    /** Liking needs a login: signed out, the like opens the login screen and changes nothing. */
    @Test
    public void likeWhenSignedOutOpensLogin() throws Exception {
        final AppHost host = startApp();
        showFeaturedTab(host);
        assertTrue(host.tap("Mountain walk"));
        String likes = text(host, "tv_video_like_count");
        assertTrue(host.tap("iv_like"));
        assertTrue(host.top() instanceof VsCommunityLoginActivity);
        host.back();
        // The count is unchanged after coming back from the login screen.
        assertEquals(likes, text(host, "tv_video_like_count"));
        assertTrue(ReplacementServer.received("/video/videoOperation.htm").isEmpty());
    }
}
