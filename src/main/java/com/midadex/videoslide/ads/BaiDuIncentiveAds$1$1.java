package com.midadex.videoslide.ads;

import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.tool.LogUtil;

/**
 * Posted to the main thread after a load error. It switches the incentive channel to "PINGSTART"
 * and starts that native ad load with the outer mContext.
 */
class BaiDuIncentiveAds$1$1 implements Runnable {
            final BaiDuIncentiveAds$1 listener;
            BaiDuIncentiveAds$1$1(BaiDuIncentiveAds$1 outerListener) {
                listener = outerListener;  
            }
            
            @Override
            public void run() {
                //reload other ads
                UserPrefs.setIncentiveChannelName(listener.this$0.mContext, "PINGSTART");
                PingStartUtilAdShareDialog.getInstace().initNativeAd(listener.this$0.mContext);
                LogUtil.d("testtest", "baidu error ,init baidu");
            }
        }
