/*
 * Deprecated singleton for sticker-list native ads: initNativeAd does nothing and getNextNativeAd
 * always returns null. Its package-private fields are shared with two listener classes in this
 * package. FaceBookNativeAdForStickerListListener fills nativeAds, ad_number and material after a
 * batch load, and FaceBookNativeAdForStickerListAdListener reads mContext on a click.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.midadex.videoslide.gsonentity.Material;

import java.util.List;

@Deprecated
public class FaceBookNativeAdForStickerList {
    private final String PLACEMENT_ID_LABS = "YOUR_FB_PLACEMENT_ID_STICKER_LIST_LABS";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_STICKER_LIST_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_STICKER_LIST_LITE";
    private final int AD_NUMBER = 2;
    private static FaceBookNativeAdForStickerList mFaceBookNativeAd;
    public Material material;
    private static final String TAG = "FaceBookNativeAdForStickerList";
    /**
     * Given to Umeng by the click listener, so it needs a value before a click is reported.
     */
    Context mContext;
    int ad_number = 0;

    List<NativeAd> nativeAds;
    NativeAdsManager listNativeAdsManager;


    public static FaceBookNativeAdForStickerList getInstace() {
        if (mFaceBookNativeAd == null)
            mFaceBookNativeAd = new FaceBookNativeAdForStickerList();
        return mFaceBookNativeAd;
    }

    public void initNativeAd(final Context context, int applicationType) {


    }

    public NativeAd getNextNativeAd() {

        return null;
    }


}
