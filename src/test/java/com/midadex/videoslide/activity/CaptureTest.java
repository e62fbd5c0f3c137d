/*
 * Tests the recording and photo paths into a project: each test starts the app through
 * ClipChooser, reaches either the app's camera screen or the system camera intent, and checks the
 * MediaDatabase carried in the serializableImgData extra of the next screen. setUp registers fake
 * device media with one camera photo, grants the camera permission and empties the capture folder.
 * record() finds the recording by comparing the folder's files before and after the record tap.
 */
package com.midadex.videoslide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.support.AppHost;
import com.midadex.videoslide.support.ClipChooser;
import com.midadex.videoslide.support.DeviceMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class CaptureTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // selectedPath is static, so it is set empty before each test in case an earlier test left
        // it set.
        app.main.MainActivity2.selectedPath = "";
        host = new AppHost();
        DeviceMedia.register();
        DeviceMedia.photo("DCIM/Camera", "a.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // clips of earlier tests: the clock starts again at each test, so names made from it repeat
        File[] old = new File(StoragePaths.getCaptureDir()).listFiles();
        // listFiles returns null while the folder does not exist, and an empty array makes the
        // loop run zero times.
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
    }

    /** taps record on the camera screen; returns the file it records into */
    private File record() {
        File dir = new File(StoragePaths.getCaptureDir());
        // A snapshot taken before the tap, empty when the folder is missing, so any file present
        // after the tap but absent here is the recording.
        java.util.List<File> before = java.util.Arrays.asList(dir.exists() ? dir.listFiles() : new File[0]);
        assertTrue(host.tap("btn_camera_record"));
        // Returns the first new file; the folder is expected to exist after the tap, and a tap
        // that creates nothing fails with the AssertionError below.
        for (File f : dir.listFiles()) {
            if (!before.contains(f)) {
                return f;
            }
        }
        throw new AssertionError("nothing recorded");
    }

    /** The chooser's record button opens the camera, whose clip joins the project. */
    @Test
    public void recordedClipJoinsTheProject() throws Exception {
        ClipChooser.startApp(host);
        assertTrue(host.tap("Make video"));
        assertTrue(host.tap("rl_get_video_editor_choose"));
        assertTrue(host.screen(), host.top() instanceof CameraActivity);
        File recording = record();
        // The test writes bytes into the recording file itself before the second record tap and
        // done hand the clip back.
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write("recorded frames".getBytes("UTF-8"));
        }
        assertTrue(host.tap("btn_camera_record"));
        assertTrue(host.tap("btn_camera_done"));

        assertTrue(host.screen(), host.top() instanceof EditorChooseActivityNew);
        assertTrue(host.tap("btn_next_editor_choose"));
        // Next opens the editor, whose intent must hold exactly one clip at the recording's path.
        MediaDatabase project = (MediaDatabase) host.top().getIntent().getSerializableExtra("serializableImgData");
        assertEquals(1, project.getClipArray().size());
        assertEquals(recording.getPath(), project.getClipArray().get(0).path);
    }

    @Test
    public void homeRecordButtonOpensTheRecordedClipInTheEditor() throws Exception {
        ClipChooser.startApp(host);
        // From home, Record video goes to the camera, and done must go straight to EditorActivity,
        // not back to the chooser.
        assertTrue(host.tap("Record video"));
        assertTrue(host.screen(), host.top() instanceof CameraActivity);
        File recording = record();
        assertTrue(host.tap("btn_camera_record"));
        assertTrue(host.tap("btn_camera_done"));
        assertTrue(host.screen(), host.top() instanceof EditorActivity);
        MediaDatabase project = (MediaDatabase) host.top().getIntent().getSerializableExtra("serializableImgData");
        assertEquals(recording.getPath(), project.getClipArray().get(0).path);
    }

    @Test
    public void systemCameraPhotoJoinsTheProject() throws Exception {
        ClipChooser.startApp(host);
        assertTrue(host.tap("Make video"));
        Activity chooser = host.top();
        // Taking a picture goes to the system camera: the last intent in host.outside must be
        // IMAGE_CAPTURE, and its EXTRA_OUTPUT uri names the file the app expects the photo in.
        assertTrue(host.tap("rl_take_a_picture_editro_choose"));
        Intent capture = host.outside.get(host.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A photo is made at that file, and the returned path is what the project's clip must
        // hold.
        String photo = DeviceMedia.photo(new File(output.getPath()));
        // The result is replayed into the chooser held from before the tap, with RESULT_OK and no
        // data, so the app must find the photo through the EXTRA_OUTPUT file; settle lets that
        // work finish before Next.
        shadowOf(chooser).receiveResult(capture, Activity.RESULT_OK, null);
        host.settle();
        assertTrue(host.tap("btn_next_editor_choose"));
        MediaDatabase project = (MediaDatabase) host.top().getIntent().getSerializableExtra("serializableImgData");
        assertEquals(photo, project.getClipArray().get(0).path);
    }
}
