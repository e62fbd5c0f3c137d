package com.midadex.videoslide.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.midadex.videoslide.gsonentity.Material;

/**
 * Created on first call and reused. initNativeAd does nothing here, and getNextNativeAd always
 * returns null.
 */
public class FaceBookNativeAdForEditorChoose {
    private static FaceBookNativeAdForEditorChoose mFaceBookNativeAd;

    public static FaceBookNativeAdForEditorChoose getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForEditorChoose();
        }
        return mFaceBookNativeAd;
    }

    public void initNativeAd(final Context mContext, final int ad_count) {
    }

    public NativeAd getNextNativeAd() {
        return null;
    }

    private final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID_LITE";

    private	final int AD_NUMBER = 2;
    /**
     * ad_number is set by the load callback. material is non-null only after a successful load and
     * is set back to null on error.
     */
    int ad_number = 0;
    public Material material;
    private final static String TAG = "FaceBookNativeAdForEditorChoose";
    Context mContext;

}
