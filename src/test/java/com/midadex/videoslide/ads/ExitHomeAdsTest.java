/*
 * Starts the MobVista exit-home ad under a plain Application, so none of the app's own start-up
 * runs. It then idles the main looper so that the queued no-fill callbacks run. Afterwards the
 * saved exit channel has moved from MOBVISTA to PINGSTART, and none of the three exit-home
 * singletons reports loaded.
 */
package com.midadex.videoslide.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.midadex.videoslide.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Exit-home ads when no network has an ad to give. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExitHomeAdsTest {

    @Test
    public void noFillFallsBackFromMobVistaToFacebookToPingStart() {
        Context context = RuntimeEnvironment.getApplication();
        // The chain starts from the channel saved here.
        UserPrefs.setExitPageChannel(context, "MOBVISTA");

        MobVistaNativeAdExitHome.getInstace().initNativeAd(context);
        // One idle runs everything queued on the main looper, including fallbacks that the
        // callbacks post while it runs.
        ShadowLooper.idleMainLooper();

        assertEquals("PINGSTART", UserPrefs.getExitPageChannel(context));
        assertFalse(MobVistaNativeAdExitHome.getInstace().isLoaded());
        assertFalse(FacebookAdExitHome.getInstance().isLoaded());
        assertFalse(PingStartUtilAdExitHome.getInstace().isLoaded());
    }
}
