/*
 * Runs the home screen's video tools (trim, compress, video to MP3 and multi-trim) on one
 * generated 640 by 360 video of length 8000, picked through ClipChooser, and checks each export
 * that lands on ShareActivity. setUp clears the static MainActivity2.selectedPath so no chosen
 * path carries over between tests, then registers device media and creates the video. pickFor
 * opens a tool and picks that video; waitForExport then polls until ShareActivity holds a path or
 * the wait runs out.
 */
package com.midadex.videoslide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.support.AppHost;
import com.midadex.videoslide.support.ClipChooser;
import com.midadex.videoslide.support.DeviceMedia;
import com.midadex.videoslide.view.TrimSeekBar;
import com.obsavel.videoeditor.activity.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class ToolsTest {
    private AppHost host;
    private String video;

    @Before
    public void setUp() throws Exception {
        app.main.MainActivity2.selectedPath = "";
        host = new AppHost();
        DeviceMedia.register();
        video = DeviceMedia.video("Movies", "holiday.mp4", 640, 360, 8000);
    }

    private String waitForExport() throws InterruptedException {
        // Up to 200 rounds of a 20 ms sleep and a 100 ms idle: the sleep gives background work
        // time and the idle runs what it posted back; the loop stops early once ShareActivity is
        // on top with a non-null path.
        for (int i = 0; i < 200 && !(host.top() instanceof ShareActivity && ((ShareActivity) host.top()).getVideoPath() != null); i++) {
            Thread.sleep(20);
            host.idle(100);
        }
        assertTrue(host.screen(), host.top() instanceof ShareActivity);
        // If no path appeared, the latest toast becomes the failure message, so an error the
        // export showed is reported.
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), ((ShareActivity) host.top()).getVideoPath());
        return ((ShareActivity) host.top()).getVideoPath();
    }

    /** opens the tool from the home screen and picks the video for it */
    private void pickFor(String tool) {
        ClipChooser.startApp(host);
        assertTrue(host.tap(tool));
        ClipChooser.openFolder(host, "Movies");
        ClipChooser.pick(host, video);
    }

    /** Trim picks a video in the chooser's tool mode and exports it through Share. */
    @Test
    public void trimExportsThePickedVideoIntoTheOutputFolder() throws Exception {
        pickFor("btn_fast_trim");
        assertTrue(host.screen(), host.top() instanceof TrimActivity);
        assertTrue(host.tap("btn_trim_save"));
        File out = new File(waitForExport());
        assertTrue(out.isFile() && out.length() > 0);
        assertTrue(out.getName().startsWith("holiday"));
        // Trim writes to the folder for StoragePaths.getOutputPath(1), compared by canonical path
        // so relative parts or links do not matter, and the file keeps the source's base name.
        assertEquals(new File(StoragePaths.getOutputPath(1)).getCanonicalPath(), out.getParentFile().getCanonicalPath());
    }

    /** The export keeps the part of the video that the seek bar's range names. */
    @Test
    public void trimKeepsTheRangeChosenOnTheSeekBar() throws Exception {
        // The range listener is called directly with 0.5 to 1, the second half of the bar; for the
        // 8000-long video that keeps 4000, which the result page shows as 00:04.
        pickFor("btn_fast_trim");
        ((TrimActivity) host.top()).onRangeChanged((TrimSeekBar) host.find("trim_seekbar"), 0.5f, 1f, 0, null);
        assertTrue(host.tap("btn_trim_save"));
        waitForExport();
        assertTrue(host.tap("btn_share_done"));
        assertTrue(((android.widget.TextView) host.find("tv_video_time_size")).getText().toString().startsWith("00:04"));
    }

    /** Compress renders the video through the engine at the size that it chose, half the video's. */
    @Test
    public void compressMakesTheVideoAtHalfItsSize() throws Exception {
        pickFor("btn_compress_video");
        assertTrue(host.tap("btn_trim_save"));
        // Compress halves each side: 640 gives 320, and 360 gives 180, which the engine lowers to
        // 176; the length at index 3 stays 8000.
        int[] info = Tools.getVideoRealWidthHeight(waitForExport());
        assertEquals(320, info[0]);
        assertEquals(176, info[1]); // the engine keeps sides to multiples of 8
        assertEquals(8000, info[3]);
    }

    @Test
    public void videoToMp3SavesTheSoundAndTheResultShowsItsLength() throws Exception {
        pickFor("btn_video_to_mp3");
        assertTrue(host.screen(), host.top() instanceof TrimActivity);
        assertTrue(host.tap("btn_trim_save"));
        // The sound export ends in .mp3 and keeps the whole 8000, shown as 00:08.
        assertTrue(waitForExport().endsWith(".mp3"));
        assertTrue(host.tap("btn_share_done"));
        assertTrue(host.screen(), host.top() instanceof ShareResultActivity);
        assertTrue(((android.widget.TextView) host.find("tv_video_time_size")).getText().toString().startsWith("00:08"));
    }

    @Test
    public void aVideoGoneBeforeTheExportLeavesNothingToShare() throws Exception {
        pickFor("btn_compress_video");
        // Deleting the source after picking it leaves the export nothing to read.
        assertTrue(new File(video).delete());
        assertTrue(host.tap("btn_trim_save"));
        // Waits up to 50 rounds for any toast to appear, then requires that it names the missing
        // video.
        for (int i = 0; i < 50 && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            host.idle(100);
        }
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("No video to export"));
        assertTrue(host.top() instanceof ShareActivity);
        assertEquals(null, ((ShareActivity) host.top()).getVideoPath());
        // ShareActivity stays on top with no path, and its done button is disabled.
        assertTrue(!host.find("btn_share_done").isEnabled());
    }

    @Test
    public void multiTrimSplitsTheVideoIntoItsKeptParts() throws Exception {
        pickFor("btn_ultra_cut");
        assertTrue(host.screen(), host.top() instanceof TrimMultiSelectClipActivity);
        // Two keep taps mark two parts to export.
        assertTrue(host.tap("btn_trim_keep"));
        assertTrue(host.tap("btn_trim_keep"));
        assertTrue(host.tap("btn_trim_next"));
        assertTrue(host.screen(), host.top() instanceof TrimMultiClipPreviewActivity);
        assertTrue(host.tap("btn_video_export"));
        File first = new File(waitForExport());
        assertTrue(first.isFile());
        String name = first.getName();
        // The second part sits beside the first with _2 before the extension, so a first file
        // x.mp4 goes with x_2.mp4.
        File second = new File(first.getParent(), name.substring(0, name.lastIndexOf('.')) + "_2" + name.substring(name.lastIndexOf('.')));
        assertTrue(second.isFile());
    }
}
