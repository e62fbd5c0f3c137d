/*
 * Tests the clip chooser screen against fake device media: two photos in DCIM/Camera and one video
 * in Movies are registered before each test. Each test opens the chooser from home, picks clips by
 * tapping them through ClipChooser, and reads the resulting MediaDatabase from the editor intent's
 * serializableImgData extra to check the clips' count and order. One test reorders clips in the
 * storyboard strip with raw touch events sent by touch(), and another checks the Photo movie
 * entry.
 */
package com.midadex.videoslide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.support.AppHost;
import com.midadex.videoslide.support.ClipChooser;
import com.midadex.videoslide.support.DeviceMedia;
import com.midadex.videoslide.view.StoryBoardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xvideo.videoeditor.database.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class ChooseClipsTest {
    private AppHost host;
    private String first;
    private String second;

    @Before
    public void setUp() throws Exception {
        app.main.MainActivity2.selectedPath = "";
        host = new AppHost();
        DeviceMedia.register();
        first = DeviceMedia.photo("DCIM/Camera", "a.png");
        second = DeviceMedia.photo("DCIM/Camera", "b.png");
        DeviceMedia.video("Movies", "m.mp4", 320, 240, 4000);
    }

    /** Folders of the device's media, a tap toggles a clip, Next opens the editor. */
    @Test
    public void tappedPhotosBecomeTheProjectThatTheEditorOpens() {
        ClipChooser.startApp(host);
        assertTrue(host.tap("Make video"));
        assertTrue(host.screen(), host.top() instanceof EditorChooseActivityNew);
        ClipChooser.openFolder(host, "Camera");
        // The Camera folder's grid holds just the two photos; the video is in the Movies folder.
        assertEquals(2, ((GridView) host.find("gridView2")).getAdapter().getCount());
        // Picks go first, second, first, first: a tap toggles a clip, so the first photo is added,
        // removed and added again after the second, which leaves the order second, first.
        ClipChooser.pick(host, first);
        ClipChooser.pick(host, second);
        ClipChooser.pick(host, first);
        ClipChooser.pick(host, first);

        assertTrue(host.tap("btn_next_editor_choose"));
        assertTrue(host.screen(), host.top() instanceof EditorActivity);
        MediaDatabase project = (MediaDatabase) host.top().getIntent().getSerializableExtra("serializableImgData");
        assertEquals(2, project.getClipArray().size());
        assertEquals(second, project.getClipArray().get(0).path);
        assertEquals(first, project.getClipArray().get(1).path);
    }

    /** A clip held in the strip and dropped on an earlier one takes its place. */
    @Test
    public void aClipDraggedLeftInTheStripTakesThePlaceItIsDroppedOn() {
        ClipChooser.startApp(host);
        assertTrue(host.tap("Make video"));
        ClipChooser.openFolder(host, "Camera");
        ClipChooser.pick(host, first);
        ClipChooser.pick(host, second);
        // The strip is the storyboard's inner grid; child 1 is the second picked clip.
        GridView strip = (GridView) ((StoryBoardView) host.find("choose_storyboard_view")).getSortClipGridView();
        View held = strip.getChildAt(1).findViewById(R.id.itemImage);
        int[] from = new int[2];
        int[] to = new int[2];
        // Screen positions of the held clip and of slot 0; y is the held clip's vertical centre
        // and stays fixed, so the move is purely leftward.
        held.getLocationOnScreen(from);
        strip.getChildAt(0).getLocationOnScreen(to);
        float y = from[1] + held.getHeight() / 2f;
        // Down at the held clip's centre, a long click to start the drag, then move and up at the
        // centre of slot 0; every event goes to the held view, which keeps the gesture while the
        // finger moves.
        touch(held, MotionEvent.ACTION_DOWN, from[0] + held.getWidth() / 2f, y);
        held.performLongClick();
        touch(held, MotionEvent.ACTION_MOVE, to[0] + held.getWidth() / 2f, y);
        touch(held, MotionEvent.ACTION_UP, to[0] + held.getWidth() / 2f, y);

        assertTrue(host.tap("btn_next_editor_choose"));
        MediaDatabase project = (MediaDatabase) host.top().getIntent().getSerializableExtra("serializableImgData");
        // After the drop the second photo sits first, swapping the pick order.
        assertEquals(second, project.getClipArray().get(0).path);
        assertEquals(first, project.getClipArray().get(1).path);
    }

    /** A touch at a screen point, as the device hands it to the view under the finger. */
    private static void touch(View view, int action, float x, float y) {
        // downTime is 0, eventTime is now and metaState is 0; recycling returns the event to the
        // platform's pool once it is dispatched.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void photoMovieListsOnlyPhotosAndGetsTheDefaultTheme() {
        ClipChooser.startApp(host);
        // The Photo movie entry opens the same chooser class, limited to photos.
        assertTrue(host.tap("Photo movie"));
        assertTrue(host.screen(), host.top() instanceof EditorChooseActivityNew);
        ListView folders = ClipChooser.folders(host);
        ClipChooser.openFolder(host, "Camera");
        // The adapter count includes footer views, so they are subtracted; one folder is left
        // since the Movies folder holds only a video.
        assertEquals(1, folders.getAdapter().getCount() - folders.getFooterViewsCount());
        ClipChooser.pick(host, first);
        assertTrue(host.tap("btn_next_editor_choose"));
        assertTrue(host.screen(), host.top() instanceof EditorActivity);
        // The editor must get load_type "image" and apply_new_theme_id 1.
        assertEquals("image", host.top().getIntent().getStringExtra("load_type"));
        assertEquals(1, host.top().getIntent().getIntExtra("apply_new_theme_id", 0));
    }
}
