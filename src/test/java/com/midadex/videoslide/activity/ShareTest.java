/*
 * Checks the share page reached by exporting one photo from the home screen: sending to another
 * app, saving to the gallery and finishing, each leading to the result page. setUp registers
 * device media, runs the export through ClipChooser and keeps the path that ShareActivity reports.
 * Every test compares that path or its file with what the app sent, broadcast or showed.
 */
package com.midadex.videoslide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.midadex.videoslide.support.AppHost;
import com.midadex.videoslide.support.ClipChooser;
import com.midadex.videoslide.support.DeviceMedia;
import com.midadex.videoslide.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class ShareTest {
    private AppHost host;
    // The exported file's path, read from ShareActivity once the export in setUp has finished.
    private String video;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        DeviceMedia.register();
        ClipChooser.exportFromHome(host, DeviceMedia.photo("DCIM/Trip", "a.png"));
        video = ((ShareActivity) host.top()).getVideoPath();
    }

    /** Sending the video to another app, then the result page with its details. */
    @Test
    public void sendsTheVideoToAnAppThenShowsTheResult() {
        assertTrue(host.tap("btn_share_apps"));
        assertTrue(host.top() instanceof ShareBackgroundActivity);
        // The ACTION_SEND is read from the ShareBackgroundActivity's shadow, and its stream must
        // be the file Uri of the exported path.
        Intent sent = shadowOf(host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(new java.io.File(video)), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Leaving for the other app and coming back moves the flow on to the result page.
        host.leaveAndReturn();
        assertTrue(host.screen(), host.top() instanceof ShareResultActivity);
        assertTrue(((TextView) host.find("tv_video_path")).getText().toString().endsWith(video));
        // The size line must contain the exact text that FileUtil.formatSize gives for the file's
        // length with the same second argument.
        assertTrue(((TextView) host.find("tv_video_time_size")).getText().toString()
                .contains(FileUtil.formatSize(new java.io.File(video).length(), 1073741824L)));
    }

    @Test
    public void savingToTheGalleryScansTheFileAndShowsTheResult() {
        assertTrue(host.tap("btn_share_gallery"));
        Application app = RuntimeEnvironment.getApplication();
        // The newest broadcast must be the media-scan request, with the export's file URI as its
        // data.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + video, scan.getDataString());
        assertTrue(host.screen(), host.top() instanceof ShareResultActivity);
    }

    /** The export reads back on the device with its length: the result page shows it and My studio keeps the file. */
    @Test
    public void theExportReadsBackWithItsLengthAndMyStudioKeepsIt() throws Exception {
        assertTrue(host.tap("btn_share_done"));
        // For the one-photo export the shown length starts at 00:03.
        assertTrue(((TextView) host.find("tv_video_time_size")).getText().toString().startsWith("00:03"));
        host.back();
        assertTrue(host.screen(), host.top() instanceof MyStudioActivity);
        Thread.sleep(500); // the studio checks its videos in the background
        host.idle(100);
        // The studio's background check must leave the exported file in place.
        assertTrue(new java.io.File(video).isFile());
    }
}
