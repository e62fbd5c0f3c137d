/*
 * Receives the batch result from the exit page's NativeAdsManager and writes the outcome straight
 * into the page's package-visible fields. On success it records the unique ad count, takes one ad,
 * attaches a click listener and creates an ad-type Material. On failure it clears material so no
 * ad row is built.
 */
package com.midadex.videoslide.ads;

import app.main.MainActivity2;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayList;

class ExitPageAdsManagerListener implements NativeAdsManager.Listener {

    final FaceBookNativeAdForExitPage page;

    ExitPageAdsManagerListener(FaceBookNativeAdForExitPage page) {
        this.page = page;

    }

    @Override
    public void onAdsLoaded() {
        LogUtil.info("FaceBookNativeAdForExitPage", "Native ads manager load success");
        page.nativeAds = new ArrayList<>();
        page.ad_number = page.listNativeAdsManager.getUniqueNativeAdCount();
        page.ad = page.listNativeAdsManager.nextNativeAd();
        page.ad.setAdListener(new ExitPageAdListener(this));
        page.material = new Material();
        page.material.setAdType(1);
        FacebookAdDoubleClickAd.getInstace().initDoubleAd(MainActivity2.instance);
    }

    @Override
    public void onAdError(AdError adError) {
        page.material = null;
        LogUtil.info("FaceBookNativeAdForExitPage", "Native ads manager failed to load");
    }
}
