/*
 * Facebook ad listener for the theme-list ads. Load success and failure are only logged, while a
 * click also sends an analytics event using the owner's context.
 */
package com.midadex.videoslide.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.tool.LogUtil;

class NativeAdClickListener implements AdListener {
    final FaceBookNativeAdForThemeList owner;

    NativeAdClickListener(FaceBookNativeAdForThemeList faceBookNativeAdForThemeList) {
        this.owner = faceBookNativeAdForThemeList;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        LogUtil.info("FaceBookNativeAdForThemeList", "Ad failed to load");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.info("FaceBookNativeAdForThemeList", "Ad onAdLoaded");
    }

    @Override
    public void onAdClicked(Ad ad) {
        LogUtil.info("FaceBookNativeAdForThemeList", "Ad Clicked");
        // The event name is fixed, so clicks on every ad this listener is attached to are counted
        // together under it.
        MobclickAgent.onEvent(this.owner.mContext, "CLICK_FACEBOOK_NATIVEAD_IN_MYVIDEO");
    }
}
