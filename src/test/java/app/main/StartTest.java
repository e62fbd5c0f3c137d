/*
 * Drives the app's launch path in Robolectric through AppHost, with ReplacementServer started
 * before each test and stopped after it. startHome launches MainActivity2, passes the first-start
 * guide and a changelog dialog when they show up, and returns the home activity left on top. The
 * tests then read that activity's views, the text of AppHost.screen() and the intents collected in
 * host.outside. A test that needs a state other than a normal start sets it up before launching,
 * such as the zh-rCN qualifier or removed external storage. The last test works on the
 * notification manager alone, without launching anything.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.FuncGuideActivity;
import com.midadex.videoslide.media.LoginRewardsNotifier;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class StartTest {

    @Before
    public void startServer() throws Exception {
        ReplacementServer.start();
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    // Set only by startHome when the guide screen is on top; JUnit makes a new instance for each
    // test, so it starts false in every test.
    private boolean firstStartGuide;

    /** launches from the launcher; the guide of the first start is passed with its button */
    private MainActivity2 startHome(AppHost host) {
        host.launch(MainActivity2.class);
        // One second of idle time lets the launch run before the top screen is checked.
        host.idle(1000);
        // On a first start the guide is on top instead of home, and tapping its start button must
        // bring MainActivity2 forward.
        if (host.top() instanceof FuncGuideActivity) {
            firstStartGuide = true;
            assertTrue(host.tap("bt_func_guide_start"));
        }
        assertTrue(host.top() instanceof MainActivity2);
        String screen = host.screen();
        // AppHost.screen() marks an open dialog with "(dialog)", and the only dialog accepted here
        // is the changelog, which OK dismisses.
        if (screen.contains("(dialog)")) {
            // the first start lists what is new in this version
            assertTrue(screen, screen.contains("Changelog"));
            assertTrue(host.tap("bt_dialog_ok"));
        }
        // Read again after the taps, since the guide and dialog steps change what is on top.
        return (MainActivity2) host.top();
    }

    @Test
    public void launcherOpensHomeWithItsTabsAndGrid() {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest must resolve exactly one launcher entry in the app's package, and it must
        // be MainActivity2, so launching that class matches a tap on the launcher icon.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        assertEquals(MainActivity2.class.getName(), found.get(0).activityInfo.name);

        AppHost host = new AppHost();
        MainActivity2 home = startHome(host);
        // This launch is expected to be a first start, so the guide must have been passed.
        assertTrue(firstStartGuide);
        assertTrue(!home.isFinishing());
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        // Three pages with the first one selected; the zh-rCN test expects one page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.home_gridlayout);
        assertEquals(6, grid.getChildCount());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Home"));
        assertTrue(screen, screen.contains("Make video"));
        assertTrue(screen, screen.contains("My studio"));
    }

    @Test
    public void proItemOffersThePurchaseOnTheStorePage() {
        AppHost host = new AppHost();
        startHome(host);
        // The help action item opens a dialog offering the Pro version, and its OK must leave
        // exactly one intent in host.outside.
        assertTrue(host.tap("action_item_help"));
        String screen = host.screen();
        assertTrue(screen, screen.contains("(dialog)") && screen.contains("Pro version"));
        assertTrue(host.tap("bt_dialog_ok"));
        assertEquals(1, host.outside.size());
        Intent store = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The link is proVersionUrl followed by a referrer parameter starting with utm_source, so
        // only that prefix is compared.
        assertTrue(store.getDataString(), store.getDataString().startsWith(VideoEditorApplication.proVersionUrl + "&referrer=utm_source"));
    }

    @Test
    public void laterStartsGoStraightHome() {
        // The first host passes the guide and the changelog, so the second host, launched in the
        // same test, must land on home with no dialog; this shows the first-start state outlives
        // the first launch.
        startHome(new AppHost());
        AppHost host = new AppHost();
        host.launch(MainActivity2.class);
        host.idle(1000);
        assertTrue(host.top() instanceof MainActivity2);
        String screen = host.screen();
        assertTrue(screen, !screen.contains("(dialog)") && screen.contains("Make video"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseHomeHasOnlyTheHomePageAndNoToolbar() {
        MainActivity2 home = startHome(new AppHost());
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.app_bar_layout).getVisibility());
    }

    @Test
    public void startWithoutMountedStorageIsRefused() {
        AppHost host = new AppHost();
        // External storage is reported removed before the launch, so MainActivity2 is expected to
        // finish itself and toast error_sd.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host.launch(MainActivity2.class);
        // Read from the static field right after launch and before idling, so the reference is the
        // activity this launch created.
        Activity home = MainActivity2.instance;
        host.idle(1000);
        assertTrue(home.isFinishing());
        assertEquals(home.getString(R.string.error_sd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginRewardsNoticeOpensTheHomeScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Posting the login-rewards notice must leave exactly one notification, whose content
        // intent targets MainActivity2 with the continuous_login_rewards_push action;
        // resolveActivity checks that the manifest can route it.
        new LoginRewardsNotifier(context).showLoginRewards(2, false);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity2.class.getName(), open.getComponent().getClassName());
        assertEquals("continuous_login_rewards_push", open.getAction());
        assertNotNull(context.getPackageManager().resolveActivity(open, 0));
    }
}
