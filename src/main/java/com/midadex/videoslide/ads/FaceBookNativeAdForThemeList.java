/*
 * Deprecated singleton holding state for Facebook native ads on the theme list. Its own load and
 * fetch methods do not touch its fields, so the ad list, count and material are written from
 * outside by NativeAdsLoadListener.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.midadex.videoslide.gsonentity.Material;

import java.util.List;

@Deprecated
public class FaceBookNativeAdForThemeList {
    private final static String TAG = "FaceBookNativeAdForThemeList";
    /**
     * Set to a new Material of ad type 1 when the ads manager loads and to null when it fails, so
     * callers can test it for null.
     */
    public Material material;
    private static FaceBookNativeAdForThemeList mFaceBookNativeAd;
    private final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID_LITE";

    Context mContext;

    // Filled by NativeAdsLoadListener
    List<NativeAd> nativeAds;
    NativeAdsManager adsManager;

    private final int AD_NUMBER = 2;
    /**
     * Set by NativeAdsLoadListener to the manager's unique ad count when a load succeeds.
     */
    int ad_number = 0;

    public static FaceBookNativeAdForThemeList getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForThemeList();
        }
        return mFaceBookNativeAd;
    }

    public void initNativeAd(Context ctx, int j) {
    }

    /**
     * Always returns null.
     *
     * @return null
     */
    public NativeAd getNextNativeAd() {
        return null;
    }
}
