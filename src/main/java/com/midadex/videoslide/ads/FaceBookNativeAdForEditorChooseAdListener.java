/*
 * Reports per-ad callbacks for FaceBookNativeAdForEditorChoose and uses the owner's mContext for
 * the click event.
 */
package com.midadex.videoslide.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.tool.LogUtil;

/**
 * Per-ad listener. Only clicks are passed to MobclickAgent.onEvent with an event name; load and
 * error are just logged.
 */
class FaceBookNativeAdForEditorChooseAdListener implements AdListener
        {
            final FaceBookNativeAdForEditorChoose owner;
            FaceBookNativeAdForEditorChooseAdListener(FaceBookNativeAdForEditorChoose adForEditorChoose) {
                owner = adForEditorChoose;
            }
            
            /**
             * Failures are only logged; the owner's material and adList are left as they were.
             */
            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtil.v("FaceBookNativeAdForEditorChoose", "Ad failed to load");
            }
            
            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.v("FaceBookNativeAdForEditorChoose", "Ad onAdLoaded");
            }
            
            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.v("FaceBookNativeAdForEditorChoose", "Ad Clicked");
                // mContext is read at click time, so the context from the most recent initNativeAd
                // call is the one sent with the event.
                MobclickAgent.onEvent(owner.mContext,
                        "CLICK_FACEBOOK_NATIVEAD_IN_EDITORCHOOSE");
            }
        }
