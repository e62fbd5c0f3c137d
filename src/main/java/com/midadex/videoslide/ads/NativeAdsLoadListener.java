/*
 * Takes the result of a NativeAdsManager load for FaceBookNativeAdForThemeList and writes it into
 * that object's fields. On success it fills a new ad list and sets a Material of ad type 1; on
 * failure it clears the material.
 */
package com.midadex.videoslide.ads;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayList;

class NativeAdsLoadListener implements NativeAdsManager.Listener {
    final FaceBookNativeAdForThemeList owner;

    NativeAdsLoadListener(FaceBookNativeAdForThemeList faceBookNativeAdForThemeList) {
        this.owner = faceBookNativeAdForThemeList;
    }

    @Override
    public void onAdsLoaded() {
        LogUtil.info("FaceBookNativeAdForThemeList", "Native ads manager load success");
        System.out.print("VideoEditor get facebook ads sucess theme");
        // A fresh list on each success, so ads from an earlier load are dropped.
        this.owner.nativeAds = new ArrayList<>();
        this.owner.ad_number = this.owner.adsManager.getUniqueNativeAdCount();
        int i = this.owner.ad_number;
        LogUtil.info("FaceBookNativeAdForThemeList", "ad_number为"+ this.owner.ad_number);
        // Takes one ad per unique count, so a count of 2 makes two nextNativeAd calls. An
        // exception skips that ad, but the loop still counts down, so the list can end up shorter
        // than ad_number.
        while (i > 0) {
            try {
                this.owner.nativeAds.add(this.owner.adsManager.nextNativeAd());
            } catch (Exception e) {
                e.printStackTrace();
            }
            i--;
        }
        this.owner.material = new Material();
        this.owner.material.setAdType(1);
    }

    @Override
    public void onAdError(AdError adError) {
        // Only material is cleared; the ad list and count keep whatever an earlier success left in
        // them.
        this.owner.material = null;
        System.out.print("VideoEditor get facebook ads error theme");
        LogUtil.info("FaceBookNativeAdForThemeList", "Native ads manager failed to load");
    }
}
