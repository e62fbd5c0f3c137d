package com.midadex.videoslide.ads;

import android.content.Context;

import com.duapps.ad.DuNativeAd;

/**
 * Eagerly created single instance; the private constructor keeps it the only one.
 */
public class BaiDuIncentiveAds {
    private static BaiDuIncentiveAds sBaiDuAds = new BaiDuIncentiveAds();

    public static BaiDuIncentiveAds getInstance() {
        return sBaiDuAds;
    }

    private boolean isLoaded = false;

    /**
     * loadAd does nothing here, and getNativeAd always returns null.
     */
    public void loadAd() {

    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public DuNativeAd getNativeAd() {
        return null;
    }

    private static final int INIT_NUMBER = 1;

    int isFirstInit = 0;
    Context mContext;
    private BaiDuIncentiveAds() {

    }

    /**
     * Loads one incentive ad; BaiDuIncentiveAdListener hears the result and, on the first failures,
     * hands the incentive channel on to PingStart.
     */
    public void initAds(Context context) {
        mContext = context;
        isFirstInit++;
        DuNativeAd ad = new DuNativeAd(context);
        ad.setListener(new BaiDuIncentiveAdListener(this));
        ad.load();
    }

}
