package com.midadex.videoslide.ads;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayList;

/**
 * NativeAdsManager callbacks that write into the outer instance through its static accessors.
 */
class FaceBookNativeAdForEditorChoose$1 implements NativeAdsManager.Listener
        {
            final FaceBookNativeAdForEditorChoose this$0;
            FaceBookNativeAdForEditorChoose$1(FaceBookNativeAdForEditorChoose adForEditorChoose) {
                this$0 = adForEditorChoose;
            }
            
            @Override
            public void onAdsLoaded() {
                LogUtil.v("FaceBookNativeAdForEditorChoose", "Native ads manager load success");
                // A fresh list replaces the old one on every success, so earlier ads are dropped.
                FaceBookNativeAdForEditorChoose.setAdList(this$0, new ArrayList<>());
                this$0.ad_number = FaceBookNativeAdForEditorChoose.getNativeAdsManager(this$0).getUniqueNativeAdCount();
                int nativeAdCount = this$0.ad_number;
                LogUtil.v("FaceBookNativeAdForEditorChoose", "ad_number为" + this$0.ad_number);
                MobclickAgent.onEvent(this$0.mContext,
                        "ADS_EDITOR_CHOOSE_INIT_FACEBOOK_SUCCESS");
                // The count is fixed before the loop; 3 unique ads means 3 nextNativeAd calls. A
                // failing add is logged and skipped, so the list can be shorter.
                for (int i = 0; i < nativeAdCount; i++) {
                    try {
                        FaceBookNativeAdForEditorChoose.getAdList(this$0)
                                .add(FaceBookNativeAdForEditorChoose.getNativeAdsManager(this$0).nextNativeAd());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Created only after the list is filled, with ad type 1.
                this$0.material = new Material();
                this$0.material.setAdType(1);
            }
            
            @Override
            public void onAdError(AdError adError) {
            	// Clearing material signals that no ad is available.
            	this$0.material = null;
                LogUtil.v("FaceBookNativeAdForEditorChoose", "Native ads manager failed to load");
                MobclickAgent.onEvent(this$0.mContext,
                        "ADS_EDITOR_CHOOSE_INIT_FACEBOOK_FAILED",
                        adError.getErrorMessage());
            }
        }
