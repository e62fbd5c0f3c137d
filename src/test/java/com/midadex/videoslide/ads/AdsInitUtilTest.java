/*
 * Launches the home screen against ReplacementServer and checks the ad start: the single shuffle
 * request the app sends, the ad channels saved from the answer, how each placement falls back on
 * no fill, and the icon fetched for the home page. Much of this state is static or kept once per
 * process. Before each test, startServer therefore resets the ad singletons' first-run flags and
 * uses reflection to null the material store loaders' fields typed as their own class. stopServer
 * resets adsRemoved, and lastRequest requires exactly one shuffle request and parses its body as
 * JSON.
 */
package com.midadex.videoslide.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import app.main.MainActivity2;

/** The ad start of the home screen against the replacement server; every ad network has no fill. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class AdsInitUtilTest {
    // Path of the shuffle request; ReplacementServer.received returns what was posted to it.
    private static final String ACTION = "/shuffleClient/getShuffleInfo.htm";
    // The base address returned by start, used to build an icon URL that points back at the
    // server.
    private String base;

    @Before
    public void startServer() throws Exception {
        base = ReplacementServer.start();
        // once-per-process state of the app, left by any earlier start in this test process
        AdsInitUtil.is_ads_init = false;
        AdTrafficControl.getInstace().setFristOpenApp(true);
        BaiDuIncentiveAds.getInstance().isFirstInit = 0;
        FacebookAdExitHome.getInstance().isFirstInit = 0;
        // the material store's loaders fall back once a process: new ones for this test
        for (Class<?> c : new Class<?>[]{FaceBookNativeAdForMaterialStore.class, MobVistaAdForMaterialStore.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                // Field.set with a null target works only on static fields, so each field of the
                // class's own type must be static; nulling it drops the instance an earlier test
                // left.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void stopServer() {
        VideoEditorApplication.adsRemoved = false;
        ReplacementServer.stop();
    }

    private static JsonObject lastRequest() {
        List<String> got = ReplacementServer.received(ACTION);
        // Exactly one request must have arrived, so a second shuffle call in one launch fails the
        // test.
        assertEquals(1, got.size());
        return JsonParser.parseString(got.get(0)).getAsJsonObject();
    }

    @Test
    public void homeStartSavesChannelsStartsEachPlacementAndFetchesIcons() throws Exception {
        // the exit, sticker-select and incentive placements get the server's own pick: the first
        // channel that the app's request lists as supported there
        String[][] channels = {{"channel_name", "FACEBOOK"}, {"editorchoose_channel_name", "FACEBOOK"},
                {"material_store_channel_name", "MOBVISTA"}, {"banner_channel_name", "PINGSTART"},
                {"share_channel_name", "MOBVISTA"}};
        // Each channel key goes into the server's ad config answer as a JSON string.
        for (String[] c : channels) {
            ReplacementServer.setAdConfig(c[0], new JsonPrimitive(c[1]));
        }
        JsonObject item = new JsonObject();
        item.addProperty("page", "MAIN");
        item.addProperty("icon_id", "7");
        // The icon URL points at the server, so its fetch shows up in received("/res/icon.png").
        item.addProperty("icon_name", base + "res/icon.png");
        JsonArray items = new JsonArray();
        items.add(item);
        ReplacementServer.setAdConfig("items", items);
        Context context = RuntimeEnvironment.getApplication();

        AppHost host = new AppHost();
        host.launch(MainActivity2.class);
        String iconKey = "xvideoshoweditor_maindefulticon";
        // Polls up to 100 times, 50 ms apart, until an icon path is saved under iconKey, then
        // idles 6000 more so that the placements' loads and fallbacks finish.
        for (int i = 0; i < 100 && VsCommunityKeySharedPreferences.get(context, iconKey).isEmpty(); i++) {
            Thread.sleep(50);
            host.idle(100);
        }
        host.idle(6000);

        JsonObject request = lastRequest();
        // A first open reports isFirstOpenApp 1, and with ads on isNotShuffle is 0.
        assertEquals(1, request.get("isFirstOpenApp").getAsInt());
        assertEquals(0, request.get("isNotShuffle").getAsInt());
        // the channels as the server named them
        assertEquals("FACEBOOK", UserPrefs.getShuffleChannel(context));
        assertEquals("FACEBOOK", UserPrefs.getEditorChooseChannel(context));
        assertEquals("FACEBOOK", MainActivity2.shareTarget);
        assertEquals("PINGSTART", UserPrefs.getAppBannerChannel(context));
        assertEquals("PINGSTART", UserPrefs.getStickerSelectChannel(context));
        assertEquals("MOBVISTA", UserPrefs.getShareChannel(context));
        // each started placement loaded, had no fill and fell back as far as its chain goes
        assertEquals("PINGSTART", UserPrefs.getExitPageChannel(context));
        assertEquals("PINGSTART", UserPrefs.getMaterialStoreChannel(context));
        assertEquals("PINGSTART", UserPrefs.getIncentiveChannelName(context));
        // the home page's shuffle icon, fetched and kept
        assertEquals(1, ReplacementServer.received("/res/icon.png").size());
        String icon = VsCommunityKeySharedPreferences.get(context, iconKey);
        // The icon is saved to a non-empty file whose name ends in MAIN.jpg, after the item's
        // page.
        assertTrue(icon, icon.endsWith("MAIN.jpg") && new File(icon).length() > 0);
    }

    @Test
    public void withAdsRemovedHomeStartOnlyReportsTheFirstOpen() {
        VideoEditorApplication.adsRemoved = true;
        ReplacementServer.setAdConfig("exitapp_channel_name", new JsonPrimitive("FACEBOOK"));
        Context context = RuntimeEnvironment.getApplication();
        // Read before launch, so the test can show the answer leaves the exit channel unchanged
        // although the config names FACEBOOK.
        String exitChannel = UserPrefs.getExitPageChannel(context);

        AppHost host = new AppHost();
        host.launch(MainActivity2.class);
        // Polls without sleeping, up to 100 idles, until the shuffle request has arrived.
        for (int i = 0; i < 100 && ReplacementServer.received(ACTION).isEmpty(); i++) {
            host.idle(100);
        }
        host.idle(6000);

        JsonObject request = lastRequest();
        assertEquals(1, request.get("isFirstOpenApp").getAsInt());
        // With ads removed the request sets isNotShuffle to 1.
        assertEquals(1, request.get("isNotShuffle").getAsInt());
        // the answer starts no ad
        assertEquals(exitChannel, UserPrefs.getExitPageChannel(context));
        // The shuffle first-run flag is still cleared, even though no ad starts.
        assertEquals(Boolean.FALSE, UserPrefs.isShuffleFirstRun(context));
    }
}
