/*
 * Drives the featured-video list fragment inside a bare FragmentActivity, against the replacement
 * server, under Robolectric. showPage adds the fragment, marks it visible and then waits until the
 * list adapter has rows. The local await sleeps and runs the main looper in turn, because server
 * replies arrive on other threads. The first test follows a like from signed out, through the
 * sign-in page's token link, to signed in, then checks a repeated like and the share chooser. The
 * second test counts the server's first-page requests to see that a refresh keeps the shown rows
 * until the new page arrives.
 */
package com.midadex.videoslide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.activity.InsLoginActivity;
import com.midadex.videoslide.activity.RecommendLikeManager;
import com.midadex.videoslide.model.RecommendVideo;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.ConfigServer;

import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** The featured-video page as a pager shows it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RecommendVideosFragmentTest {

    @After
    public void stopServer() {
        // Stopping the server after each test lets the next test's start begin with a fresh one.
        ReplacementServer.stop();
    }

    /**
     * Polls up to 100 times, 50 ms apart, which is about 5 s, and the final assert fails the test
     * if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecommendVideosFragment showPage(FragmentActivity activity) throws InterruptedException {
        RecommendVideosFragment page = new RecommendVideosFragment();
        page.setRequestType(ConfigServer.REQUEST_TYPE_RECOMMENT);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The page is marked visible as a pager marks its current page, and the wait below then
        // expects rows in the adapter.
        page.setUserVisibleHint(true);
        SuperListview list = page.getView().findViewById(R.id.recommendvideo_listview);
        await(() -> list.getList().getAdapter() != null && list.getList().getAdapter().getCount() > 0);
        return page;
    }

    @Test
    public void featuredVideosLoadAndAreLikedAfterSignIn() throws Exception {
        ReplacementServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecommendVideosFragment page = showPage(activity);
        SuperListview list = page.getView().findViewById(R.id.recommendvideo_listview);
        ListAdapter adapter = list.getList().getAdapter();
        View row = adapter.getView(0, null, list.getList());
        String user = ((TextView) row.findViewById(R.id.username)).getText().toString();
        assertTrue(user.length() > 0);
        TextView likes = row.findViewById(R.id.tx_video_like);
        String before = likes.getText().toString();
        // the most liked video first, with the server's count
        assertEquals("7 likes", before);

        // not signed in: the like opens the sign-in page on the token address
        row.findViewById(R.id.bt_video_like_layout).performClick();
        // With no token stored, the click starts the sign-in screen instead of sending the like.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ConfigServer.getHostUrl() + ConfigServer.TOKER_URL, login.getStringExtra("url"));

        // the sign-in page's "Allow" link hands back the token, which is kept for later starts
        InsLoginActivity signIn = Robolectric.buildActivity(InsLoginActivity.class, login).setup().get();
        WebView web = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(login.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        String html;
        try (Scanner in = new Scanner(new URL(login.getStringExtra("url")).openStream(), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        // The greedy leading .* makes the capture the last href in the page, so a page whose last
        // link is href="/a" gives "/a".
        String allow = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // The link is handed to the WebView client as a navigation; the client claims it, keeps
        // the token and finishes the screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ConfigServer.getHostUrl() + allow));
        assertTrue(signIn.isFinishing());
        String token = ConfigServer.token;
        assertTrue(token.length() > 0);
        // The field is cleared and then reloaded, which shows that loadToken reads back the saved
        // value and not the one still in memory.
        ConfigServer.token = "";
        InsLoginActivity.loadToken(activity);
        assertEquals(token, ConfigServer.token);

        // signed in: the like is sent, shown and remembered; a second like is refused
        row.findViewById(R.id.bt_video_like_layout).performClick();
        await(() -> !likes.getText().toString().equals(before));
        // Strips every non-digit, so "7 likes" gives 7 and the text must then read "8 likes".
        int count = Integer.parseInt(before.replaceAll("\\D", ""));
        assertEquals((count + 1) + " likes", likes.getText().toString());
        assertEquals(activity.getString(R.string.recomment_video_like_successful), ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.bt_video_like_layout).performClick();
        // Only the main looper is idled here, with no wait on the server, before the refusal toast
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.recomment_video_has_liked), ShadowToast.getTextOfLatestToast());
        // the like is kept on the device for the next time the list is shown
        RecommendVideo video = (RecommendVideo) adapter.getItem(0);
        // A stored state of 1 for this video and user means the like is kept on the device.
        assertEquals(1, new RecommendLikeManager(activity).getLikeState(video.video.getVideoUrl(),
                video.user.getUserId(), video.user.getUserName()));

        // share sends the video's link through the chooser
        row.findViewById(R.id.bt_video_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));
    }

    @Test
    public void aRefreshKeepsTheRowsUntilTheFirstPageIsBack() throws Exception {
        ReplacementServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecommendVideosFragment page = showPage(activity);
        SuperListview list = page.getView().findViewById(R.id.recommendvideo_listview);
        ListAdapter shown = list.getList().getAdapter();
        int rows = shown.getCount();
        // a refresh waits while a later page is on its way; the one taken keeps the rows shown
        long asked = firstPageRequests();
        for (int i = 0; i < 100 && firstPageRequests() == asked; i++) {
            page.onRefresh();
            // Each refresh made while a request is pending leaves the shown row count unchanged.
            assertEquals(rows, list.getList().getAdapter().getCount());
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A different adapter instance means the first page came back, and it then holds the same
        // number of rows.
        await(() -> list.getList().getAdapter() != shown);
        assertEquals(rows, list.getList().getAdapter().getCount());
    }

    /**
     * Keeps the recorded bodies sent to the featured-list endpoint that ask for page 1; the text
     * must contain "page":1 exactly, with no space.
     */
    private static long firstPageRequests() {
        return ReplacementServer.received("/video/getFeaturedVideoList.htm").stream()
                .filter(body -> body.contains("\"page\":1")).count();
    }
}
