/*
 * Loads up to AD_NUMBER (2) Facebook native ads and exposes the outcome through adList, ad_number
 * and material, which its listener sets. The package-level static accessors let
 * FaceBookNativeAdForEditorChooseListener read and replace the private adList and manager. Each
 * initNativeAd call builds a new manager, and the accessor then returns that newest one.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.midadex.videoslide.gsonentity.Material;

import java.util.List;

/**
 * Created on first call and reused. initNativeAd loads the pool through a NativeAdsManager whose
 * listener (FaceBookNativeAdForEditorChooseListener) fills adList; getNextNativeAd always returns null.
 */
public class FaceBookNativeAdForEditorChoose {
    private static FaceBookNativeAdForEditorChoose mFaceBookNativeAd;

    public static FaceBookNativeAdForEditorChoose getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForEditorChoose();
        }
        return mFaceBookNativeAd;
    }

    /**
     * ad_count is the placement version (AdsInitUtil.PLACEMENT_ID_VERSION_*), as the callers pass.
     */
    public void initNativeAd(final Context mContext, final int ad_count) {
        this.mContext = mContext;
        // LABS and LITE versions pick their own placement id; any other value uses the normal id.
        String placementId = ad_count == AdsInitUtil.PLACEMENT_ID_VERSION_LABS ? PLACEMENT_ID_LABS
                : ad_count == AdsInitUtil.PLACEMENT_ID_VERSION_LITE ? PLACEMENT_ID_LITE : PLACEMENT_ID_NORMAL;
        // Requests at most AD_NUMBER ads. adList stays null until the listener reports a first
        // successful load.
        nativeAdsManager = new NativeAdsManager(mContext, placementId, AD_NUMBER);
        nativeAdsManager.setListener(new FaceBookNativeAdForEditorChooseListener(this));
        nativeAdsManager.loadAds();
    }

    static void setAdList(FaceBookNativeAdForEditorChoose owner, List<NativeAd> adList) {
        owner.adList = adList;
    }

    static List<NativeAd> getAdList(FaceBookNativeAdForEditorChoose owner) {
        return owner.adList;
    }

    static NativeAdsManager getNativeAdsManager(FaceBookNativeAdForEditorChoose owner) {
        return owner.nativeAdsManager;
    }

    public NativeAd getNextNativeAd() {
        return null;
    }

    private final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID_LITE";

    private	final int AD_NUMBER = 2;
    /**
     * Count of unique ads from the last successful load, written by the listener.
     */
    int ad_number = 0;
    /**
     * Set to a Material of ad type 1 after a successful load and to null after an error; null
     * before either.
     */
    public Material material;
    private final static String TAG = "FaceBookNativeAdForEditorChoose";
    Context mContext;
    private List<NativeAd> adList;
    private NativeAdsManager nativeAdsManager;

}
