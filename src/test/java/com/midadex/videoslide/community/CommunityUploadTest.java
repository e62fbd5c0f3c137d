package com.midadex.videoslide.community;

import static com.midadex.videoslide.community.support.Community.await;
import static com.midadex.videoslide.community.support.Community.awaitUpload;
import static com.midadex.videoslide.community.support.Community.exportedVideo;
import static com.midadex.videoslide.community.support.Community.lastToast;
import static com.midadex.videoslide.community.support.Community.login;
import static com.midadex.videoslide.community.support.Community.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.midadex.videoslide.activity.VSVideoSelectActivity;
import com.midadex.videoslide.activity.VsCommunityLoginActivity;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;
import com.midadex.videoslide.support.ClipChooser;
import com.midadex.videoslide.support.DeviceMedia;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class CommunityUploadTest {

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    /** The user signs in with Google on the login screen that the join opens (its toast tells when bound), then comes back. */
    private static void signInWithGoogle(final AppHost host) throws Exception {
        assertTrue(host.screen(), host.top() instanceof VsCommunityLoginActivity);
        assertTrue(host.tap("login_gl_btn"));
        await(host, () -> "Account bound".equals(lastToast()));
        host.back();
    }

    /**
     * Join on the page of "Summer trip": the login screen, then (the first Join asks for the accounts
     * permission, which the user allows) the Google account to upload with, then the upload choice.
     */
    private static void joinSummerTrip(final AppHost host) throws Exception {
        AppHost.installYouTube();
        CommunityContestTest.showContestTab(host);
        assertTrue(host.tap("Summer trip"));
        assertTrue(host.tap("ib_contest_fab"));
        signInWithGoogle(host);
        assertTrue(host.tap("ib_contest_fab"));
        assertTrue(host.tap("ib_contest_fab"));
        assertTrue(host.screen(), host.screen().contains("Choose from my videos"));
    }

    /** A contest page's Join asks for the Google account to upload with, then a video of my studio is entered. */
    @Test
    public void joinsOnTheContestPageWithAVideoOfMyStudio() throws Exception {
        final AppHost host = startApp();
        exportedVideo();
        joinSummerTrip(host);
        assertTrue(host.tap("Choose from my videos"));
        assertTrue(host.top() instanceof VSVideoSelectActivity);
        assertTrue(host.tap("trip.mp4"));
        Intent tip = awaitUpload(host);
        assertTrue(host.screen(), host.screen().contains("Your video takes part in Summer trip."));
        assertEquals(1, ReplacementServer.received("/contest/uploadVideo.htm").size());
        assertTrue(tip.getStringExtra("video_share_url").startsWith("https://www.youtube.com/watch?v="));
    }

    /** When the server can't be told of the entry, the tip says so and its Upload again sends the same video once more. */
    @Test
    public void aFailedEntryIsUploadedAgainFromItsTip() throws Exception {
        final AppHost host = startApp();
        exportedVideo();
        joinSummerTrip(host);
        assertTrue(host.tap("Choose from my videos"));
        ReplacementServer.stop();
        assertTrue(host.tap("trip.mp4"));
        await(host, () -> host.screen().contains("Upload failed") && host.top().getIntent().hasExtra("video_share_url"));
        final Activity tip = host.top();
        // the server is still out of reach: the new try fails too, and its tip takes the place of the first
        assertTrue(host.tap("Upload again"));
        await(host, () -> host.top() != tip && host.screen().contains("Upload failed"));
        assertTrue(host.top().getIntent().getStringExtra("path").endsWith("trip.mp4"));
    }

    /** A new video made from the contest's Join is uploaded to it once exported. */
    @Test
    public void aNewVideoMadeForTheContestIsEnteredWhenExported() throws Exception {
        final AppHost host = startApp();
        DeviceMedia.register();
        String photo = DeviceMedia.photo("DCIM/Trip", "a.png");
        joinSummerTrip(host);
        assertTrue(host.tap("Make a new video"));
        ClipChooser.choose(host, photo);
        assertTrue(host.tap("btn_editor_export"));
        awaitUpload(host);
        assertTrue(host.screen(), host.screen().contains("Your video takes part in Summer trip."));
        assertEquals(1, ReplacementServer.received("/contest/uploadVideo.htm").size());
    }

    /** After an export outside a contest the share screen offers the running contests; the video joins the one shown checked. */
    @Test
    public void theShareScreenOffersTheRunningContestsAndEntersTheCheckedOne() throws Exception {
        final AppHost host = startApp();
        login(host, "ana@example.com", "secret1");
        AppHost.installYouTube();
        DeviceMedia.register();
        String photo = DeviceMedia.photo("DCIM/Trip", "a.png");
        assertTrue(host.tap("Make video"));
        ClipChooser.choose(host, photo);
        ClipChooser.export(host);
        await(host, () -> host.screen().contains("Summer trip"));
        assertFalse("an ended contest is not offered", host.screen().contains("Best pet"));
        // OK on the contest shown checked, without tapping its row
        // Logged in without a YouTube channel: the join opens the login screen for Google sign-in.
        assertTrue(host.tap("bt_dialog_ok"));
        signInWithGoogle(host);
        assertEquals("ana.google@example.com", VscUserinfoSession.getGoogle_user_name());
        // the server gave the account a YouTube channel, kept with Ana
        assertEquals(1, VscUserinfoSession.getUserID());
        assertTrue(VscUserinfoSession.getGoogle_channel_id().startsWith("UC"));

        // The join button offers the contests again; the first join asks for the accounts permission, the next one uploads.
        for (int i = 0; i < 2; i++) {
            assertTrue(host.screen(), host.tap("btn_share_contest"));
            assertTrue(host.tap("bt_dialog_ok"));
        }
        awaitUpload(host);
        assertTrue(host.screen(), host.screen().contains("Your video takes part in Summer trip."));
        assertEquals(1, ReplacementServer.received("/contest/uploadVideo.htm").size());
    }
}
