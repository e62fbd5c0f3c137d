package com.midadex.videoslide.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.midadex.videoslide.gsonentity.Material;

import java.util.List;

/**
 * ClassName: FaceBookNativeAdForMaterialList. <br/>
 * 素材广告统一放这里，使用广告的类型 即可
 */

public class FaceBookNativeAdForMaterialList {
    private static final String TAG = "FaceBookNativeAdForStickerList";
    private final String PLACEMENT_ID_LABS = "YOUR_MATERIAL_LIST_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_NORMAL = "YOUR_MATERIAL_LIST_PLACEMENT_ID_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_MATERIAL_LIST_PLACEMENT_ID_LITE";
    private final int AD_NUMBER = 3;
    /**
     * Package-private so MaterialListAdsManagerListener can fill nativeAds, ad_number and material
     * after a load.
     */
    List<NativeAd> nativeAds;
    NativeAdsManager listNativeAdsManager;
    public Material material;
    /**
     * The ad the list adapters bind, and whether the material row comes from Facebook.
     */
    public NativeAd ad;
    public boolean isFaceBook;
    public static final int TYPE_THEME = 0;//theme
    public static final int TYPE_MUSIC = 1;//music
    public static final int TYPE_STICKER = 2;//sticker
    public static final int TYPE_SOUND_EFFECT = 3;//sound effect
    public static final int TYPE_FONT = 4;//font
    int ad_number = 0;
    Context mContext;
    private static final int INIT_NUMBER = 1;
    /**
     * Load-attempt counter. The manager listener reposts a reload, or falls back to PingStart,
     * only while it is at most 1.
     */
    int isFirstInit = 0;

    private static FaceBookNativeAdForMaterialList mFaceBookNativeAd;

    /**
     * Lazily creates the shared instance that the listener and runnables reach through getInstace.
     */
    public static FaceBookNativeAdForMaterialList getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForMaterialList();
        }
        return mFaceBookNativeAd;
    }

    /**
     * Loads the build's placement (type 2 labs, 3 lite, else normal); MaterialListAdsManagerListener
     * takes the ads, or hands the list on to PingStart.
     */
    public void initNativeAd(Context context, int type) {
        mContext = context;
        isFirstInit++;
        String placementId = type == 2 ? PLACEMENT_ID_LABS : type == 3 ? PLACEMENT_ID_LITE : PLACEMENT_ID_NORMAL;
        listNativeAdsManager = new NativeAdsManager(context, placementId, AD_NUMBER);
        listNativeAdsManager.setListener(new MaterialListAdsManagerListener(this, context));
        listNativeAdsManager.loadAds();
    }

    public void registerAds(View root, int adType) {
    }

    public NativeAd getNextNativeAd() {
        return null;
    }

}
