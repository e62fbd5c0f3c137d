// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the SDK is not rebuilt; nothing
// loads an ad here, so no event is ever delivered.
package com.google.android.gms.ads;

/**
 * Events of one ad; subclasses override the ones they need.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
