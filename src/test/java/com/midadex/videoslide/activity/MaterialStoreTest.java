/*
 * Drives the material store screens against ReplacementServer, which setUp starts before each test
 * along with the app's initialize call and the app-running mark. open() starts a screen and idles
 * briefly, and waitFor polls a condition while background downloads run, alternating AppHost idle
 * time with real sleeps. Install state is read through installed() from the download database that
 * downloadService holds. Tests also check the result codes and intents left on finished
 * activities, EventBus posts and the font SDK's list of installed fonts. Storage is shared by the
 * class's tests, so a test that needs a material absent deletes its row first.
 */
package com.midadex.videoslide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.main.MainActivity2;

import com.midadex.videoslide.R;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.FontAdapter;
import com.midadex.videoslide.event.Event;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.event.EventListener;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.gsonentity.SiteInfoBean;
import com.midadex.videoslide.loader.MaterialStoreConfig;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;
import com.torberio.fontsdk.FontSdk;
import com.torberio.fontsdk.model.FontInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The material store against the replacement server, screen by screen as the user goes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VideoEditorApplication.class)
public class MaterialStoreTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.start();
        host = new AppHost();
        // what the home screen does at start: the app's folders, and the mark that it runs
        VideoEditorApplication.getInstance().initialize();
        com.midadex.videoslide.tool.PrefUtil.setAppRunning(VideoEditorApplication.getInstance(), "true");
    }

    /**
     * Polls at most 300 rounds, each 50 ms of host idle plus 20 ms of real sleep, so about 6000 ms
     * of real sleep in all; the final assert fails the test if the condition never held.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            host.idle(50);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private Activity open(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        Activity activity = host.start(type, intent);
        // 100 ms of idle time lets the page start its first load before the caller looks at it.
        host.idle(100);
        return activity;
    }

    /** the installed version of a material, 0 while it is not installed */
    private int installed(int materialId) {
        SiteInfoBean row = VideoEditorApplication.getInstance().downloadService.database.findSiteInfo(materialId);
        // A row counts only in state 3; any other state, or no row, gives 0, so waiting for
        // installed(id) == n waits for the finished install of version n.
        return row != null && row.state == 3 ? row.materialVerCode : 0;
    }

    @Test
    @Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
    public void homeGridOpensTheStoreWhichMarksNewCategoriesUntilOpened() throws Exception {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        // The static version is reset to 0 so the wait below can only end once the home screen's
        // fetch stores the server's 3.
        MaterialStoreConfig.themeVerCode = 0;
        // theme list 2 and text style list 1 were seen; the server has theme list 3
        UserPrefs.setThemeVerCode(app, 2);
        UserPrefs.setSubtitleVerCode(app, 1);
        host.launch(MainActivity2.class);
        host.idle(1000);
        // Same first-start handling as the launch tests: the guide and a dialog are passed when
        // present.
        if (host.top() instanceof FuncGuideActivity) {
            assertTrue(host.tap("bt_func_guide_start"));
        }
        if (host.screen().contains("(dialog)")) {
            assertTrue(host.tap("bt_dialog_ok"));
        }
        waitFor(() -> MaterialStoreConfig.themeVerCode == 3);
        assertTrue(host.tap("Material store"));
        Activity store = host.top();
        assertTrue(store instanceof MaterialActivity);
        GridView grid = (GridView) store.findViewById(R.id.material_gridview);
        host.idle(100);
        // The first grid item is marked and the third is not, given the seen values 2 and 1 set
        // above.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.master_marker).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.master_marker).getVisibility());

        // Opening the first category must store 3 as the seen theme version.
        grid.getChildAt(0).findViewById(R.id.iv_category_bg_view).performClick();
        host.settle();
        assertTrue(host.top() instanceof MaterialCategoryActivity);
        assertEquals(3, UserPrefs.getThemeVerCode(store));
        waitFor(() -> host.find("Plain blue theme") != null);

        // Back returns to the same store, whose grid, read again after idling, no longer marks the
        // first item.
        host.back();
        assertTrue(host.top() instanceof MaterialActivity);
        host.idle(100);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.master_marker).getVisibility());
    }

    @Test
    public void themePageUpdatesAnOldVersionAndAppliesIt() throws Exception {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        // version 2 of theme 501 is installed; the store has version 3
        SiteInfoBean old = new SiteInfoBean("x", app.getCacheDir().getPath(), "501", 0, "Plain blue theme", "", 501, 0, 5,
                0, 2, 0, "", "", "", 0, "", 1, "[]", 10, 3, 1, null, null, null, "");
        app.downloadService.database.save(old);
        Intent intent = new Intent();
        intent.putExtra("categoryIndex", 0);
        intent.putExtra("categoryTitle", "Theme");
        intent.putExtra("is_from_edit_page", true);
        Activity page = open(MaterialCategoryActivity.class, intent);
        waitFor(() -> host.find("Update") != null);

        host.tap("btn_download_material_item");
        waitFor(() -> installed(501) == 3);
        // The last download request must carry the installed verCode 2.
        List<String> asked = ReplacementServer.received("/themeClient/downloadMaterial.htm");
        assertTrue(asked.get(asked.size() - 1), asked.get(asked.size() - 1).contains("\"verCode\":\"2\""));
        waitFor(() -> host.find("button_complete_material_item") != null);
        assertTrue(host.tap("button_complete_material_item"));
        // The page was opened with is_from_edit_page, and the done button must finish it with
        // result 14 and apply_new_theme_id 501.
        assertEquals(14, shadowOf(page).getResultCode());
        assertEquals(501, shadowOf(page).getResultIntent().getIntExtra("apply_new_theme_id", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedTextStyleDownloadShowsPausedAndTheNextTapResumesIt() throws Exception {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        Intent intent = new Intent();
        intent.putExtra("categoryIndex", 2);
        intent.putExtra("categoryTitle", "Text style");
        open(MaterialCategoryActivity.class, intent);
        waitFor(() -> host.find("Plain text style") != null);

        // With the server stopped the download fails, and task 201 must be left in state 6 with
        // the item showing Paused.
        ReplacementServer.stop();
        // a failure with the storage full is told as such
        host.tap("btn_download_material_item");
        waitFor(() -> host.find("Paused") != null);
        assertEquals(6, app.taskList.get(201).state);
        assertEquals(app.getString(R.string.download_sd_full_fail), ShadowToast.getTextOfLatestToast());

        File folder = new File(StoragePaths.getMaterialDir());
        folder.mkdirs();
        // The material folder gets 1000 blocks in total, 1000 free and 1000 available, so the next
        // failure is not put down to storage and the toast becomes network_bad; the toast is reset
        // so the wait sees only the new one.
        ShadowStatFs.registerStats(folder, 1000, 1000, 1000);
        ShadowToast.reset();
        host.tap("btn_download_material_item");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.network_bad), ShadowToast.getTextOfLatestToast());

        ReplacementServer.start();
        // With the server back, the third tap resumes the download and installs version 1.
        host.tap("btn_download_material_item");
        waitFor(() -> installed(201) == 1);
    }

    @Test
    public void aStickerDownloadsFromItsCoverAndIsListedForRemoval() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("categoryIndex", 3);
        intent.putExtra("categoryTitle", "Sticker");
        open(MaterialCategoryActivity.class, intent);
        waitFor(() -> host.find("Blue sticker") != null);
        // Tapping the cover of a sticker that is not installed starts its download of version 2.
        host.tap("iv_cover_material_item");
        waitFor(() -> installed(101) == 2);
        // an installed sticker's cover opens its page
        host.idle(100);
        // Once installed, the same cover opens the detail page instead.
        host.tap("iv_cover_material_item");
        assertTrue(host.top() instanceof MaterialDetailActivity);
        assertTrue(host.screen(), host.screen().contains("Blue sticker"));
        host.back();

        // the page's gear opens the settings of the same category
        assertTrue(host.tap("iv_next_setting"));
        assertTrue(host.top() instanceof MaterialCategorySettingActivity);
        waitFor(() -> host.find("Blue sticker") != null);
    }

    @Test
    public void offlineSoundPageShowsReloadWhichListsOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) VideoEditorApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept for restoring; with none set, the page shows reload and must
        // send no getSounds request, checked by comparing the server's request count before and
        // after.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        int asked = ReplacementServer.received("/soundClient/getSounds.htm").size();
        Intent intent = new Intent();
        intent.putExtra("categoryIndex", 4);
        intent.putExtra("categoryTitle", "Sounds");
        open(MaterialCategoryActivity.class, intent);
        assertEquals(View.VISIBLE, host.find("btn_reload_material_list").getVisibility());
        assertEquals(asked, ReplacementServer.received("/soundClient/getSounds.htm").size());

        // After the network is restored, reload lists the sounds and the no-data view is gone.
        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(host.tap("btn_reload_material_list"));
        waitFor(() -> host.find("Pop sound") != null);
        assertEquals(null, host.find("rl_nodata_material"));
    }

    @Test
    public void removingADownloadedThemeDeletesItsFilesRowAndTellsTheEditor() throws Exception {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        // theme 501 is not installed (an earlier test's install stays in the storage that the class's tests share)
        app.downloadService.database.delete(501);
        Intent intent = new Intent();
        intent.putExtra("categoryIndex", 0);
        intent.putExtra("categoryTitle", "Theme");
        open(MaterialCategoryActivity.class, intent);
        waitFor(() -> host.find("btn_download_material_item") != null);
        host.tap("btn_download_material_item");
        waitFor(() -> installed(501) == 3);
        SiteInfoBean row = app.downloadService.database.findSiteInfo(501);
        // The unpacked folder is sFilePath joined with sFileName plus "material".
        File unpacked = new File(row.sFilePath, row.sFileName + "material");
        assertTrue(unpacked.isDirectory());

        // A one-element array lets the anonymous listener store the posted type for the test to
        // read.
        final int[] posted = {-1};
        EventListener editor = new EventListener() {
            public void onEvent(Event event) {
                posted[0] = event.getType();
            }
        };
        EventBus.getInstance().register(7, editor);
        // the page's gear opens the settings of the same category
        assertTrue(host.tap("iv_next_setting"));
        assertTrue(host.top() instanceof MaterialCategorySettingActivity);
        waitFor(() -> host.find("Plain blue theme") != null);
        // Remove, then confirm in the dialog; the wait ends when an event of type 7 arrives.
        host.tap("rl_remove_emoji_setting_item");
        host.tap("bt_dialog_ok");
        waitFor(() -> posted[0] == 7);
        EventBus.getInstance().unregister(7, editor);
        // The row, the unpacked folder and every material of type 5 must be gone, and the list
        // must no longer show the theme.
        assertEquals(null, app.downloadService.database.findSiteInfo(501));
        assertFalse(unpacked.exists());
        assertTrue(app.downloadService.database.getMaterialsByType(5).isEmpty());
        assertEquals(null, host.find("Plain blue theme"));
    }

    @Test
    public void soundStoreDownloadsAndPicksASoundThatThePickerThenOffers() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("category_type", 1);
        intent.putExtra("category_title", "Clicks");
        intent.putExtra("is_show_add_icon", 1);
        Activity sounds = open(MaterialSoundsActivity.class, intent);
        waitFor(() -> host.find("Click sound") != null);
        // The Clicks category lists only its own sounds.
        assertEquals(null, host.find("Pop sound"));

        host.tap("btn_download_material_item");
        ListView list = ((SuperListview) sounds.findViewById(R.id.lv_music_list_material)).getList();
        // The download is done once the first list item has an audio path.
        waitFor(() -> ((Material) list.getAdapter().getItem(0)).getAudioPath() != null);
        assertEquals(View.VISIBLE, host.find("iv_complete_material_item").getVisibility());
        assertTrue(host.tap("iv_complete_material_item"));
        // Done sets result 1 with the sound file's path in extra_data.
        assertEquals(1, shadowOf(sounds).getResultCode());
        String path = shadowOf(sounds).getResultIntent().getStringExtra("extra_data");
        assertTrue(path, new File(path).isFile());

        // The picker must then offer the downloaded sound, and bt_add returns the same path.
        Activity picker = open(AudioPickerActivity.class, new Intent());
        waitFor(() -> host.find("Click sound") != null);
        host.tap("bt_add");
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(path, shadowOf(picker).getResultIntent().getStringExtra("extra_data"));

        // The music store follows the same flow: download, done, result 1 and a file path.
        Intent music = new Intent();
        music.putExtra("category_type", 1);
        music.putExtra("category_title", "Calm");
        music.putExtra("is_show_add_icon", 1);
        Activity musicStore = open(MaterialMusicActivity.class, music);
        waitFor(() -> host.find("Quiet music") != null);
        host.tap("btn_download_material_item");
        waitFor(() -> host.find("iv_complete_material_item") != null);
        assertTrue(host.tap("iv_complete_material_item"));
        assertEquals(1, shadowOf(musicStore).getResultCode());
        String musicPath = shadowOf(musicStore).getResultIntent().getStringExtra("extra_data");
        assertTrue(musicPath, new File(musicPath).isFile());
    }

    @Test
    public void fontPageInstallsAFontThatTheSettingPageRemoves() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("categoryIndex", 5);
        intent.putExtra("categoryTitle", "Font");
        open(MaterialCategoryActivity.class, intent);
        waitFor(() -> host.find("Clock") != null);
        host.tap("btn_download_material_item");
        // The install is done when the font SDK lists one font, and that font must build a
        // Typeface.
        waitFor(() -> FontSdk.getInstance().getInstalledFonts().size() == 1);
        FontInfo font = FontSdk.getInstance().getInstalledFonts().get(0);
        assertNotNull(font.createTypeface());

        // the text editor's font list: installed fonts by their file, then "more fonts"
        Activity page = host.top();
        // The adapter is given the installed font's local path and then "more_font": row 0 must
        // show the name Clock, and row 1's add button must open another category page at index 5.
        FontAdapter fonts = new FontAdapter(page, 200, null);
        fonts.setFonts(Arrays.asList(font.getZhLocalPath(), "more_font"));
        assertEquals("Clock", ((TextView) fonts.getView(0, null, null).findViewById(R.id.itemType)).getText().toString());
        fonts.getView(1, null, null).findViewById(R.id.btn_add_more_font).performClick();
        host.settle();
        assertEquals(5, host.top().getIntent().getIntExtra("categoryIndex", -1));
        assertTrue(host.top() != page);
        host.back();

        // the page's gear opens the settings of the same category
        assertTrue(host.tap("iv_next_setting"));
        assertTrue(host.top() instanceof MaterialCategorySettingActivity);
        waitFor(() -> host.find("Clock") != null);
        assertTrue(host.tap("rl_remove_font_setting_item"));
        // The screen text is kept before the confirm tap so a failure message shows both screens.
        String screen = host.screen();
        assertTrue(screen, host.tap("bt_dialog_ok"));
        assertTrue(screen + host.screen(), FontSdk.getInstance().getInstalledFonts().isEmpty());
    }
}
