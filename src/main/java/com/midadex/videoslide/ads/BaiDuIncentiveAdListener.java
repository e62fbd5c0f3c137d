/*
 * Receives the result of the DuNativeAd load started by BaiDuIncentiveAds.initAds, records it on
 * the owner's isLoaded flag and reports each outcome as an analytics event. A failure while the
 * owner's init count is at most 1 posts BaiDuIncentivePingStartRunnable to the main looper, which
 * switches the incentive channel. Clicks are counted against whichever source flag is set, and
 * below API 23 they also start AdsService.
 */
package com.midadex.videoslide.ads;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.duapps.ad.DuAdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.service.AdsService;
import com.midadex.videoslide.tool.LogUtil;

class BaiDuIncentiveAdListener implements DuAdListener
        {
            final BaiDuIncentiveAds owner;
            BaiDuIncentiveAdListener(BaiDuIncentiveAds baidu) {
                owner = baidu;
            }
            
            public void onError(DuNativeAd ad, DuAdError error) {
              LogUtil.d("testtest", "baidu error");
              owner.setIsLoaded(false);
              com.umeng.analytics.MobclickAgent.onEvent(owner.mContext,"ADS_INCENTIVE_SHARE_INIT_BAIDU_FAILED",error.getErrorMessage());
              // initAds increments isFirstInit before each load, taking it from 0 to 1 on the
              // first call, so only a failure of that first load hands the channel on.
              if (!owner.isLoaded() && owner.isFirstInit <= 1) {
                  new Handler(owner.mContext.getMainLooper()).post(new BaiDuIncentivePingStartRunnable(this));
              }
            }
            
            public void onAdLoaded(DuNativeAd ad) {
     		   LogUtil.d("testtest", "duNativeAd sucess");
               owner.setIsLoaded(true);
               com.umeng.analytics.MobclickAgent.onEvent(owner.mContext,"ADS_INCENTIVE_SHARE_INIT_BAIDU_SUCCESS");
            }
            
            public void onClick(DuNativeAd arg0) {
                // Only one source flag is consumed per click, the editor flag first. It is reset
                // so a later click is not counted for the same source.
                if(VideoEditorApplication.incentiveAdFromEditor){
                    VideoEditorApplication.incentiveAdFromEditor=false;
                    com.umeng.analytics.MobclickAgent.onEvent(owner.mContext,"INCENTIVE_AD_SHARE_CLICK_BAIDU_IN_EDITORACTIVITY");
                }else if(VideoEditorApplication.incentiveAdFromExportQualityDialog){
                    VideoEditorApplication.incentiveAdFromExportQualityDialog=false;
                    com.umeng.analytics.MobclickAgent.onEvent(owner.mContext,"INCENTIVE_AD_SHARE_CLICK_BAIDU_IN_EXPORT_QUALITY_DIALOG");
                }
              if (Build.VERSION.SDK_INT < 23) {
                owner.mContext.startService(new Intent(owner.mContext,AdsService.class));
              }
            }
        }
