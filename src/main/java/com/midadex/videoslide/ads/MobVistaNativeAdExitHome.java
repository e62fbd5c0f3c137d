/*
 * Acts as the exit-home native ad source, a private-constructor singleton on top of
 * BaseExitHomeAds. Every initNativeAd call marks it not loaded and stores the context, but only
 * the first posts an ExitHomeFacebookInit to the main looper, which moves the exit page channel to
 * Facebook. getInstace also builds the shared image display options on first use.
 */
package com.midadex.videoslide.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MobVistaNativeAdExitHome extends BaseExitHomeAds {
    Context mContext;
    private final int AD_NUMBER = 1;
    private final String ID_MY_TARGET_AD_UNITID = "123";
    private final String UNIT_ID_MAIN = "534";
    private final String UNIT_ID_LAB = "535";
    private final String UNIT_ID_LITE = "536";
    private static final String TAG = "MobVistaNativeAdExitHome";
    private static DisplayImageOptions mOptions;
    private static MobVistaNativeAdExitHome sMobVistaNativeAdExitHome;
    private String mPlacementId = "";
    private String mUnitId = "";
    private static final int INIT_NUMBER = 1;
    private int isFirstInit = 0;

    public static MobVistaNativeAdExitHome getInstace() {

        if (sMobVistaNativeAdExitHome == null) {
            sMobVistaNativeAdExitHome = new MobVistaNativeAdExitHome();
        }
        // Options cache in memory and on disk, decode as RGB_565 and honour EXIF data; built once
        // for all callers.
        if (mOptions == null) {
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true).considerExifParams(true).build();
        }
        return sMobVistaNativeAdExitHome;
    }

    private MobVistaNativeAdExitHome() {
    }

    /**
     * The MobVista stand-in has no ad to give, so the exit channel falls back to Facebook at once,
     * on the main looper, during the first initialisation.
     */
    public void initNativeAd(Context context) {
        mContext = context;
        isFirstInit++;
        // Cleared on each call, including calls past the first that start no new load.
        setIsLoaded(false);
        // With INIT_NUMBER 1, the first call (count 1) posts the task and later calls (count 2 and
        // up) do not.
        if (isFirstInit <= INIT_NUMBER) {
            new Handler(context.getMainLooper()).post(new ExitHomeFacebookInit(new ExitHomeContext(this)));
        }
    }

    @Override
    protected void fillAds(ImageView adsImage, ImageView mAdsIcon, TextView mAdsTitle, TextView mAdsSummary, Button mActionButton, FrameLayout mAdContainerView) {

    }

    public void preloadNative() {

    }
}
