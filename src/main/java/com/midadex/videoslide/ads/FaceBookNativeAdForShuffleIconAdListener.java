/*
 * Per-ad callbacks for FaceBookNativeAdForShuffleIcon. A click logs and sends the
 * CLICK_FACEBOOK_NATIVEAD_IN_SHUFFLE Umeng event with the outer object's mContext; load and error
 * callbacks only log.
 */
package com.midadex.videoslide.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.tool.LogUtil;

class FaceBookNativeAdForShuffleIconAdListener implements AdListener {
    final FaceBookNativeAdForShuffleIcon outer;

    FaceBookNativeAdForShuffleIconAdListener(FaceBookNativeAdForShuffleIcon icon) {
        this.outer = icon;
    }

    public void onAdClicked(Ad ad) {
        LogUtil.log("FaceBookNativeAdForShuffleIcon", "Ad Clicked");
        MobclickAgent.onEvent(this.outer.mContext, "CLICK_FACEBOOK_NATIVEAD_IN_SHUFFLE");
    }

    public void onAdLoaded(Ad ad) {
        LogUtil.log("FaceBookNativeAdForShuffleIcon", "Ad onAdLoaded");
    }

    public void onError(Ad ad, AdError error) {
        LogUtil.log("FaceBookNativeAdForShuffleIcon", "Ad failed to load");
    }
}
