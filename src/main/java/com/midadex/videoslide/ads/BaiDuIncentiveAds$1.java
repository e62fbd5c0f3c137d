package com.midadex.videoslide.ads;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.duapps.ad.a_2;
import com.duapps.ad.b_2;
import com.duapps.ad.c_2;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.service.AdsService;
import com.midadex.videoslide.tool.LogUtil;

/**
 * Load and click callbacks for BaiDuIncentiveAds. They read and write its mContext, isLoaded and
 * isFirstInit directly.
 */
class BaiDuIncentiveAds$1 implements b_2
        {
            final BaiDuIncentiveAds this$0;
            BaiDuIncentiveAds$1(BaiDuIncentiveAds baidu) {
                this$0 = baidu;
            }
            
            public void onError(c_2 ad, a_2 error) {
              LogUtil.d("testtest", "baidu error");
              this$0.setIsLoaded(false);
              com.umeng.analytics.MobclickAgent.onEvent(this$0.mContext,"ADS_INCENTIVE_SHARE_INIT_BAIDU_FAILED",error.a());
              // The fallback runs only while isFirstInit is at most 1. It is posted to the main
              // looper so the channel switch and the next load run on the UI thread. mContext must
              // already be set.
              if (!this$0.isLoaded() && this$0.isFirstInit <= 1) {
                  new Handler(this$0.mContext.getMainLooper()).post(new BaiDuIncentiveAds$1$1(this));
              }
            }
            
            public void onAdLoaded(c_2 ad) {
     		   LogUtil.d("testtest", "duNativeAd sucess");
               this$0.setIsLoaded(true);
               com.umeng.analytics.MobclickAgent.onEvent(this$0.mContext,"ADS_INCENTIVE_SHARE_INIT_BAIDU_SUCCESS");
            }
            
            /**
             * Only one source flag is reported and cleared per click; the editor flag wins when
             * both are set.
             */
            public void onClick(c_2 arg0) {
                if(VideoEditorApplication.incentiveAdFromEditor){
                    VideoEditorApplication.incentiveAdFromEditor=false;
                    com.umeng.analytics.MobclickAgent.onEvent(this$0.mContext,"INCENTIVE_AD_SHARE_CLICK_BAIDU_IN_EDITORACTIVITY");
                }else if(VideoEditorApplication.incentiveAdFromExportQualityDialog){
                    VideoEditorApplication.incentiveAdFromExportQualityDialog=false;
                    com.umeng.analytics.MobclickAgent.onEvent(this$0.mContext,"INCENTIVE_AD_SHARE_CLICK_BAIDU_IN_EXPORT_QUALITY_DIALOG");
                }
              // AdsService is started only below API level 23.
              if (Build.VERSION.SDK_INT < 23) {
                this$0.mContext.startService(new Intent(this$0.mContext,AdsService.class));
              }
            }
        }
