/*
 * Launches the home screen, MainActivity2, under Robolectric through AppHost and checks its side
 * jobs against ReplacementServer: drawer items, the update check, daily login rewards, the upload
 * of a crashed export, the device report of a beta build, the library download on x86, the tabs, a
 * banner and the back key. Each test starts home through startHome, which turns off the
 * first-start guide and the list of what is new, and uses waitFor for work that finishes later.
 * Process-wide state a test changes, such as the user id, channel meta-data or pro flag, is put
 * back in finally blocks or tearDown, and the crash keeper is replaced by reflection.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.midadex.videoslide.R;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.ads.AdTrafficControl;
import com.midadex.videoslide.activity.SettingActivity;
import com.midadex.videoslide.activity.VsCommunityUserpageActivity;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.util.ExportCrashUtil;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import hl.productor.fxlib.EditorConfig;

/** The home screen's other jobs: drawer, update check, login rewards, crash report, beta device report, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class HomeJobsTest {

    // The Robolectric application, for preferences, strings and files.
    private Context app;
    // Made again in the daily-login test so each start there is a new launch.
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Started before the host exists and stopped after each test, so it runs whenever home is
        // launched.
        ReplacementServer.start();
        app = RuntimeEnvironment.getApplication();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
        // The daily-login test turns pro on through login rewards; clearing the flag keeps later
        // tests from starting as pro.
        EditorConfig.loginRewardsProActive = false;
    }

    /** a later start: no first-start guide and no list of what is new */
    private MainActivity2 startHome() {
        // Both set before launch, so home opens straight to its own screen.
        UserPrefs.setFirstRun(app, false);
        PrefUtil.setShowChangelog(app, 1, false);
        host.launch(MainActivity2.class);
        // host.screen() is the failure message, showing what was on screen instead.
        assertTrue(host.screen(), host.top() instanceof MainActivity2);
        return (MainActivity2) host.top();
    }

    private void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 100 rounds of idle(100) and a 50 ms sleep, about 5 s of sleeping, ending early
        // once done is true; the final call decides, and a failure prints what and the screen.
        for (int i = 0; i < 100 && !done.call(); i++) {
            host.idle(100);
            Thread.sleep(50);
        }
        assertTrue(what + "\n" + host.screen(), done.call());
    }

    private static String daysAgo(int days) {
        // The L makes the product a long: as int, 25 days would be 2,160,000,000 ms, past
        // 2,147,483,647, and wrap negative.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void drawerOpensMailStorePageAndSettings() {
        startHome();
        host.idle(1000);
        // "Navigate up" is the description of the toolbar's navigation button, which opens the
        // drawer; the pause lets it open before an item is tapped.
        assertTrue(host.tap("Navigate up"));
        host.idle(1000);
        assertTrue(host.tap("nav_message"));
        // The mail goes out wrapped, as a chooser does, so the last outside intent carries it
        // under EXTRA_INTENT.
        Intent mail = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertTrue(host.tap("Navigate up"));
        host.idle(1000);
        assertTrue(host.tap("nav_like"));
        // The like item opens the store page of this app's package as a view URI.
        assertEquals("https://play.google.com/store/apps/details?id=com.midadex.videoslide",
                host.outside.get(host.outside.size() - 1).getDataString());

        assertTrue(host.tap("Navigate up"));
        host.idle(1000);
        assertTrue(host.tap("nav_settings"));
        assertTrue(host.top() instanceof SettingActivity);
    }

    @Test
    public void theDrawerOfAUserOpensTheUserPage() {
        // Set before home starts so the drawer shows the user's header; finally puts back 0 for
        // other tests.
        VscUserinfoSession.setUserID(7);
        try {
            startHome();
            host.idle(1000);
            assertTrue(host.tap("Navigate up"));
            host.idle(1000);
            assertEquals(View.VISIBLE, host.find("rl_user").getVisibility());
            // Home keeps the signed-in user on the home screen
            int opened = host.outside.size();
            // Home must neither leave the app nor open a screen: host.outside gains nothing and
            // one screen stays.
            assertTrue(host.tap("nav_home"));
            assertEquals(opened, host.outside.size());
            assertEquals(1, host.depth());
            assertTrue(host.tap("Navigate up"));
            host.idle(1000);
            assertTrue(host.tap("rl_user"));
            assertTrue(host.screen(), host.top() instanceof VsCommunityUserpageActivity);
            // The user page is opened for the signed-in id, 7.
            assertEquals(7, host.top().getIntent().getIntExtra("OtherUserId", 0));
        } finally {
            VscUserinfoSession.setUserID(0);
        }
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndMarkedInTheSettings() throws Exception {
        // Version code 99 is above the build's, so the check must offer it with its notes.
        ReplacementServer.setLatestVersion(99, "9.9", "Faster export");
        final MainActivity2 home = startHome();
        host.idle(1000);
        waitFor("the upgrade dialog", () -> host.screen().contains("Faster export"));
        // A mark on the home settings icon appears along with the dialog.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_setting_read).getVisibility());
        assertTrue(host.tap("bt_dialog_ok"));
        Intent page = host.outside.get(host.outside.size() - 1);
        // The button opens the address the check stored under app_down_url in update_info.
        assertEquals(app.getSharedPreferences("update_info", 0).getString("app_down_url", null), page.getDataString());

        assertTrue(host.tap("action_item_setting"));
        assertTrue(host.top() instanceof SettingActivity);
        // Opening settings shows the update mark there and clears the one on home.
        assertEquals(View.VISIBLE, host.find("iv_need_update_setting").getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_setting_read).getVisibility());
    }

    @Test
    public void theSameVersionIsNotOffered() throws Exception {
        // Version code 1 is taken as the installed one, so nothing should be offered.
        ReplacementServer.setLatestVersion(1, "1.0", "Nothing new");
        startHome();
        host.idle(1000);
        // The key appears once the answer is stored, so the checks below come after the answer;
        // need_update defaults to true so a missing value fails.
        waitFor("the answer", () -> app.getSharedPreferences("update_info", 0).contains("version_code"));
        assertFalse(app.getSharedPreferences("update_info", 0).getBoolean("need_update", true));
        assertFalse(host.screen().contains("Nothing new"));
    }

    @Test
    public void dailyLoginCountsTheDaysAndTheThirdUnlocksPro() {
        // Day 1 with the last login yesterday: this start makes the second day in a row.
        PrefUtil.setLoginRewardsClosed(app, false);
        PrefUtil.setLoginRewardsDays(app, 1);
        PrefUtil.setLoginRewardsLastDate(app, daysAgo(1));
        startHome();
        assertTrue(host.screen(), host.find("bt_login_rewards_ok") != null);
        assertEquals(2, PrefUtil.getLoginRewardsDays(app, -1));
        assertFalse(VideoEditorApplication.isProVersion());
        assertTrue(host.tap("bt_login_rewards_ok"));

        // Yesterday again, with a new host, makes a third day in a row.
        PrefUtil.setLoginRewardsLastDate(app, daysAgo(1));
        host = new AppHost();
        startHome();
        assertEquals(3, PrefUtil.getLoginRewardsDays(app, -1));
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.login_rewards_congratulations_tip)));
        assertTrue(VideoEditorApplication.isProVersion());

        // Pro is cleared and the last login set three days back, breaking the streak of 2.
        EditorConfig.loginRewardsProActive = false;
        PrefUtil.setLoginRewardsDays(app, 2);
        PrefUtil.setLoginRewardsLastDate(app, daysAgo(3));
        host = new AppHost();
        startHome();
        assertEquals("a missed day starts again", 1, PrefUtil.getLoginRewardsDays(app, -1));
        assertFalse(VideoEditorApplication.isProVersion());
    }

    @Test
    public void theFirstStartClosesTheRewardsWithoutADialog() {
        // No rewards preferences are set, as on a first start, which closes the rewards and counts
        // day 1 silently.
        startHome();
        assertTrue(PrefUtil.isLoginRewardsClosed(app, false));
        assertEquals(1, PrefUtil.getLoginRewardsDays(app, -1));
        assertTrue(host.find("bt_login_rewards_ok") == null);
    }

    @Test
    public void anExportThatCrashedIsZippedAndUploaded() throws Exception {
        // a debug build: its logs and crash reports are kept
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The flag is set on both the application's ApplicationInfo and the one the package
        // manager returns.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // A log folder and a crash file to be collected; the folder path is stored below with a
        // trailing slash.
        File logDir = new File(app.getFilesDir(), "exportlog");
        logDir.mkdirs();
        try (FileWriter w = new FileWriter(new File(logDir, "export.log"))) {
            w.write("frame 120 of 300");
        }
        File crashData = new File(app.getFilesDir(), "crash.json");
        try (FileWriter w = new FileWriter(crashData)) {
            w.write("{\"exportType\":1,\"mediaTotalTime\":12}");
        }
        // the flags' keeper is a singleton of the process: here it is made again for this test's application
        java.lang.reflect.Field keeper = ExportCrashUtil.class.getDeclaredField("instance");
        keeper.setAccessible(true);
        keeper.set(null, null);
        SharedPreferences.Editor flags = app.getSharedPreferences(ExportCrashUtil.PREFS_NAME, 0).edit();
        // export_state still "exporting" marks an export that never finished, stored at progress
        // 40.
        flags.putString("export_state", "exporting").putString("debug_log_path", logDir.getPath() + "/")
                .putString("crash_data_path", crashData.getPath()).putString("exporting_progress", "40").commit();

        startHome();
        host.idle(1000);
        // Entries under the #files suffix are paths of uploaded files; the first is opened as a
        // zip below.
        waitFor("the upload", () -> !ReplacementServer.received("/log/uploadCrashLog.htm#files").isEmpty());
        // The state is reset to idle, and the report carries the stored progress of 40.
        assertEquals("idle", ExportCrashUtil.getInstance().getFlags().get("export_state"));
        assertTrue(ReplacementServer.received("/log/uploadCrashLog.htm").get(0).contains("40"));
        try (ZipFile zip = new ZipFile(ReplacementServer.received("/log/uploadCrashLog.htm#files").get(0))) {
            assertNotNull(zip.getEntry("export.log"));
            assertNotNull(zip.getEntry("crashInfo.txt"));
        }
    }

    @Test
    public void theBetaBuildReportsTheDevice() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "VIDEOSHOWLABS");
        // refreshState is called after each change of the channel so isBetaVersion reflects it.
        VideoEditorApplication.refreshState();
        try {
            assertTrue(VideoEditorApplication.isBetaVersion());
            startHome();
            host.idle(1000);
            waitFor("the device report", () -> !ReplacementServer.received("/appClient/reportDevice.htm").isEmpty());
            String report = ReplacementServer.received("/appClient/reportDevice.htm").get(0);
            // The quoted "osType" looks for a JSON key, not any mention of the word.
            assertTrue(report, report.contains("osVersion") && report.contains("\"osType\""));
        } finally {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("UMENG_CHANNEL", "GOOGLEPLAY");
            VideoEditorApplication.refreshState();
        }
    }

    @Test
    public void anX86DeviceAsksToDownloadItsLibraryAndRetriesWhenTheServerHasNone() throws Exception {
        // With x86 as the only supported ABI, home offers to download a library.
        ShadowBuild.setSupportedAbis(new String[]{"x86"});
        startHome();
        host.idle(1000);
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.download_so_tips)));
        assertTrue(host.tap("bt_dialog_ok"));
        // The server has no library, so the download fails and a toast asks to try again.
        waitFor("the answer of the server", () -> app.getString(R.string.download_fail_try_again)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.download_so_tips)));
        // Nothing was saved; a missing file has length 0 too.
        assertFalse(new File(com.midadex.videoslide.media.StoragePaths.getSoFilePath(2)).length() > 0);
        assertNull("the library is not optional: no cancel is offered", host.find("bt_dialog_cancel"));
    }

    @Test
    public void theTabsShowTheContestListThenTheHomeGrid() {
        MainActivity2 home = startHome();
        host.idle(1000);
        android.support.v4.view.ViewPager pager = home.findViewById(R.id.viewPager);
        android.support.v7.widget.Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The new mark on the contest tab shows until that tab is opened.
        assertEquals(View.VISIBLE, host.find("main_nav_contest_new").getVisibility());

        assertTrue(host.tap("Contest"));
        // Tapping the tab moves the pager to page 1 and sets the title; the mark then leaves the
        // view tree.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Contest", toolbar.getTitle());
        assertEquals("the new mark goes", null, host.find("main_nav_contest_new"));

        assertTrue(host.tap("Home"));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Home", toolbar.getTitle());
    }

    @Test
    public void aHomeBannerOpensTheMaterialCategoryItNames() throws Exception {
        MainActivity2 home = startHome();
        host.idle(1000);
        // Banners arrive later, so the flipper is tapped only once it has children.
        waitFor("the banners", () -> ((android.view.ViewGroup) home.findViewById(R.id.home_advFlipper)).getChildCount() > 0);
        assertTrue(host.tap("home_advFlipper"));
        assertTrue(host.screen(), host.top() instanceof com.midadex.videoslide.activity.MaterialCategoryActivity);
        // -1 as default makes a missing extra fail; the first banner names category 0, whose
        // screen shows Themes.
        assertEquals(0, host.top().getIntent().getIntExtra("categoryIndex", -1));
        assertTrue(host.screen(), host.screen().contains("Themes"));
    }

    /** the second back within 2 s ends the process with System.exit, which the test run cannot take */
    @Test
    public void backAsksToPressAgain() throws Exception {
        MainActivity2 home = startHome();
        host.idle(1000);
        // Back is pressed only after the ad configuration is in.
        waitFor("the ad configuration", () -> AdTrafficControl.getInstace().getmShuffleAdResponse() != null);
        host.back();
        assertEquals(app.getString(R.string.app_exit_toast_tips), ShadowToast.getTextOfLatestToast());
        // The first back leaves the app running and records, as the string "true", that main was
        // started.
        assertEquals("true", PrefUtil.getMainStarted(app));
    }
}
