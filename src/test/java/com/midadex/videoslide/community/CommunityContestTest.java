/*
 * Walks the contest tab into single contest pages: the listing, the video rows under a contest's
 * header, the folding description and the join button's paths (missing YouTube app, login, Google
 * sign-in). The two static helpers are shared with other tests. Contest and video data come from
 * the replacement server, so each check waits for the screen to fill.
 */
package com.midadex.videoslide.community;

import static com.midadex.videoslide.community.support.Community.await;
import static com.midadex.videoslide.community.support.Community.lastToast;
import static com.midadex.videoslide.community.support.Community.login;
import static com.midadex.videoslide.community.support.Community.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.midadex.videoslide.activity.VSContestVideoListActivity;
import com.midadex.videoslide.activity.VsCommunityLoginActivity;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class CommunityContestTest {

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    /** The home screen's contest tab. */
    static void showContestTab(final AppHost host) throws Exception {
        assertTrue(host.tap("Contest"));
        // Waits for both titles, since the tab fills only after the server replies.
        await(host, () -> host.screen().contains("Summer trip") && host.screen().contains("Best pet"));
    }

    /** The rows under the contest's header, as the user scrolls down to them. */
    static String videoRows(AppHost host) {
        android.widget.ListView list = (android.widget.ListView) host.find("listview");
        // Scrolls to the first row after the header; without it the rows could be off screen and
        // missing from the screen text. The short idle lets the list lay out again.
        list.setSelection(1);
        host.idle(10);
        return host.screen();
    }

    /** The contest tab lists the contests; one opens with its videos; joining needs a login. */
    @Test
    public void listsContestsOpensOneAndJoinAsksForLogin() throws Exception {
        final AppHost host = startApp();
        showContestTab(host);
        // Lists the ended contest too, marked as such.
        assertTrue(host.screen().contains("Ended"));

        assertTrue(host.tap("Summer trip"));
        assertTrue(host.top() instanceof VSContestVideoListActivity);
        // Each call scrolls again, so both checks read the freshly laid-out rows.
        await(host, () -> videoRows(host).contains("Beach day") && videoRows(host).contains("Mountain walk"));
        assertEquals("Summer trip", ((android.widget.TextView) host.find("tv_title")).getText().toString());
        // "My cat" belongs to the other contest and must not show up here.
        assertFalse(videoRows(host).contains("My cat"));
        assertTrue(host.tap("bt_all_videos_layout"));
        await(host, () -> videoRows(host).contains("Beach day"));

        // Without the YouTube app the join button offers its store page.
        assertTrue(host.tap("ib_contest_fab"));
        // The screen text is the failure message, so a failing run shows what was displayed
        // instead.
        assertTrue(host.screen(), host.screen().contains("Please install the YouTube app to join the contest."));
        host.tap("bt_dialog_cancel");

        AppHost.installYouTube();
        assertTrue(host.tap("ib_contest_fab"));
        // With YouTube present, the next hurdle is being signed out: the join opens the login
        // screen.
        assertTrue(host.top() instanceof VsCommunityLoginActivity);
        host.type("et_username", "ana@example.com");
        host.type("et_password", "secret1");
        host.tap("bt_login_submit");
        await(host, () -> host.top() instanceof VSContestVideoListActivity);
        // Signed in without a YouTube channel: the page asks for Google sign-in.
        assertTrue(host.tap("ib_contest_fab"));
        assertTrue(host.screen(), host.screen().contains("Please sign in with Google to upload the video"));
    }

    /** Each contest page opens with its description folded; the first tap unfolds it. */
    @Test
    public void eachContestPageUnfoldsItsDescriptionOnTheFirstTap() throws Exception {
        final AppHost host = startApp();
        showContestTab(host);
        // Both contests are tested the same way; back returns to the tab before the next one.
        for (String contest : new String[]{"Summer trip", "Best pet"}) {
            assertTrue(host.tap(contest));
            await(host, () -> host.find("show_more") != null);
            // The fold control is absent until the first tap.
            assertNull(host.find("shrink_up"));
            assertTrue(host.tap("show_more"));
            assertNotNull(host.screen(), host.find("shrink_up"));
            host.back();
        }
    }

    /** An ended contest has no join button. */
    @Test
    public void anEndedContestCannotBeJoined() throws Exception {
        final AppHost host = startApp();
        showContestTab(host);
        assertTrue(host.tap("Best pet"));
        await(host, () -> videoRows(host).contains("My cat"));
        // The ended contest's page has no join button at all.
        assertNull(host.screen(), host.find("ib_contest_fab"));
    }
}
