/*
 * Checks that when no ad network has an ad for the share placement, the stored share channel ends
 * at "PINGSTART" and showing on that channel reports false. The main looper is drained between
 * starting the load and reading the channel, so the fallbacks have run by then.
 */
package com.midadex.videoslide.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.midadex.videoslide.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The share-result placement when no network has an ad to give. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class ShareAdsTest {

    @Test
    public void noFillFallsBackFromMobVistaToFacebookToPingStart() {
        Context context = RuntimeEnvironment.getApplication();
        // Start from the first network of the chain, so the assertions below can only pass after
        // the fallbacks.
        UserPrefs.setShareChannel(context, "MOBVISTA");

        MobVistaNativeAdForShare.getInstace().initNativeAd(context, AdTrafficControl.getInstace().getPlacementIdVersion());
        // Runs the tasks queued on the main looper, where the no-fill results are handled; without
        // it the channel could still read "MOBVISTA".
        ShadowLooper.idleMainLooper();

        assertEquals("PINGSTART", UserPrefs.getShareChannel(context));
        // False means that no ad was shown on the last channel either.
        assertFalse(ShareAdsHelper.show(UserPrefs.getShareChannel(context)));
    }
}
