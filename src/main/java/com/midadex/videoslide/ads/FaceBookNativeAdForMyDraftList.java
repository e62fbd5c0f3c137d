/*
 * Requests three native ads for the draft list and hands them out one at a time in load order.
 * initNativeAd picks the placement and installs an inline listener. That listener copies every
 * unique ad into nativeAds and creates the Material marker, unless UserPrefs.isShowSolo says ads
 * are off. getNextNativeAd counts ad_number down under the shared AdTrafficControl interval and
 * reloads once the count reaches zero. isFirstShowAd chooses which click event the current ad
 * reports.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceBookNativeAdForMyDraftList {
    private static final String TAG = "FaceBookNativeAdForMyDraftList";
    private final String PLACEMENT_ID_LABS = "YOUR_MY_DRAFT_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_NORMAL = "YOUR_MY_DRAFT_PLACEMENT_ID_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_MY_DRAFT_PLACEMENT_ID_LITE";
    private final int AD_NUMBER = 3;

    public NativeAd ad;
    private NativeAdsManager listNativeAdsManager;
    public Material material;
    /**
     * Ads not yet handed out. It is set to the unique count on load and decremented on each
     * hand-out, so it also drives the list index.
     */
    private int ad_number = 0;
    private Context mContext;
    private Boolean isFirstShowAd = true;
    private List<NativeAd> nativeAds;


    private static FaceBookNativeAdForMyDraftList mFaceBookNativeAd;

    public static FaceBookNativeAdForMyDraftList getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForMyDraftList();
        }
        return mFaceBookNativeAd;
    }

    public void initNativeAd(Context context, int type) {
        mContext = context;
        String placementId = PLACEMENT_ID_NORMAL;
        if (type == 1) {
            placementId = PLACEMENT_ID_NORMAL;
        } else if (type == 2) {
            placementId = PLACEMENT_ID_LABS;
        }
        if (type == 3) {
            placementId = PLACEMENT_ID_LITE;
        }
        listNativeAdsManager = new NativeAdsManager(context, placementId, AD_NUMBER);
        listNativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                LogUtil.info(TAG, "Native ads manager load success");
                nativeAds = new ArrayList<>();
                ad_number = listNativeAdsManager.getUniqueNativeAdCount();
                int remaining = ad_number;
                LogUtil.info(TAG, "ad_number为" + ad_number);
                MobclickAgent.onEvent(mContext, "ADS_MYDRAFT_STORE_INIT_FACEBOOK_SUCCESS");
                // With ads switched off, nativeAds stays empty and material is left unchanged,
                // while ad_number still holds the loaded count.
                if (!UserPrefs.isShowSolo(context)) {  //如果开关没有关闭广告
                    for (; remaining > 0; --remaining) {
                        // If fetching one ad throws, the error is logged and the loop moves on to
                        // the next count.
                        try {
                            nativeAds.add(listNativeAdsManager.nextNativeAd());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    material = new Material();
                    material.setAdType(1);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                material = null;
                LogUtil.info(TAG, "Native ads manager failed to load");
                MobclickAgent.onEvent(mContext, "ADS_MYDRAFT_STORE_INIT_FACEBOOK_FAILED", adError.getErrorMessage());
            }
        });
        listNativeAdsManager.loadAds();

    }

    /**
     * Call only after initNativeAd, since both reload paths use listNativeAdsManager.
     */
    public NativeAd getNextNativeAd() {
        NativeAd ad = null;
        if (ad_number > 0) {
            // If the interval has not passed, nothing is consumed and null is returned.
            if (System.currentTimeMillis() - AdTrafficControl.ad_show_time
                    > AdTrafficControl.interval_time) {
                AdTrafficControl.ad_show_time = System.currentTimeMillis();
                // Decremented before indexing, so size - ad_number - 1 walks forward: with three
                // ads, successive calls use 3-2-1=0, then 1, then 2.
                ad_number = ad_number - 1;
                if (this.ad != null) {
                    this.ad.unregisterView();
                    this.ad = null;
                }
                if (nativeAds != null && nativeAds.size() > 0) {
                    this.ad = nativeAds.get(nativeAds.size() - ad_number - 1); // 获取之前的广告展示，而且依次展示
                    this.ad.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            LogUtil.info(TAG, "Ad failed to load");
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            LogUtil.info(TAG, "Ad onAdLoaded");
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            LogUtil.info(TAG, "Ad Clicked");
                            // Read at click time rather than bind time, so a later setFirstShowAd
                            // changes the event reported for an ad already shown.
                            if (isFirstShowAd) {
                                MobclickAgent.onEvent(mContext, "CLICK_FACEBOOK_NATIVEAD_IN_MYDRAFT");
                            } else {
                                MobclickAgent.onEvent(mContext, "CLICK_FACEBOOK_NATIVEAD_IN_MYDRAFT_BACK_FORM_AD");
                            }
                        }
                    });
                    ad = this.ad;
                } else {
                    // An empty list, as after a load with ads switched off, starts a fresh load,
                    // although the count was already decremented.
                    listNativeAdsManager.loadAds();
                }
            }
        } else {
            // Once the count is exhausted, every call starts a new load; on success that load
            // replaces nativeAds and resets the count.
            listNativeAdsManager.loadAds();
        }
        return ad;
    }

    public Boolean setFirstShowAd(Boolean isfirstShowAd) {
        isFirstShowAd = isfirstShowAd;
        return isFirstShowAd;
    }

    public Boolean getFirstShowAd() {
        return isFirstShowAd;
    }
}
