/*
 * Per-ad callbacks for FaceBookNativeAdForStickerList. A click logs and sends the
 * CLICK_FACEBOOK_NATIVEAD_IN_MYVIDEO Umeng event with the outer object's mContext, and load and
 * error callbacks only log.
 */
package com.midadex.videoslide.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.tool.LogUtil;

class FaceBookNativeAdForStickerListAdListener implements AdListener {
    final FaceBookNativeAdForStickerList outer;

    FaceBookNativeAdForStickerListAdListener(FaceBookNativeAdForStickerList list) {
        this.outer = list;
    }

    public void onAdClicked(Ad ad) {
        LogUtil.log("FaceBookNativeAdForStickerList", "Ad Clicked");
        MobclickAgent.onEvent(this.outer.mContext, "CLICK_FACEBOOK_NATIVEAD_IN_MYVIDEO");
    }

    public void onAdLoaded(Ad ad) {
        LogUtil.log("FaceBookNativeAdForStickerList", "Ad onAdLoaded");
    }

    public void onError(Ad ad, AdError error) {
        LogUtil.log("FaceBookNativeAdForStickerList", "Ad failed to load");
    }
}
