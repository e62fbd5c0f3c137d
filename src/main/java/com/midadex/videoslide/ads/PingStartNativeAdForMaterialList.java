/*
 * Lazily created shared holder of PingStart native-ad settings for a material list. It keeps slot
 * and placement IDs that start at the main values, an ad count, and public material and
 * isPingStart fields that callers set directly.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

import com.pingstart.adsdk.model.Ad;
import com.midadex.videoslide.gsonentity.Material;

public class PingStartNativeAdForMaterialList {

    private static final String TAG = "PingStartUtilAdBanner";
    private static PingStartNativeAdForMaterialList pingStartUtil;
    private final int APP_ID = 0;
    private final int SLOT_ID_LAB = 1773;
    private final int SLOT_ID_MAIN = 1777;
    /**
     * SLOT_ID and placement_id are mutable copies that start at the main-slot constants. The lab
     * constants are the alternative values.
     */
    private int SLOT_ID = 1777;
    private final String PLACEMENT_ID_LABS = "YOUR_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_MAIN = "YOUR_PLACEMENT_ID_MAIN";
    private String placement_id = PLACEMENT_ID_MAIN;
    private static final int INIT_NUMBER=1;
    private int ad_number = 0;
    private int isFirstInit=0;
    public Material material;
    /**
     * Whether the material row comes from PingStart.
     */
    public boolean isPingStart;

    public PingStartNativeAdForMaterialList() {

    }

    /**
     * The public constructor still allows other instances besides the one returned here.
     */
    public static PingStartNativeAdForMaterialList getInstace() {
        if (pingStartUtil == null) {
            pingStartUtil = new PingStartNativeAdForMaterialList();
        }
        return pingStartUtil;
    }

    public Ad getNextNativeAd(){
        return null;
    }

    public void initNativeAd(final Context context) {

    }

    public void destoryAd() {

    }


}
