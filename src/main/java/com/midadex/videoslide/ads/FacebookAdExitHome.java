/*
 * Singleton that loads the Facebook native ad for the exit-home page. initNativeAd stores the
 * context, counts the attempt and starts a load. Its ExitHomeAdListener then reads mContext,
 * nativeAd and isFirstInit back from this object. On success the listener calls initAds and
 * setIsLoaded(true); on the first failure it switches the exit page to PingStart. fillAds leaves
 * the views it is given untouched.
 */
package com.midadex.videoslide.ads;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

public class FacebookAdExitHome extends BaseExitHomeAds {

    private final static String TAG = "FacebookAdExitHome";
    private boolean isLoaded = false;
    private static FacebookAdExitHome sFacebookAdExitHome = null;

    private static final int INIT_NUMBER = 1;

    public static final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID_LABS";
    public static final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_NORMAL";
    public static final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID_LITE";
    Context mContext;

    // Ad checked by ExitHomeAdListener
    NativeAd nativeAd;

    /**
     * Number of initNativeAd calls so far, not a flag; the listener falls back to PingStart only
     * while it is at most 1.
     */
    int isFirstInit = 0;

    private FacebookAdExitHome() {

    }

    public static FacebookAdExitHome getInstance() {
        if (sFacebookAdExitHome == null) {
            sFacebookAdExitHome = new FacebookAdExitHome();
        }
        return sFacebookAdExitHome;
    }

    @Override
    protected void fillAds(ImageView iv_ad_icon_list, ImageView iv_ad_poster_list,
                                  TextView tv_ad_title_list, TextView tv_ad_des_list, Button btn_download_list,
                                  FrameLayout nativeAdLayout) {
    }

    /**
     * Loads one ad for the build's placement; ExitHomeAdListener builds the dialog when it comes,
     * or on the first failures hands the exit channel on to PingStart.
     */
    public void initNativeAd(Context ctx) {
        mContext = ctx;
        isFirstInit++;
        // The base class picks one of the three placement ids. A new NativeAd replaces the old
        // one, so the listener's identity check drops late callbacks from the earlier ad.
        nativeAd = new NativeAd(ctx, getPlacementId(PLACEMENT_ID_NORMAL, PLACEMENT_ID_LABS, PLACEMENT_ID_LITE));
        nativeAd.setAdListener(new ExitHomeAdListener(this));
        nativeAd.loadAd();
    }



    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void setIsLoaded(boolean loaded) {
        isLoaded = loaded;
    }
}
