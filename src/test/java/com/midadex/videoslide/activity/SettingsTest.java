/*
 * Drives the app's settings screens under Robolectric through an AppHost, which launches
 * activities, taps views by id or label, dumps the visible screen as text and collects intents
 * sent outside the app. Most tests begin with openSettings, which walks the first-start path from
 * the home activity to SettingActivity. They then tap rows and check both what the screen shows
 * and what PrefUtil, EditorConfig, LanguageUtil or the event bus hold afterwards. setUp starts
 * ReplacementServer before building the host, and tearDown stops it and resets the static user
 * session. The last test reaches SettingVideoActivity from EditorActivity instead.
 */
package com.midadex.videoslide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.event.Event;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.event.EventListener;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;
import com.midadex.videoslide.tool.LanguageUtil;
import com.midadex.videoslide.tool.PrefUtil;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.main.MainActivity2;
import org.xvideo.videoeditor.database.MediaDatabase;
import hl.productor.fxlib.EditorConfig;

/** The settings screen, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class SettingsTest {

    // Rebuilt in setUp for every test; its outside list collects each intent the app started
    // toward another app.
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Started before the host exists, so the server is already up when any activity is
        // launched.
        ReplacementServer.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
        // Resetting to 0 undoes the setUserID(7) of resetTutorialAndLogout, because the static
        // session outlives a single test.
        VscUserinfoSession.setUserID(0);
    }

    /** the first start: the guide, then the list of what is new, then the drawer (its toolbar button) and its settings item */
    private Activity openSettings() {
        host.launch(MainActivity2.class);
        // The idle lets the launch settle before the guide is expected on top.
        host.idle(1000);
        // host.screen() is passed as the failure message, so a wrong screen fails with a dump of
        // what was shown.
        assertTrue(host.screen(), host.top() instanceof FuncGuideActivity);
        assertNotNull("the guide's pages", host.find("tv_guide_page_text"));
        assertTrue(host.tap("bt_func_guide_start"));
        assertTrue(host.screen(), host.tap("bt_dialog_ok"));
        // "Navigate up" is the toolbar button's label, which opens the drawer; the idle after it
        // lets the drawer open before nav_settings is tapped.
        assertTrue(host.tap("Navigate up"));
        host.idle(1000);
        assertTrue(host.screen(), host.tap("nav_settings"));
        assertTrue(host.screen(), host.top() instanceof SettingActivity);
        return host.top();
    }

    private String text(String id) {
        // The cast is unchecked: the id must name a TextView or the test fails with a
        // ClassCastException.
        return ((TextView) host.find(id)).getText().toString();
    }

    /** the newest page that the app opened outside itself (a store page, a mail, a share) */
    private Intent lastStarted() {
        // Gives null when nothing was started outside the app, so a caller that dereferences it
        // fails with a NullPointerException rather than an assertion.
        return host.outside.isEmpty() ? null : host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void eachRowSavesItsChoice() {
        Activity settings = openSettings();
        // Before any choice the quality subtitle reads its default text.
        assertEquals("Ask every time", text("tv_setting_quality_subtitle"));

        assertTrue(host.tap("ln_setting_editor"));
        assertTrue(host.tap("Fast"));
        // Fast is stored as quality 1, and the subtitle follows the choice at once.
        assertEquals(1, PrefUtil.getExportQuality(settings, 0));
        assertEquals("Fast", text("tv_setting_quality_subtitle"));

        assertTrue(host.tap("ln_setting_video_background"));
        assertTrue(host.tap("Black"));
        // Black is stored as 2 in the preference and also written into the static
        // EditorConfig.backgroundColor, so the editor's config follows the preference without a
        // restart.
        assertEquals(2, PrefUtil.getVideoBackground(settings, 3));
        assertEquals(2, EditorConfig.backgroundColor);
        assertTrue(host.tap("ln_setting_video_background"));
        assertTrue(host.tap("Blurred"));
        // Blurred is stored as 3 and sets EditorConfig.blurBackground instead of a colour.
        assertEquals(3, PrefUtil.getVideoBackground(settings, 3));
        assertTrue(EditorConfig.blurBackground);

        assertTrue(host.tap("ln_setting_watermark"));
        assertTrue(host.tap("Off"));
        // Turning the watermark off stores mode 1.
        assertEquals(1, PrefUtil.getWatermarkMode(settings));

        assertTrue(host.tap("ln_square_mode"));
        assertTrue(host.tap("Square, fitted"));
        // "Square, fitted" stores square mode 2.
        assertEquals(2, PrefUtil.getSquareMode(settings));

        assertTrue(host.tap("ln_setting_path"));
        // With only the device's own storage, the path dialog lists phone storage and no SD card;
        // cancel closes it without a choice.
        assertTrue("no second storage: only the phone", host.screen().contains("Phone storage")
                && !host.screen().contains("SD card"));
        assertTrue(host.tap("bt_dialog_cancel"));

        // Push starts enabled; the switch is toggled directly rather than tapped, and the
        // preference is already false right after the toggle.
        assertTrue(PrefUtil.isPushEnabled(settings));
        ((CompoundButton) host.find("bt_setting_push_switch")).toggle();
        assertFalse(PrefUtil.isPushEnabled(settings));

        assertTrue(host.tap("ln_setting_about"));
        // The about dialog must show the version name 1.0.
        assertTrue(host.screen(), host.screen().contains("Version 1.0"));
        assertTrue(host.tap("bt_dialog_ok"));
    }

    @Test
    public void choosingALanguageRestartsTheHomeScreen() {
        Activity settings = openSettings();
        // The home activity is caught through its static instance before the change, so afterwards
        // it can be shown to be finished and replaced.
        MainActivity2 home = MainActivity2.instance;
        assertTrue(host.tap("ln_setting_language"));
        assertTrue(host.tap("English"));
        // A short idle lets the finish and the relaunch run.
        host.idle(100);
        // English is stored as language 1.
        assertEquals(1, LanguageUtil.getLanguage(settings));
        assertTrue(settings.isFinishing() || settings.isDestroyed());
        assertTrue(home.isFinishing() || home.isDestroyed());
        assertTrue(host.screen(), host.top() instanceof MainActivity2);
        // The restarted home screen is a new instance, not the old one brought back.
        assertTrue(host.top() != home);
    }

    @Test
    public void theProRowOffersThePurchaseInTheStore() {
        openSettings();
        // In this setup the pro row is visible; OK on its dialog starts a store intent whose data
        // must equal proVersionUrl.
        assertEquals(View.VISIBLE, host.find("ln_setting_buyprobeta").getVisibility());
        assertTrue(host.tap("ln_setting_buyprobeta"));
        assertTrue(host.screen().contains("Pro version"));
        assertTrue(host.tap("bt_dialog_ok"));
        Intent store = lastStarted();
        assertNotNull(store);
        assertEquals(VideoEditorApplication.proVersionUrl, store.getDataString());
    }

    @Test
    public void theHelperRowsReachTheirScreensMailAndStore() {
        Activity settings = openSettings();

        assertTrue(host.tap("ln_setting_faq"));
        // Each helper screen returns through rl_back, and after the third the settings activity
        // itself must be on top again.
        assertTrue(host.top() instanceof SettingHelpActivity);
        assertTrue(host.tap("rl_back"));
        assertTrue(host.tap("ln_setting_terms"));
        assertTrue(host.top() instanceof SettingTermsPrivacyActivity);
        assertTrue(host.tap("rl_back"));
        assertTrue(host.tap("ln_setting_edit_guide"));
        assertTrue(host.top() instanceof EditGuideActivity);
        assertTrue(host.tap("rl_back"));
        assertTrue(host.top() == settings);

        assertTrue(host.tap("ln_setting_evaluate"));
        // OK on the evaluate dialog starts a chooser; the mail intent sits in its EXTRA_INTENT,
        // addressed by mailto to the feedback address, with a non-empty body.
        assertTrue(host.tap("bt_dialog_ok"));
        Intent chooser = lastStarted();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + PrefUtil.getFeedbackEmail(), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).length() > 0);

        assertTrue(host.tap("ln_setting_market"));
        // The market row starts a search by package name directly, with no chooser around it.
        assertEquals("market://search?q=pname:com.midadex.videoslide", lastStarted().getDataString());

        assertTrue(host.tap("ln_setting_changelog"));
        String changelog = host.screen();
        // The changelog must open as a dialog, marked "(dialog)" in the screen dump, and list the
        // first release.
        assertTrue(changelog, changelog.contains("(dialog)") && changelog.contains("1.0: First release."));
    }

    @Test
    public void resetTutorialAndLogout() {
        // A non-zero user id counts as logged in and makes the logout row visible; it is set
        // before openSettings so the screen reads it as it opens.
        VscUserinfoSession.setUserID(7);
        Activity settings = openSettings();
        // Final so that the anonymous listener can add to it; it records each event the bus
        // delivers for 18.
        final List<Event> events = new ArrayList<Event>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                events.add(event);
            }
        };
        EventBus.getInstance().register(18, listener);
        assertEquals(View.VISIBLE, host.find("ln_setting_logout").getVisibility());
        assertTrue(host.tap("ln_setting_logout"));
        // Logging out hides the row on the same activity and delivers exactly one event to the
        // listener.
        assertEquals(View.GONE, settings.findViewById(com.midadex.videoslide.R.id.ln_setting_logout).getVisibility());
        assertEquals(1, events.size());
        // Unregistered here so that events from later steps or tests do not reach this list.
        EventBus.getInstance().unregister(18, listener);

        // commit writes synchronously, so the flag is surely false before the tap; resetting the
        // tutorial must set editop_trim back to true and return to the home screen.
        VideoEditorApplication.getAppPreferences().edit().putBoolean("editop_trim", false).commit();
        assertTrue(host.tap("ln_setting_reset_tutorial"));
        assertTrue(VideoEditorApplication.getAppPreferences().getBoolean("editop_trim", false));
        assertTrue(host.top() instanceof MainActivity2);
    }

    /** SettingVideoActivity, from the editor's video settings: the project's aspect and the background. */
    @Test
    public void theEditorsVideoSettingsSetTheAspectAndTheBackground() throws Exception {
        // A project named p1 under StoragePaths.getOutputPath(3); addClip must return 0 for the
        // one photo added.
        MediaDatabase project = new MediaDatabase(StoragePaths.getOutputPath(3), "p1");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        // The photo has to exist on external storage before addClip; a 64 by 48 PNG is enough for
        // a real image file.
        dir.mkdirs();
        File photo = new File(dir, "a.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(0, project.addClip(photo.getPath()));
        // The editor reads its project and mode from these extras: the serialized MediaDatabase,
        // an image load type and the photo editor type.
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", project);
        intent.putExtra("load_type", "image");
        intent.putExtra("editor_type", "editor_photo");
        Activity editor = host.start(EditorActivity.class, intent);

        assertTrue(host.tap("btn_editor_video_setting"));
        assertTrue(host.screen(), host.top() instanceof SettingVideoActivity);
        assertTrue(host.tap("setting_resolution"));
        // White is stored as background 1 in the same preference and EditorConfig field that the
        // settings screen writes, so both screens share one background setting.
        assertTrue(host.tap("Square"));
        assertEquals("Square", text("label_resolution"));
        assertTrue(host.tap("setting_background"));
        assertTrue(host.tap("White"));
        assertEquals("White", text("label_background"));
        assertEquals(1, PrefUtil.getVideoBackground(editor, 3));
        assertEquals(1, EditorConfig.backgroundColor);

        assertTrue(host.tap("rl_back"));
        assertTrue(host.top() == editor);
        // Back in the editor, the static themeRatio equals squareRatio, so the aspect chosen on
        // the video settings screen reached the editor.
        assertEquals(EditorActivity.squareRatio, EditorActivity.themeRatio);
    }
}
