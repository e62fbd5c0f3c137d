/*
 * Checks, under Robolectric and against the replacement server, that the community web screen
 * loads a contest's video list and follows the page's JavaScript bridge calls. The test starts the
 * app through Community.startApp and sets the static VSCommunityConfig fields that the screen
 * reads. It then opens VsCommunityWebViewLoading and fetches over HTTP each address the WebView
 * was last told to load, so the server's HTML can be checked. The bridge object is taken from the
 * shadow WebView and its methods are called directly, with the app idled so the load each call
 * asks for takes place.
 */
package com.midadex.videoslide.community;

import static com.midadex.videoslide.community.support.Community.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.midadex.videoslide.activity.VsCommunityWebViewLoading;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;
import com.obsavel.VsCommunity.Api.VSCommunityConfig;
import com.obsavel.VsCommunity.Api.VSCommunityJavaScript;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class CommunityWebPagesTest {

    @After
    public void tearDown() {
        // The server is stopped after every test, even a failed one, so that the next startApp
        // begins with a fresh one.
        ReplacementServer.stop();
    }

    // Reads the whole response body as UTF-8, and try-with-resources closes the stream even if
    // reading fails.
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A contest's video list page; its link asks the app, through the bridge, for the video's page. */
    @Test
    public void videoListPageOpensTheVideoPageThroughTheBridge() throws Exception {
        final AppHost host = startApp();
        // What a caller sets before it opens the community page.
        VSCommunityConfig.currentWebViewLoadingType = VSCommunityConfig.LoadingType.LoadingType_VideoList;
        // Tag 1 must show up as tagId=1 in the address the WebView loads below.
        VSCommunityConfig.tagId = 1;
        VSCommunityConfig.videoListTitle = "Summer trip";
        host.start(VsCommunityWebViewLoading.class, new Intent());
        assertEquals("Summer trip", ((android.widget.TextView) host.find("tv_vsc_title_context")).getText().toString());
        WebView web = (WebView) host.find("VsCommunityWebView");
        String list = shadowOf(web).getLastLoadedUrl();
        // The trailing & pins the id to exactly 1, so an address with tagId=10 would not pass.
        assertTrue(list, list.contains("/web/videoList.htm?tagId=1&"));
        String page = fetch(list);
        // Tag 1's list links video 1001 through the bridge, and tag 2's video must be absent, as
        // the next line checks.
        assertTrue(page, page.contains("VideoShowByAndroid.getVideoID(1001)") && page.contains("Beach day"));
        assertTrue(!page.contains("My cat"));

        VSCommunityJavaScript bridge = (VSCommunityJavaScript) shadowOf(web).getJavascriptInterface("VideoShowByAndroid");
        // The bridge is called as the page's link would call it, and the load it asks for runs
        // only once the app is idled.
        bridge.getVideoID(1001);
        host.idle(10);
        String detail = shadowOf(web).getLastLoadedUrl();
        assertTrue(detail, detail.contains("/web/videoDetail.htm?videoId=1001&"));
        assertTrue(fetch(detail).contains("Waves and sand"));

        // the page's tag choice lists another contest's videos
        bridge.reLoadVideoListWebViewPage(2);
        // Idling lets the reload happen, and tag 2's list then holds the video that tag 1's list
        // left out.
        host.idle(10);
        String other = shadowOf(web).getLastLoadedUrl();
        assertTrue(other, other.contains("/web/videoList.htm?tagId=2&"));
        assertTrue(fetch(other).contains("My cat"));
    }
}
