/*
 * Checks the application's static state in Robolectric with VideoEditorApplication as the app: its
 * identity fields, the version flags and the two ways Pro is switched on, the storage path
 * helpers, EventBus delivery by type, and ActivityStack closing of open activities. Each test
 * reads statics directly, without launching screens. Some tests switch a static flag for one check
 * and switch it back before returning.
 */
package com.midadex.videoslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midadex.videoslide.event.Event;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.event.EventListener;
import com.midadex.videoslide.media.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import hl.productor.fxlib.EditorConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = VideoEditorApplication.class)
public class CoreAppTest {

    @Test
    public void appStateIsReadyOnceCreated() {
        assertTrue(VideoEditorApplication.getInstance() != null);
        assertEquals("com.midadex.videoslide", VideoEditorApplication.appPackageName);
        assertTrue(VideoEditorApplication.systemLanguage != null);
    }

    @Test
    public void freeBuildIsNormalAndProOnlyThroughItsPaths() {
        assertTrue(VideoEditorApplication.isNormalVersion());
        assertFalse(VideoEditorApplication.isLiteVersion() || VideoEditorApplication.isBetaVersion());
        assertFalse(VideoEditorApplication.isProVersion());

        // loginRewardsProActive alone turns Pro on; it is cleared again so that the unlockProTime
        // check below shows that path on its own.
        EditorConfig.loginRewardsProActive = true;
        assertTrue(VideoEditorApplication.isProVersion());
        EditorConfig.loginRewardsProActive = false;

        // unlockProTime is the second path to Pro, and it must also turn ads off.
        VideoEditorApplication.getInstance().unlockProTime(0);
        assertTrue(VideoEditorApplication.isProVersion());
        assertFalse(VideoEditorApplication.isAdsEnabled());
    }

    @Test
    public void foldersLiveUnderTheAppFolderOfTheBuiltInStorage() {
        String root = AppConfig.appDataDir;
        assertEquals(root, StoragePaths.getRootPath());
        // The output folder is the same for arguments 1 and 2.
        assertEquals(StoragePaths.getOutputPath(1), StoragePaths.getOutputPath(2));
        assertTrue(StoragePaths.getBlankAudioPath().startsWith(StoragePaths.getTempDir()));
        // The .so file path lies under the app's private files folder, not under the shared root.
        assertTrue(StoragePaths.getSoFilePath(2).startsWith(
                VideoEditorApplication.getInstance().getFilesDir().getPath()));
        assertTrue(StoragePaths.getOutputFileName(VideoEditorApplication.getInstance(), ".mp4").endsWith(".mp4"));

        // Selecting the second storage leaves the root at appDataDir; the flag is cleared
        // afterwards.
        VideoEditorApplication.setSecondStorageSelected(true);
        assertEquals(root, StoragePaths.getRootPath());
        VideoEditorApplication.setSecondStorageSelected(false);
    }

    @Test
    public void eventsReachOnlyTheListenersOfTheirType() {
        final List<Event> got = new ArrayList<Event>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                got.add(event);
            }
        };
        // The listener is registered for type 17 only: the type-18 post must not reach it, the 17
        // post with "x" must, and the post after unregister must not, so exactly one event
        // arrives.
        EventBus.getInstance().register(17, listener);
        EventBus.getInstance().post(18, null);
        EventBus.getInstance().post(17, "x");
        EventBus.getInstance().unregister(17, listener);
        EventBus.getInstance().post(17, null);

        assertEquals(1, got.size());
        assertEquals(17, got.get(0).getType());
        assertEquals("x", got.get(0).getData());
    }

    @Test
    public void finishingAClassClosesItsOpenScreen() {
        VideoEditorApplication.getOpenActivities().clear(); // screens of earlier tests in this process
        // Creating any Activity is expected to add it to getOpenActivities.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class)
                .create().get();
        assertTrue(VideoEditorApplication.getOpenActivities().contains(activity));
        // Finishing by class must finish the open instance and drop it from the list.
        ActivityStack.getInstance().finishActivity(android.app.Activity.class);
        assertTrue(activity.isFinishing());
        assertFalse(VideoEditorApplication.getOpenActivities().contains(activity));
    }
}
