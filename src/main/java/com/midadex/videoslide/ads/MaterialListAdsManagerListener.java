/*
 * Handles load results for FaceBookNativeAdForMaterialList, writing the count, the ads and the
 * Material marker straight into its fields. On success with ads enabled it copies every unique ad.
 * While the list has been initialised at most once, success posts one more Facebook load and
 * failure starts the PingStart list provider instead, both on the main looper.
 */
package com.midadex.videoslide.ads;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayList;

class MaterialListAdsManagerListener implements NativeAdsManager.Listener {

    final FaceBookNativeAdForMaterialList list;
    final Context context;

    MaterialListAdsManagerListener(FaceBookNativeAdForMaterialList list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public void onAdsLoaded() {
        LogUtil.info("FaceBookNativeAdForStickerList", "Native ads manager load success");
        list.nativeAds = new ArrayList<>();
        list.ad_number = list.listNativeAdsManager.getUniqueNativeAdCount();
        if (list.ad_number > 0) {
            MobclickAgent.onEvent(list.mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_SUCCESSFUL", list.ad_number);
        }
        int remaining = list.ad_number;
        LogUtil.info("FaceBookNativeAdForStickerList", "ad_number为" + list.ad_number);
        // With ads switched off, the count is still recorded but no ads are copied and material is
        // left unchanged.
        if (!UserPrefs.isShowSolo(context)) {
            MobclickAgent.onEvent(list.mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_SUCCESSFUL_ACTIVITE");
            for (; remaining > 0; --remaining) {
                try {
                    list.nativeAds.add(list.listNativeAdsManager.nextNativeAd());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            list.material = new Material();
            list.material.setAdType(1);
        } else {
            //表明关闭广告开关
            MobclickAgent.onEvent(list.mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_SUCCESSFUL_DEACTIVITE");
            remaining = 0;
        }
        // For any non-negative count, remaining ends at 0 in both branches, so this fires after
        // any success while isFirstInit is at most 1. The reposted initNativeAd raises isFirstInit
        // to 2, which stops further repeats.
        if (remaining == 0 && list.isFirstInit <= 1) {
            new Handler(list.mContext.getMainLooper()).post(new MaterialListLoadedRunnable(this));

        }
    }

    @Override
    public void onAdError(AdError adError) {
        list.material = null;
        LogUtil.info("FaceBookNativeAdForStickerList", "Native ads manager failed to load" + adError.getErrorMessage());
        if (list.isFirstInit <= 1) {
            new Handler(list.mContext.getMainLooper()).post(new MaterialListErrorRunnable(this));
        }
    }
}
