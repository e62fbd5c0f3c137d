/*
 * Serves as the material store's native ad source through a lazily created singleton that also
 * builds shared image display options. Its first initNativeAd call posts a task to the main looper
 * that switches the store channel to Facebook and initialises Facebook's store ad; later calls
 * only store the context and bump the counter. Bitmaps that the image listener receives are
 * collected by URI for getAdsBitmap.
 */
package com.midadex.videoslide.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mobvista.msdk.out.Campaign;
import com.midadex.videoslide.tool.LogUtil;

import java.util.Hashtable;

public class MobVistaAdForMaterialStore {
    Context mContext;
    private final String PLACEMENT_ID_LABS = "YOUR_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_NORMAL = "YOUR_PLACEMENT_ID_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_PLACEMENT_ID_LITE";
    private final int AD_NUMBER = 1;
    private final String ID_MY_TARGET_AD_UNITID = "123";
    private final String UNIT_ID_MAIN = "531";
    private final String UNIT_ID_LAB = "532";
    private final String UNIT_ID_LITE = "533";
    private String UNIT_ID = UNIT_ID_MAIN;

    private static final String TAG = "MobMaterialStore";
    private ImageSize mImageSize;

    private static DisplayImageOptions mOptions;
    private static MobVistaAdForMaterialStore mMobVistaNativeAd;
    private String mPlacementId;
    private boolean isLoading = true;
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<>();
    private static final int INIT_NUMBER = 1;
    private int isFirstInit = 0;

    public static MobVistaAdForMaterialStore getInstace() {

        if (mMobVistaNativeAd == null) {
            mMobVistaNativeAd = new MobVistaAdForMaterialStore();
        }
        // Shared by every instance: memory and disk caching, RGB_565 bitmaps and EXIF-aware
        // orientation.
        if (mOptions == null) {
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true).considerExifParams(true).build();
        }
        return mMobVistaNativeAd;
    }

    public MobVistaAdForMaterialStore() {
    }


    /**
     * The MobVista stand-in has no ad to give, so the store channel falls back to Facebook, on the
     * main looper, during the first initialisation.
     */
    public void initNativeAd(Context context, int initNumber) {
        mContext = context;
        // Counts every call; with INIT_NUMBER 1 only the first call (count 1) posts the task, and
        // a second call (count 2) does nothing more.
        isFirstInit++;
        if (isFirstInit <= INIT_NUMBER) {
            // The task runs on the main thread whichever thread calls this.
            new Handler(context.getMainLooper()).post(new MobVistaAdForMaterialStoreInit(this));
        }
    }

    /**
     * get next campaign
     */
    public Campaign getNextAd() {
        // Always returns null, so callers must treat null as no campaign.
        return null;
    }

    public void release() {

    }

    /**
     * Returns the live table, not a copy.
     */
    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }

    public void preloadNative() {

    }

    private com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener mImageLoadingListener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            LogUtil.d(TAG, " MobVista ads fail" + failReason);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Hashtable rejects null values with a NullPointerException, so a null image is
            // skipped rather than stored.
            if (loadedImage != null) {
                // Keyed by image URI, so reloading the same URI replaces the earlier bitmap.
                mAdsBitmap.put(imageUri, loadedImage);
                LogUtil.d(TAG, " MobVista ads size" + mAdsBitmap.size());
            }
        }
    };
}
