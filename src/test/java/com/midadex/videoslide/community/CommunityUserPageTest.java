/*
 * Opens the signed-in user's own page from the drawer and checks its profile, videos, detail link,
 * nickname edit, avatar upload from the gallery with cropping, and the camera's permission step.
 * The gallery pick is simulated by delivering a result to the edit screen for its chooser intent.
 * The uploaded icon shows up in the app's key preferences.
 */
package com.midadex.videoslide.community;

import static com.midadex.videoslide.community.support.Community.await;
import static com.midadex.videoslide.community.support.Community.lastToast;
import static com.midadex.videoslide.community.support.Community.login;
import static com.midadex.videoslide.community.support.Community.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.midadex.videoslide.activity.VSVideoDetailActivity;
import com.midadex.videoslide.activity.VsCommunityUserPageModifyActivity;
import com.midadex.videoslide.activity.VsCommunityUserpageActivity;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;
import com.midadex.videoslide.ucrop.UCropActivity;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import app.main.MainActivity2;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class CommunityUserPageTest {

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    /** The drawer header opens the own page (profile and videos); the profile is edited there. */
    @Test
    public void showsTheOwnPageAndEditsNicknameAndAvatar() throws Exception {
        final AppHost host = startApp();
        login(host, "ben@example.com", "secret2");
        assertTrue(host.tap("Navigate up"));
        // Lets the drawer open before its header row is tapped.
        host.idle(1000);
        assertTrue(host.tap("rl_user"));
        assertTrue(host.top() instanceof VsCommunityUserpageActivity);
        // find is checked before the cast so that the condition stays false, rather than throwing,
        // while the page is still loading.
        await(host, () -> host.find("tv_nick_name") != null
                && "Ben".equals(((TextView) host.find("tv_nick_name")).getText().toString())
                && host.screen().contains("My cat"));
        ListView list = (ListView) host.find("listview");
        assertTrue(host.screen().contains("Mountain walk"));
        assertTrue(host.screen().contains("My cat"));

        // A video opens its detail page.
        list.performItemClick(null, 1, 0);
        host.settle();
        assertTrue(host.top() instanceof VSVideoDetailActivity);
        // Finishing the detail page returns to the own page for the edits below.
        host.top().finish();
        host.settle();

        assertTrue(host.tap("iv_userphoto_userpage"));
        assertTrue(host.top() instanceof VsCommunityUserPageModifyActivity);
        // "Bee" has 3 characters, one below the minimum; "Benny" has 5 and is accepted.
        host.type("et_userinfoNiname", "Bee");
        host.tap("vtn_next");
        assertEquals("The nickname has 4 to 16 characters", lastToast());
        host.type("et_userinfoNiname", "Benny");
        host.tap("vtn_next");
        await(host, () -> host.top() instanceof VsCommunityUserpageActivity);
        assertEquals("Benny", ((TextView) host.find("tv_nick_name")).getText().toString());

        // The avatar: a picture from the gallery, cropped square, uploaded.
        host.tap("iv_userphoto_userpage");
        // Kept because the picked picture is delivered to this screen and the preference below is
        // read through it.
        final Activity modify = host.top();
        assertTrue(host.tap("iv_userinfoModify_icon"));
        assertTrue(host.tap("rb_0"));
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 300×200 picture, so the crop has something to make square.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file URI back as the result of the chooser intent this screen started, as if
        // the user had picked it.
        shadowOf(modify).receiveResult(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT), ""), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        host.settle();
        assertTrue(host.screen(), host.top() instanceof UCropActivity);
        assertTrue(host.tap("OK"));
        // Waits until the stored icon name points at the uploaded path, then checks that exactly
        // one upload request was sent.
        await(host, () -> VsCommunityKeySharedPreferences.get(modify, "xvideoshoweditor_userIconName").contains("/user/icon/2.png"));
        assertEquals(1, ReplacementServer.received("/user/uploadIcon.htm").size());

        // The camera asks for its permission first, and says so once it is allowed.
        assertTrue(host.tap("iv_userinfoModify_icon"));
        assertTrue(host.tap("rb_1"));
        // Allowing the permission only shows this toast; no photo is taken on this tap.
        assertEquals("Camera allowed, tap again to take a photo", lastToast());
    }
}
