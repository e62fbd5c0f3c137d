/*
 * Handles load results for the exit-page native ad of FacebookAdExitHome. On success it builds the
 * ad views through initAds and marks the owner loaded. On error it hands the exit page over to
 * PingStart by posting to a Handler on the context's main looper. Clicks record an analytics
 * event.
 */
package com.midadex.videoslide.ads;

import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.tool.LogUtil;

class ExitHomeAdListener implements AdListener {
    final FacebookAdExitHome owner;

    ExitHomeAdListener(FacebookAdExitHome home) {
        this.owner = home;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d("FacebookAdExitHome", "Facebook init error");
        MobclickAgent.onEvent(this.owner.mContext, "ADS_EXIT_INIT_FACEBOOK_FAILED", adError.getErrorMessage());
        // 万一初始化失败就启动pingstart
        if (owner.isFirstInit <= 1) {
            // isFirstInit counts initNativeAd calls, so the PingStart fallback runs only if the
            // failing load was the first one, when the count is 1; later failures are only logged
            // and reported.
            new Handler(owner.mContext.getMainLooper()).post(new ExitHomePingStartRunnable(this));
        }

    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("FacebookAdExitHome", "Facebook init sucess");
        // Ignores callbacks for any ad other than the one the owner holds now, such as an ad
        // replaced by a later initNativeAd call.
        if (owner.nativeAd == null || owner.nativeAd != ad) {
            return;
        }
        // Unregister last ad
        owner.nativeAd.unregisterView();
        // 初始化全部元素
        owner.initAds(owner.mContext);
        owner.setIsLoaded(true);
        MobclickAgent.onEvent(owner.mContext, "ADS_EXIT_INIT_FACEBOOK_SUCCESS");
    }

    @Override
    public void onAdClicked(Ad ad) {
        LogUtil.debug("FacebookAdExitHome", "Facebook click ");
        MobclickAgent.onEvent(owner.mContext, "CLICK_EXIT_HOME_FACEBOOK_AD");
    }

}
