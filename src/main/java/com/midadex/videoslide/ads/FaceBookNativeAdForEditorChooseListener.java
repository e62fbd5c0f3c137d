/*
 * Receives the NativeAdsManager outcome for FaceBookNativeAdForEditorChoose. On success it gives
 * the owner a fresh adList, records the unique ad count, pulls that many ads from the manager and
 * sets a Material of ad type 1. On error it clears material and leaves any adList from an earlier
 * load in place. Both outcomes are sent as MobclickAgent events.
 */
package com.midadex.videoslide.ads;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayList;

class FaceBookNativeAdForEditorChooseListener implements NativeAdsManager.Listener
        {
            final FaceBookNativeAdForEditorChoose owner;
            FaceBookNativeAdForEditorChooseListener(FaceBookNativeAdForEditorChoose adForEditorChoose) {
                owner = adForEditorChoose;
            }
            
            @Override
            public void onAdsLoaded() {
                LogUtil.v("FaceBookNativeAdForEditorChoose", "Native ads manager load success");
                // A new list on each success, so a reload never appends to ads from an earlier
                // load.
                FaceBookNativeAdForEditorChoose.setAdList(owner, new ArrayList<>());
                owner.ad_number = FaceBookNativeAdForEditorChoose.getNativeAdsManager(owner).getUniqueNativeAdCount();
                int nativeAdCount = owner.ad_number;
                LogUtil.v("FaceBookNativeAdForEditorChoose", "ad_number为" + owner.ad_number);
                MobclickAgent.onEvent(owner.mContext,
                        "ADS_EDITOR_CHOOSE_INIT_FACEBOOK_SUCCESS");
                for (int i = 0; i < nativeAdCount; i++) {
                    // An exception while fetching one ad is printed and the loop goes on, so
                    // adList can hold fewer entries than ad_number. For example, a count of 2 with
                    // one failure leaves 1 ad.
                    try {
                        FaceBookNativeAdForEditorChoose.getAdList(owner)
                                .add(FaceBookNativeAdForEditorChoose.getNativeAdsManager(owner).nextNativeAd());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                owner.material = new Material();
                owner.material.setAdType(1);
            }
            
            @Override
            public void onAdError(AdError adError) {
            	owner.material = null;
                LogUtil.v("FaceBookNativeAdForEditorChoose", "Native ads manager failed to load");
                MobclickAgent.onEvent(owner.mContext,
                        "ADS_EDITOR_CHOOSE_INIT_FACEBOOK_FAILED",
                        adError.getErrorMessage());
            }
        }
