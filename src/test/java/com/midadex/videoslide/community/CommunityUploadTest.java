package com.midadex.videoslide.community;

import static com.midadex.videoslide.community.support.Community.await;
import static com.midadex.videoslide.community.support.Community.joinWithExportedVideo;
import static com.midadex.videoslide.community.support.Community.lastToast;
import static com.midadex.videoslide.community.support.Community.login;
import static com.midadex.videoslide.community.support.Community.awaitUpload;
import static com.midadex.videoslide.community.support.Community.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.midadex.videoslide.activity.ShareActivity;
import com.midadex.videoslide.activity.VSVideoSelectActivity;
import com.midadex.videoslide.activity.VsCommunityLoginActivity;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class CommunityUploadTest {

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    /** Job 6: an exported video is picked for the contest, uploaded and entered; the tip tells so. */
    @Test
    public void picksAnExportedVideoAndEntersItInTheContest() throws Exception {
        final AppHost host = startApp();
        login(host, "ana@example.com", "secret1");
        joinWithExportedVideo();

        host.start(VSVideoSelectActivity.class, new Intent());
        host.idle(100);
        assertTrue(host.screen(), host.tap("trip.mp4"));
        Intent tip = awaitUpload(host);
        assertTrue(host.screen(), host.screen().contains("Your video takes part in Summer trip."));
        assertEquals(1, ReplacementServer.received("/contest/uploadVideo.htm").size());
        assertTrue(tip.getStringExtra("video_share_url").startsWith("https://www.youtube.com/watch?v="));
    }

    /** Job 6: from the share screen's join, a user without a YouTube channel signs in with Google, then the video is entered. */
    @Test
    public void joinsFromTheShareScreenAfterGoogleSignIn() throws Exception {
        final AppHost host = startApp();
        login(host, "ana@example.com", "secret1");
        File video = joinWithExportedVideo();
        AppHost.installYouTube();

        host.start(ShareActivity.class, new Intent().putExtra("path", video.getPath()).putExtra("contest_id", 1));
        // Logged in without a YouTube channel: the join opens the login screen for Google sign-in.
        assertTrue(host.tap("btn_share_contest"));
        assertTrue(host.screen(), host.top() instanceof VsCommunityLoginActivity);
        assertTrue(host.tap("login_gl_btn"));
        await(host, () -> "Account bound".equals(lastToast()));
        assertEquals("ana.google@example.com", VscUserinfoSession.getGoogle_user_name());
        // the server gave the account a YouTube channel, kept with Ana
        assertEquals(1, VscUserinfoSession.getUserID());
        assertTrue(VscUserinfoSession.getGoogle_channel_id().startsWith("UC"));
        host.back();
        assertTrue(host.screen(), host.top() instanceof ShareActivity);

        // The first join asks for the accounts permission, which the user allows; the next one uploads.
        assertTrue(host.tap("btn_share_contest"));
        assertTrue(host.tap("btn_share_contest"));
        awaitUpload(host);
        assertTrue(host.screen(), host.screen().contains("Your video takes part in Summer trip."));
        assertEquals(1, ReplacementServer.received("/contest/uploadVideo.htm").size());
    }
}
