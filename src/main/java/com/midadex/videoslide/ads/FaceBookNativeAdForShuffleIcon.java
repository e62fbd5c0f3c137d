/*
 * Deprecated singleton for shuffle-icon native ads: initNativeAd does nothing and getNextNativeAd
 * always returns null. Its package-private fields are shared with two listener classes in the same
 * package. FaceBookNativeAdForShuffleIconListener fills nativeAds, ad_number and material after a
 * batch load, and FaceBookNativeAdForShuffleIconAdListener reads mContext when an ad is clicked.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.midadex.videoslide.gsonentity.Material;

import java.util.List;

@Deprecated
public class FaceBookNativeAdForShuffleIcon {
    private final String PLACEMENT_ID_LABS = "YOUR_FB_PLACEMENT_ID_SHUFFLE_LABS";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_SHUFFLE_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_SHUFFLE_LITE";
    private final int AD_NUMBER = 5;
    private static FaceBookNativeAdForShuffleIcon mFaceBookNativeAd;
    public Material material;
    private static final String TAG = "FaceBookNativeAdForShuffleIcon";
    /**
     * Passed to Umeng by the click listener, so it must be set before a click is reported.
     */
    Context mContext;
    int ad_number = 0;

    List<NativeAd> nativeAds;
    NativeAdsManager listNativeAdsManager;


    public static FaceBookNativeAdForShuffleIcon getInstace() {
        if (mFaceBookNativeAd == null)
            mFaceBookNativeAd = new FaceBookNativeAdForShuffleIcon();
        return mFaceBookNativeAd;
    }


    public void initNativeAd(final Context context, int applicationType) {


    }

    public NativeAd getNextNativeAd() {

        return null;
    }


}
