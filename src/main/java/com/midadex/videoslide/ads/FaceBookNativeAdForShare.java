/*
 * Loads the share screen's native ads and keeps a table of ad images keyed by URI, which an
 * image-loader listener fills and getAdsBitmap exposes. initNativeAd counts its calls in
 * isFirstInit. On a load error it clears isLoading and, only while that count is at most
 * INIT_NUMBER (1), posts a PingStartRunnable to the main thread to hand the share channel to
 * PingStart. A successful load only clears isLoading.
 */
package com.midadex.videoslide.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;

import java.util.Hashtable;

/**
 * Singleton that caches loaded ad images by URI. getCount always returns 0 and getNextNativeAd
 * always returns null.
 */
public class FaceBookNativeAdForShare {
	private static final String TAG = "AdForShare";
	private final String PLACEMENT_ID_LABS = "YOUR_FB_PLACEMENT_ID_SHARE_LABS";
	private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_SHARE_NORMAL";
	private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_SHARE_LITE";
	private final int AD_NUMBER = 2;
	/**
	 * Starts true and is cleared by either load callback.
	 */
	private boolean isLoading = true;
	private static FaceBookNativeAdForShare mFaceBookNativeAd;
	/**
	 * Counts initNativeAd calls. It is read only when a load fails, so a failure arriving after a
	 * second call no longer triggers the fallback.
	 */
	private int isFirstInit = 0;

	private ImageSize mImageSize;
	private static final int INIT_NUMBER = 1;
	private SimpleImageLoadingListener mImageLoadingListener;
	public Material material;
	Context mContext;

	/**
	 * Filled only by mImageLoadingListener and keyed by image URI, so a repeat load of one URI
	 * overwrites its entry.
	 */
	private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();

	public static FaceBookNativeAdForShare getInstace() {
		if (mFaceBookNativeAd == null)
			mFaceBookNativeAd = new FaceBookNativeAdForShare();
		return mFaceBookNativeAd;
	}

	public FaceBookNativeAdForShare() {
		mImageLoadingListener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Hashtable rejects null values, so a null image is skipped rather than stored.
				if (loadedImage != null) {
					mAdsBitmap.put(imageUri, loadedImage);
					LogUtil.d("ADSShare", " facebook ads size"
							+ mAdsBitmap.size());
				}

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				LogUtil.d("ADSShare", " facebook ads fail" + failReason);
				// Retry loading the same image
				ImageLoader.getInstance().loadImage(imageUri, mImageSize,
						mImageLoadingListener);
			}
		};
	}

	/**
	 * Loads the build's share placement; while this is the first initialisation, a failure hands the
	 * share channel on to PingStart.
	 */
	public void initNativeAd(final Context context, int applicationType) {
		mContext = context;
		isFirstInit++;
		// Type 2 maps to labs, type 3 to lite, and any other value to normal.
		String placementId = applicationType == 2 ? PLACEMENT_ID_LABS : applicationType == 3 ? PLACEMENT_ID_LITE : PLACEMENT_ID_NORMAL;
		NativeAdsManager manager = new NativeAdsManager(context, placementId, AD_NUMBER);
		manager.setListener(new NativeAdsManager.Listener() {
			@Override
			public void onAdsLoaded() {
				isLoading = false;
			}

			@Override
			public void onAdError(AdError adError) {
				isLoading = false;
				LogUtil.d("ADSShare", " facebook share ads fail " + adError.getErrorMessage());
				if (isFirstInit <= INIT_NUMBER) {
					// Posting through a Handler on the context's main looper runs the fallback on
					// the UI thread, whatever thread this callback arrives on.
					new Handler(mContext.getMainLooper()).post(new PingStartRunnable(FaceBookNativeAdForShare.this));
				}
			}
		});
		manager.loadAds();
	}

	public int getCount() {
		
		return 0;
	}

	/**
	 * Returns the table itself, so callers see images added later.
	 */
	public Hashtable<String, Bitmap> getAdsBitmap() {
		return mAdsBitmap;
	}

	public NativeAd getNextNativeAd() {
		
		return null;
	}

}
