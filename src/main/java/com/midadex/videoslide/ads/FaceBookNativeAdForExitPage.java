/*
 * Lazily created singleton that holds the exit-page ad state filled in by
 * ExitPageAdsManagerListener: the current ad, the unique count and the Material marker. Its
 * initNativeAd does no work, so nothing in this class starts a load.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.midadex.videoslide.gsonentity.Material;

import java.util.List;

@Deprecated
public class FaceBookNativeAdForExitPage {
    private static final String TAG = "FaceBookNativeAdForExitPage";
    private final String PLACEMENT_ID_LABS = "YOUR_EXIT_PAGE_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_NORMAL = "YOUR_EXIT_PAGE_PLACEMENT_ID_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_EXIT_PAGE_PLACEMENT_ID_LITE";
    private final int AD_NUMBER = 1;
    public NativeAd ad;
    List<NativeAd> nativeAds;
    NativeAdsManager listNativeAdsManager;
    /**
     * Non-null only after a successful load; the manager listener sets it back to null when
     * loading fails.
     */
    public Material material;
    int ad_number = 0;
    Context mContext;
    private static FaceBookNativeAdForExitPage mFaceBookNativeAd;

    public static FaceBookNativeAdForExitPage getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForExitPage();
        }
        return mFaceBookNativeAd;
    }

    public void initNativeAd(Context context, int type) {
    }

}
