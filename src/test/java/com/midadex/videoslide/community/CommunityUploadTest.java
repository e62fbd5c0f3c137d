package com.midadex.videoslide.community;

import static com.midadex.videoslide.community.support.Community.await;
import static com.midadex.videoslide.community.support.Community.login;
import static com.midadex.videoslide.community.support.Community.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.VSContestVideoUploadTipDialogActivity;
import com.midadex.videoslide.activity.VSVideoSelectActivity;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.service.YoutubeVideoQueryService;
import com.midadex.videoslide.support.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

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
        // The contest page keeps the contest that the user joins.
        VideoEditorApplication.selectedContestId = 1;
        VideoEditorApplication.selectedContestName = "Summer trip";
        File video = new File(StoragePaths.getOutputPath(1), "trip.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }

        // What the media framework reads from the file: a 5 s video of 320 px width.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");

        android.app.Activity select = host.start(VSVideoSelectActivity.class, new Intent());
        host.idle(100);
        assertTrue(host.screen(), host.tap("trip.mp4"));
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(select).getNextStartedService();
        assertNotNull(start);
        assertEquals(1, start.getIntExtra("contestId", 0));
        assertEquals(0, VideoEditorApplication.uploadStatus);

        Robolectric.buildService(YoutubeVideoQueryService.class, start).create().startCommand(0, 1);
        await(host, () -> VideoEditorApplication.uploadStatus == 1);
        host.idle(10);
        Intent tip = shadowOf(app).getNextStartedActivity();
        assertEquals(VSContestVideoUploadTipDialogActivity.class.getName(), tip.getComponent().getClassName());
        host.start(VSContestVideoUploadTipDialogActivity.class, tip);
        assertTrue(host.screen(), host.screen().contains("Your video takes part in Summer trip."));
        assertEquals(1, ReplacementServer.received("/contest/uploadVideo.htm").size());
        assertTrue(tip.getStringExtra("video_share_url").startsWith("https://www.youtube.com/watch?v="));
    }
}
