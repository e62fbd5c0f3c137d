package com.midadex.videoslide.ads;

import android.content.Context;

import com.duapps.ad.c_2;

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

    public c_2 getNativeAd() {
        return null;
    }

    private static final int INIT_NUMBER = 1;

    int isFirstInit = 0;
    Context mContext;
    private BaiDuIncentiveAds() {

    }

    /**
     * Loads one incentive ad; BaiDuIncentiveAds$1 hears the result and, on the first failures,
     * hands the incentive channel on to PingStart.
     */
    public void initAds(Context context) {
        mContext = context;
        isFirstInit++;
        c_2 ad = new c_2(context);
        ad.setListener(new BaiDuIncentiveAds$1(this));
        ad.load();
    }

}
