/*
 * Turns interstitial ad events into the static load and display state kept in InterstitialAdUtil;
 * a load in load-and-show mode displays at once, while a close or failed load returns to idle so a
 * new load may start.
 */
package com.midadex.videoslide.ads;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
    final InterstitialAdUtil adUtil;

    InterstitialAdListener(InterstitialAdUtil util) {
        adUtil = util;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (adUtil.loadMode == InterstitialAdUtil.MODE_LOAD_AND_SHOW) {
            adUtil.displayInterstitial();
        }
        adUtil.setLoadState(InterstitialAdUtil.STATE_LOAD_SUCCESSFUL);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        adUtil.setDisplayState(false);
        adUtil.setLoadState(InterstitialAdUtil.STATE_LOAD_IDLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        adUtil.setDisplayState(false);
        adUtil.setLoadState(InterstitialAdUtil.STATE_LOAD_IDLE);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        adUtil.setDisplayState(true);
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        // Once the user leaves the app through the ad, closeAd no longer sends a back key.
        adUtil.permitAutoCloseAd = false;
    }
}
