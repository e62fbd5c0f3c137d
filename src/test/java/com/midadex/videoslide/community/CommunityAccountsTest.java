/*
 * Drives the sign-up, login, logout, Google sign-in, password reset and password change screens
 * through the replacement server, checking the session, the toasts and the requests that reach the
 * server. Each test starts the app, taps and types by view id or visible label, and awaits
 * asynchronous server replies by polling a condition. The server is stopped after every test,
 * including tests that stopped it themselves mid-way.
 */
package com.midadex.videoslide.community;

import static com.midadex.videoslide.community.CommunityVideoTest.showFeaturedTab;
import static com.midadex.videoslide.community.CommunityVideoTest.text;
import static com.midadex.videoslide.community.support.Community.await;
import static com.midadex.videoslide.community.support.Community.login;
import static com.midadex.videoslide.community.support.Community.lastToast;
import static com.midadex.videoslide.community.support.Community.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.midadex.videoslide.R;
import com.midadex.videoslide.activity.VsCommunityLoginActivity;
import com.midadex.videoslide.activity.VsCommunityRegisterActivity;
import com.midadex.videoslide.activity.VsCommunityUserFindPassWordActivity;
import com.midadex.videoslide.activity.VsCommunityUserModifyPasswordActivity;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.main.MainActivity2;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class CommunityAccountsTest {

    @After
    public void tearDown() {
        // Also runs after tests that already stopped the server to simulate an outage.
        ReplacementServer.stop();
    }

    /** Sign up from the login screen, then log in with the e-mail and the password typed there. */
    @Test
    public void signsUpThenLogsInThroughTheServer() throws Exception {
        final AppHost host = startApp();
        // The contest page opens the login screen with a plain intent when nobody is signed in.
        host.start(VsCommunityLoginActivity.class, new Intent());
        // From the login screen this link opens the register screen.
        assertTrue(host.tap("vtn_next_text"));
        assertTrue(host.top() instanceof VsCommunityRegisterActivity);
        host.type("et_regiter_email", "carl@example.com");
        host.type("et_register_password", "carlpass1");
        assertTrue(host.tap("bt_register_submit"));
        // Registration is done when the app returns to the main activity; await keeps running the
        // looper until then.
        await(host, () -> host.top() instanceof MainActivity2);
        // The id and the nickname are the values the replacement server gave the new account.
        assertEquals(3, VscUserinfoSession.getUserID());
        assertEquals("carl", VscUserinfoSession.getUserNickName());
        assertEquals(1, ReplacementServer.received("/user/register.htm").size());

        // Signing out locally makes the next login start from nobody signed in.
        VscUserinfoSession.clearCurrentUserSession();
        host.start(VsCommunityLoginActivity.class, new Intent());
        host.type("et_username", "carl@example.com");
        host.type("et_password", "wrong");
        assertTrue(host.tap("bt_login_submit"));
        // The rejection comes from the server, so it is awaited; an id of 0 means no user is
        // signed in.
        await(host, () -> "wrong user name or password".equals(lastToast()));
        assertEquals(0, VscUserinfoSession.getUserID());

        // The same login screen stays open, so the right password can be retried at once.
        host.type("et_password", "carlpass1");
        assertTrue(host.tap("bt_login_submit"));
        await(host, () -> host.top() instanceof MainActivity2);
        assertEquals(3, VscUserinfoSession.getUserID());
    }

    /** The drawer names the logged-in user; after Settings > Log out a like asks for a login again. */
    @Test
    public void logsOutInTheSettingsAndALikeAsksForALoginAgain() throws Exception {
        final AppHost host = startApp();
        login(host, "ana@example.com", "secret1");
        // Opens the drawer by the toolbar button's label; idling lets the drawer finish opening
        // before its header is read.
        assertTrue(host.tap("Navigate up"));
        host.idle(1000);
        assertEquals("Ana", text(host, "tv_user_name"));
        assertTrue(host.tap("nav_settings"));
        assertTrue(host.tap("ln_setting_logout"));
        host.back();
        assertTrue(host.top() instanceof MainActivity2);
        assertTrue(host.tap("Navigate up"));
        host.idle(1000);
        // Signed out, the drawer has no user header row at all.
        assertEquals(null, host.find("rl_user"));

        showFeaturedTab(host);
        assertTrue(host.tap("Mountain walk"));
        assertTrue(host.tap("iv_like"));
        assertTrue(host.top() instanceof VsCommunityLoginActivity);
        // The like was refused before any request was sent.
        assertTrue(ReplacementServer.received("/video/videoOperation.htm").isEmpty());
    }

    /** The login form checks its fields before asking the server; Google sign-in on a device without a Google account fails. */
    @Test
    public void loginNeedsBothFieldsAndGoogleGivesNoAccount() throws Exception {
        final AppHost host = startApp();
        // With no accounts on the device, Google sign-in has nothing to pick.
        shadowOf(AccountManager.get(host.top())).removeAllAccounts();
        host.start(VsCommunityLoginActivity.class, new Intent());
        host.type("et_username", "ana@example.com");
        host.type("et_password", "");
        assertTrue(host.tap("bt_login_submit"));
        host.idle(100);
        // The empty field is caught on the device: no login request was sent.
        assertEquals("Please enter the e-mail address and the password", lastToast());
        assertTrue(ReplacementServer.received("/user/login.htm").isEmpty());

        assertTrue(host.tap("login_gl_btn"));
        host.idle(100);
        assertTrue(host.top() instanceof VsCommunityLoginActivity);
        assertEquals("Google sign-in failed", lastToast());
        assertEquals(0, VscUserinfoSession.getUserID());
    }

    /** With the server out of reach, logging in, signing up and asking for a new password each say so. */
    @Test
    public void theAccountScreensSayWhenTheServerIsOutOfReach() throws Exception {
        final AppHost host = startApp();
        ReplacementServer.stop();
        // Read from the activity's resources, so it matches whatever text the app shows for a
        // network failure.
        final String bad = host.top().getString(R.string.network_bad);
        host.start(VsCommunityLoginActivity.class, new Intent());
        host.type("et_username", "ana@example.com");
        host.type("et_password", "secret1");
        assertToastAfterTap(host, "bt_login_submit", bad);

        assertTrue(host.tap("vtn_next_text"));
        host.type("et_regiter_email", "dan@example.com");
        host.type("et_register_password", "danpass1");
        assertToastAfterTap(host, "bt_register_submit", bad);

        host.start(VsCommunityLoginActivity.class, new Intent());
        assertTrue(host.tap("tv_findPassword"));
        host.type("et_email", "ben@example.com");
        assertToastAfterTap(host, "bt_vsc_submit", bad);
        assertTrue(host.top() instanceof VsCommunityUserFindPassWordActivity);
    }

    // Counts the toasts before the tap and waits for a new one, because the same text may already
    // be the last toast; here three taps in a row each show it.
    private static void assertToastAfterTap(final AppHost host, String button, String toast) throws Exception {
        final int shown = ShadowToast.shownToastCount();
        assertTrue(host.tap(button));
        await(host, () -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, lastToast());
    }

    /** A forgotten password is mailed anew; a signed-in user changes the password. */
    @Test
    public void resetsAndChangesThePassword() throws Exception {
        final AppHost host = startApp();
        host.start(VsCommunityLoginActivity.class, new Intent());
        assertTrue(host.tap("tv_findPassword"));
        assertTrue(host.top() instanceof VsCommunityUserFindPassWordActivity);
        host.type("et_email", "nobody@example.com");
        assertTrue(host.tap("bt_vsc_submit"));
        // An unknown address gets its own message, and the form can then be resent with a known
        // one.
        await(host, () -> "no account with this e-mail address".equals(lastToast()));
        host.type("et_email", "ben@example.com");
        assertTrue(host.tap("bt_vsc_submit"));
        await(host, () -> "An e-mail with a new password is on its way".equals(lastToast()));
        // Back on the login screen for the login below.
        host.back();

        host.type("et_username", "ana@example.com");
        host.type("et_password", "secret1");
        host.tap("bt_login_submit");
        await(host, () -> host.top() instanceof MainActivity2);

        host.start(VsCommunityUserModifyPasswordActivity.class, new Intent());
        host.type("et_old_password", "secret1");
        host.type("et_new_password", "secret7");
        host.type("et_checkNew_password", "secret8");
        assertTrue(host.tap("vtn_next"));
        // Checked without await: the mismatch is found before any request is made.
        assertEquals("The two new passwords differ", lastToast());
        host.type("et_checkNew_password", "secret7");
        assertTrue(host.tap("vtn_next"));
        // A changed password ends the session, and the app returns to the login screen.
        await(host, () -> host.top() instanceof VsCommunityLoginActivity);
        assertEquals("Password changed, please log in again", lastToast());
        host.type("et_username", "ana@example.com");
        host.type("et_password", "secret7");
        host.tap("bt_login_submit");
        await(host, () -> host.top() instanceof MainActivity2);
        // Logging in with the new password brings back Ana's id.
        assertEquals(1, VscUserinfoSession.getUserID());
    }
}
