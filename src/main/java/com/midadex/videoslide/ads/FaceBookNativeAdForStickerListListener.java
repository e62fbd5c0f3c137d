/*
 * Batch-load callbacks for FaceBookNativeAdForStickerList that write into its package-private
 * fields: success rebuilds nativeAds and sets material, and failure sets material to null.
 */
package com.midadex.videoslide.ads;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayList;

class FaceBookNativeAdForStickerListListener implements NativeAdsManager.Listener {
    final FaceBookNativeAdForStickerList outer;

    FaceBookNativeAdForStickerListListener(FaceBookNativeAdForStickerList list) {
        this.outer = list;
    }

    public void onAdError(AdError error) {
        this.outer.material = null;
        LogUtil.log("FaceBookNativeAdForStickerList", "Native ads manager failed to load");
    }

    public void onAdsLoaded() {
        LogUtil.log("FaceBookNativeAdForStickerList", "Native ads manager load success");
        this.outer.nativeAds = new ArrayList<>();
        // Uses outer.listNativeAdsManager, which must be the manager that fired this callback.
        this.outer.ad_number = this.outer.listNativeAdsManager.getUniqueNativeAdCount();
        int i = this.outer.ad_number;
        LogUtil.log("FaceBookNativeAdForStickerList", "ad_number为" + this.outer.ad_number);
        // Takes as many ads as the manager reports unique, counting down. A fetch that throws is
        // skipped, so the list may be shorter than ad_number.
        for (; i > 0; i--) {
            try {
                this.outer.nativeAds.add(this.outer.listNativeAdsManager.nextNativeAd());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set on every successful load, even one that produced no ads.
        this.outer.material = new Material();
        this.outer.material.setAdType(1);
    }
}
