/*
 * Keeps a FIFO queue of material-store native ads, refilled by its own NativeAdsManager whose
 * callbacks it implements. initNativeAd picks a placement and starts a load, and onAdsLoaded
 * appends every unique ad to the queue. getNextNativeAd hands out one ad per shared
 * AdTrafficControl interval, unregistering the previous ad and reloading when the queue drains. If
 * the first load fails, the store switches to PingStartUtilAdForMaterialStore on the main thread.
 */
package com.midadex.videoslide.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

public class FaceBookNativeAdForMaterialStore implements NativeAdsManager.Listener {
    private static final String TAG = "FBMaterialStore";
    private final String PLACEMENT_ID_LABS = "YOUR_MATERIAL_STORE_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_NORMAL = "YOUR_MATERIAL_STORE_PLACEMENT_ID_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_MATERIAL_STORE_PLACEMENT_ID_LITE";

    private final int AD_NUMBER = 2;

    private static final int INIT_NUMBER = 1;

    private NativeAdsManager listNativeAdsManager;
    private Context mContext;
    /**
     * Starts true, so the empty-queue path in getNextNativeAd waits for the first load; both load
     * callbacks set it back to false.
     */
    private boolean isLoading = true;
    /**
     * Counts initNativeAd calls; onAdError falls back to the other provider only while this is at
     * most 1.
     */
    private int isFirstInit = 0;

    private Deque<NativeAd> mNativeAds = new ArrayDeque<>();
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<>();

    private static FaceBookNativeAdForMaterialStore sFaceBookNativeAdForMaterialStore;

    public static FaceBookNativeAdForMaterialStore getInstace() {
        if (sFaceBookNativeAdForMaterialStore == null) {
            sFaceBookNativeAdForMaterialStore = new FaceBookNativeAdForMaterialStore();
        }
        return sFaceBookNativeAdForMaterialStore;
    }

    public void initNativeAd(Context context, int type) {
        LogUtil.debug(TAG, "face book init");
        mContext = context;
        // Type 1 or any unknown value keeps the normal placement, 2 picks labs and 3 picks lite.
        String placementId = PLACEMENT_ID_NORMAL;
        if (type == 1) {
            placementId = PLACEMENT_ID_NORMAL;
        } else if (type == 2) {
            placementId = PLACEMENT_ID_LABS;
        }
        if (type == 3) {
            placementId = PLACEMENT_ID_LITE;
        }
            listNativeAdsManager = new NativeAdsManager(mContext, placementId, AD_NUMBER);
            listNativeAdsManager.setListener(this);
            listNativeAdsManager.loadAds();
            isFirstInit += 1;
    }

    public int getCount() {
        return mNativeAds.size();
    }

    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }

    /**
     * The ad handed out most recently, kept so the next hand-out can unregister its view first.
     */
    public NativeAd ad;
    public NativeAd getNextNativeAd() {
        NativeAd ad = null;
        LogUtil.debug(TAG, "face book get next ad");
        if (this.getCount() > 0) {
            // ad_show_time is a static shared with the draft list, so an ad handed out anywhere
            // within interval_time makes this return null even with ads queued.
            if (System.currentTimeMillis() - AdTrafficControl.ad_show_time > AdTrafficControl.interval_time) {
                AdTrafficControl.ad_show_time = System.currentTimeMillis();
                if (this.ad != null) {
                    this.ad.unregisterView();
                    this.ad = null;
                }
                LogUtil.debug(TAG, "face book get next ad sucess");
                // Removes the head of the queue, so each queued ad is handed out once, oldest
                // first.
                this.ad = mNativeAds.pollFirst();
                // A refill starts as soon as the last queued ad is taken, rather than when the
                // next request finds the queue empty.
                if (this.getCount() == 0 && listNativeAdsManager != null) {
                    LogUtil.debug(TAG, "face book get new 2");
                    listNativeAdsManager.setListener(this);
                    listNativeAdsManager.loadAds();
                    isLoading = true;
                }
                this.ad.setAdListener(mAdListener);
                ad = this.ad;
                return ad;
            }
        } else {
            // With the queue empty, a reload starts only when the PingStart store also has no ads
            // and no load is in flight; otherwise null is returned.
            int adsSize = PingStartUtilAdForMaterialStore.getInstace().getAdsSize();
            if (listNativeAdsManager != null && adsSize == 0 && !isLoading) {
                LogUtil.debug(TAG, "face book get new 2");
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds();
                isLoading = true;
            }
        }
        return ad;
    }
    /**
     * Only clicks are acted on, by reporting them to analytics; load and error callbacks for
     * single ads are ignored.
     */
    AdListener mAdListener = new AdListener() {

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {//点击广告
            LogUtil.debug(TAG," facebook click");
            MobclickAgent.onEvent(mContext, "CLICK_MATERIAL_STORE_FACEBOOK_AD");

        }
    };

    /**
     * 加载广告的listener
     */
    @Override
    public void onAdsLoaded() {
        isLoading = false;
        int adNumber = listNativeAdsManager.getUniqueNativeAdCount();
        LogUtil.debug(TAG, "face book ad number" +adNumber);
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_FACEBOOK_SUCCESS");
        // New ads go behind any still queued; for example, one left plus two loaded gives a queue
        // of three.
        for (int i = 0; i < adNumber; i++) {
            NativeAd ad = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(ad);
        }

    }

    @Override
    public void onAdError(AdError adError) {
        isLoading = false;
        LogUtil.debug(TAG, "face book ad fail" + adError.getErrorCode());
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_FACEBOOK_FAILED", adError.getErrorMessage());
        // Only the first init falls back; later failures just leave the queue as it is. The
        // Handler runs the switch on the main looper.
        if (isFirstInit <= 1) {
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UserPrefs.setMaterialStoreChannel(mContext, "PINGSTART");
                    PingStartUtilAdForMaterialStore.getInstace().initNativeAd(mContext);
                }
            });
        }
    }

    /**
     * On failure the same URI is requested again with this same listener. On success a non-null
     * bitmap is stored under its URI, replacing any earlier one.
     */
    private SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            LogUtil.debug("ADSShare", " facebook ads fail" + failReason);
            ImageLoader.getInstance().loadImage(imageUri, mImageSize, mImageLoadingListener);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                mAdsBitmap.put(imageUri, loadedImage);
                LogUtil.debug("ADSShare", " facebook ads size" + mAdsBitmap.size());
            }
        }
    };
    private ImageSize mImageSize;
}
