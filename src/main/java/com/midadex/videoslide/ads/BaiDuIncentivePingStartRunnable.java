/*
 * Posted to the main looper by BaiDuIncentiveAdListener.onError. It stores "PINGSTART" as the
 * incentive channel in user prefs and starts the PingStartUtilAdShareDialog native ad load with
 * the owner's context.
 */
package com.midadex.videoslide.ads;

import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.tool.LogUtil;

class BaiDuIncentivePingStartRunnable implements Runnable {
            final BaiDuIncentiveAdListener listener;
            BaiDuIncentivePingStartRunnable(BaiDuIncentiveAdListener outerListener) {
                listener = outerListener;  
            }
            
            @Override
            public void run() {
                //reload other ads
                UserPrefs.setIncentiveChannelName(listener.owner.mContext, "PINGSTART");
                PingStartUtilAdShareDialog.getInstace().initNativeAd(listener.owner.mContext);
                LogUtil.d("testtest", "baidu error ,init baidu");
            }
        }
