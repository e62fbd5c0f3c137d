/*
 * Tests the editor and export flows in Robolectric: each test makes fake photos with DeviceMedia
 * and reaches EditorActivity through ClipChooser.editFromHome, or starts ShareActivity directly.
 * Play, export and clip adding are driven through AppHost taps, and the results are read from view
 * texts, intent extras and files on disk. An export is waited for by idling in rounds until
 * ShareActivity is on top or Share reports a video path. The last test reads ExportCrashUtil's
 * flags to check that an export cut short is reported and cleared at the next start.
 */
package com.midadex.videoslide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.support.AppHost;
import com.midadex.videoslide.support.ClipChooser;
import com.midadex.videoslide.support.DeviceMedia;
import com.midadex.videoslide.util.ExportCrashUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class EditExportTest {

    /** The editor plays the chosen project and exports it, then shares the file. */
    @Test
    public void exportsTheProjectIntoTheOutputFolderAndOpensShare() throws Exception {
        AppHost host = new AppHost();
        DeviceMedia.register();
        String a = DeviceMedia.photo("DCIM/Trip", "a.png");
        String b = DeviceMedia.photo("DCIM/Trip", "b.png");
        ClipChooser.editFromHome(host, a, b);

        assertTrue(host.tap("btn_editor_play"));
        host.idle(1000);
        // While playing the button reads Pause, and the time label ends with a total of 00:06 for
        // the two photos.
        assertEquals("Pause", ((TextView) host.find("btn_editor_play")).getText().toString());
        assertTrue(((TextView) host.find("tv_editor_time")).getText().toString().endsWith("/00:06"));
        assertTrue(host.tap("btn_editor_play"));
        assertEquals("Play", ((TextView) host.find("btn_editor_play")).getText().toString());

        assertTrue(host.tap("btn_editor_export"));
        // Polls at most 100 rounds of 200 ms, so 20 000 ms of idle time.
        for (int i = 0; i < 100 && !(host.top() instanceof ShareActivity); i++) {
            host.idle(200);
        }
        assertTrue(host.screen(), host.top() instanceof ShareActivity);
        String path = host.top().getIntent().getStringExtra("path");
        assertNotNull(path);
        File out = new File(path);
        assertTrue(out.isFile() && out.length() > 0);
        // Canonical paths are compared so that different spellings of the same folder still match;
        // the export must land in getOutputPath(1).
        assertEquals(new File(StoragePaths.getOutputPath(1)).getCanonicalPath(), out.getParentFile().getCanonicalPath());
    }

    @Test
    public void clipsAddedFromTheEditorJoinItsProject() throws Exception {
        AppHost host = new AppHost();
        DeviceMedia.register();
        String a = DeviceMedia.photo("DCIM/Trip", "a.png");
        String b = DeviceMedia.photo("DCIM/Trip", "b.png");
        ClipChooser.editFromHome(host, a);
        EditorActivity editor = (EditorActivity) host.top();

        // Adding a clip reopens the chooser, and Next must return to the same editor instance,
        // whose total then reads 00:06 with two photos.
        assertTrue(host.tap("btn_editor_add_clip"));
        assertTrue(host.screen(), host.top() instanceof EditorChooseActivityNew);
        ClipChooser.openFolder(host, "Trip");
        ClipChooser.pick(host, b);
        assertTrue(host.tap("btn_next_editor_choose"));
        assertTrue(host.top() == editor);
        host.idle(500);
        assertTrue(((TextView) host.find("tv_editor_time")).getText().toString().endsWith("/00:06"));
    }

    /** A draft (DraftBoxFragment hands Share the project alone) is exported by Share itself. */
    @Test
    public void aProjectHandedToShareWithoutItsFileIsExportedThere() throws Exception {
        AppHost host = new AppHost();
        // A one-clip draft made outside the app's screens; addClip is expected to return 0 here.
        MediaDatabase draft = new MediaDatabase(StoragePaths.getOutputPath(3), "draft");
        assertEquals(0, draft.addClip(DeviceMedia.photo("DCIM/Trip", "c.png")));
        Intent intent = new Intent();
        intent.putExtra("tag", 3);
        intent.putExtra("serializableImgData", draft);
        intent.putExtra("exporttype", "4");
        // No path extra is passed, so Share must export the project itself, and its done button
        // stays disabled until getVideoPath is set.
        ShareActivity share = (ShareActivity) host.start(ShareActivity.class, intent);
        assertTrue(!share.findViewById(com.midadex.videoslide.R.id.btn_share_done).isEnabled());
        for (int i = 0; i < 100 && share.getVideoPath() == null; i++) {
            host.idle(200);
        }
        assertTrue(new File(share.getVideoPath()).isFile());
        assertTrue(share.findViewById(com.midadex.videoslide.R.id.btn_share_done).isEnabled());
    }

    /** An export that dies part way is reported at the next start. */
    @Test
    public void anExportThatDiesPartWayIsReportedAtTheNextStart() throws Exception {
        AppHost host = new AppHost();
        DeviceMedia.register();
        ClipChooser.editFromHome(host, DeviceMedia.photo("DCIM/Trip", "a.png"));
        assertTrue(host.tap("btn_editor_export"));
        // 40 ms of idle puts the export under way with export_state set to exporting; the report
        // is deleted first, so finding it later can only come from the next start.
        host.idle(40);
        HashMap<String, String> flags = ExportCrashUtil.getInstance().getFlags();
        assertEquals("exporting", flags.get("export_state"));
        File report = new File(flags.get("debug_log_path"), "crashInfo.txt");
        report.delete();

        host.top().finish(); // the system ends the editor part way, as when it kills the app
        host.settle();
        host.idle(1000);
        // Closing the editor leaves the flag at exporting, and a start through a new AppHost must
        // then write crashInfo.txt in the debug log folder and set the state back to idle.
        assertEquals("exporting", ExportCrashUtil.getInstance().getFlags().get("export_state"));
        ClipChooser.startApp(new AppHost());
        assertTrue(report.isFile());
        assertEquals("idle", ExportCrashUtil.getInstance().getFlags().get("export_state"));
    }
}
