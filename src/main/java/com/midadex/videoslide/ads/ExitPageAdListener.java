/*
 * Logs each callback for the exit-page native ad. On a click, it also records an analytics event
 * through MobclickAgent, reaching the context through the manager listener and its page.
 */
package com.midadex.videoslide.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.tool.LogUtil;

class ExitPageAdListener implements AdListener {

    /**
     * Back-reference used only to reach the page's context when a click is reported.
     */
    final ExitPageAdsManagerListener managerListener;

    ExitPageAdListener(ExitPageAdsManagerListener listener) {
        this.managerListener = listener;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        LogUtil.info("FaceBookNativeAdForExitPage", "Ad failed to load");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.info("FaceBookNativeAdForExitPage", "Ad onAdLoaded");
    }

    @Override
    public void onAdClicked(Ad ad) {
        LogUtil.info("FaceBookNativeAdForExitPage", "Ad Clicked");
        MobclickAgent.onEvent(this.managerListener.page.mContext, "CLICK_FACEBOOK_NATIVEAD_IN_EXITPAGE");
    }
}
