package com.midadex.videoslide.community.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.VSContestVideoUploadTipDialogActivity;
import com.midadex.videoslide.activity.VsCommunityLoginActivity;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import app.main.MainActivity2;

/** The community tests' steps: the app started against the replacement server, waits, a login, a contest upload. */
public class Community {

    /** Starts the replacement server and the app as the launcher does, past the first-run guide and the changelog. */
    public static AppHost startApp() throws Exception {
        ReplacementServer.start();
        VscUserinfoSession.clearCurrentUserSession();
        // The storage paths are fixed once per class loader, in the first test's storage, and the
        // app creates its user database once per process: a later test gets it created anew.
        new java.io.File(com.midadex.videoslide.dao.DatabaseHelper.dataFile).delete();
        com.midadex.videoslide.dao.DaoManager.init(org.robolectric.RuntimeEnvironment.getApplication());
        // the clip chooser keeps the folders it found for the rest of the process
        MainActivity2.selectedPath = "";
        // and the contest last chosen: a fresh start has none
        VideoEditorApplication.selectedContestId = 0;
        VideoEditorApplication.selectedContestName = "";
        AppHost host = new AppHost();
        host.launch(MainActivity2.class);
        host.tap("bt_func_guide_start");
        // The first start shows what is new in this version.
        await(host, () -> host.find("tv_app_info_title") != null);
        host.tap("bt_dialog_ok");
        assertTrue(host.screen(), host.top() instanceof MainActivity2 && host.find("tv_app_info_title") == null);
        return host;
    }

    /** Runs the app until the condition holds (server replies arrive on other threads). */
    public static void await(AppHost host, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            host.idle(50);
        }
        assertTrue(host.screen(), condition.call());
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in on the login screen, as the contest and video pages open it. */
    public static void login(final AppHost host, String email, String password) throws Exception {
        host.start(VsCommunityLoginActivity.class, new Intent());
        host.type("et_username", email);
        host.type("et_password", password);
        host.tap("bt_login_submit");
        await(host, () -> host.top() instanceof MainActivity2);
    }

    /** An exported video in the app's output folder: 5 s long and 320 px wide, as the media framework reads it. */
    public static File exportedVideo() throws Exception {
        File video = new File(StoragePaths.getOutputPath(1), "trip.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        return video;
    }

    /** Waits while the app's upload service (which the device runs) uploads, until the tip that it opens shows; returns the tip's intent. */
    public static Intent awaitUpload(AppHost host) throws Exception {
        // the tip that a contest page shows while the upload runs gives way to the service's, with the video's link
        await(host, () -> host.top() instanceof VSContestVideoUploadTipDialogActivity && host.top().getIntent().hasExtra("video_share_url"));
        assertEquals(1, VideoEditorApplication.uploadStatus);
        return host.top().getIntent();
    }
}
