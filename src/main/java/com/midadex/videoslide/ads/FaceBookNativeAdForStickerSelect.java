/*
 * Holds up to ten native ads for sticker selection in one shared instance. initNativeAd picks the
 * placement from the build type and starts a load, and the load listener replaces nativeAds with
 * the ads fetched. Callers read the list through getNativeAds and call adsClickEvent with a
 * position to attach click and error handling to that ad. A failed load is only logged and
 * reported to Umeng, so the previous list stays in place. stickerAppLastIndex is a plain value
 * kept for callers.
 */
package com.midadex.videoslide.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceBookNativeAdForStickerSelect {
	private final String PLACEMENT_ID_LABS = "YOUR_FB_PLACEMENT_ID_STICKER_SELECT_LABS";
	private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_STICKER_SELECT_NORMAL";
	private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_STICKER_SELECT_LITE";
	private final int AD_NUMBER = 10;

	private static FaceBookNativeAdForStickerSelect mFaceBookNativeAd;

	private int ad_number = 0;
	private Context mContext;
	private final static String TAG = "FaceBookNativeAdForStickerSelect";
	public NativeAd ad;
	/**
	 * Starts empty rather than null, so getNativeAds is usable before the first load finishes.
	 * Each successful load swaps in a new list, and setNativeAds can replace it outright.
	 */
	private List<NativeAd> nativeAds = new ArrayList<>();
	private NativeAdsManager listNativeAdsManager;

	private int stickerAppLastIndex = 0;



	public static FaceBookNativeAdForStickerSelect getInstace() {
		if (mFaceBookNativeAd == null)
			mFaceBookNativeAd = new FaceBookNativeAdForStickerSelect();
		return mFaceBookNativeAd;
	}

	public List<NativeAd> getNativeAds() {
		return nativeAds;
	}

	public void setNativeAds(List<NativeAd> nativeAds) {
		this.nativeAds = nativeAds;
	}

	/**
	 * 1 : Normal
	 * 2 : Labs
	 * 3 : LITE
	 */
	public void initNativeAd(final Context context, int applicationType) {
		mContext = context;

		String placementId;
		// Type 2 uses labs, and types 1, 3 and unknown values use normal until the check below
		// turns 3 into lite.
		switch (applicationType) {
			case 1:
				placementId = PLACEMENT_ID_NORMAL;

				break;
			case 2:
				placementId = PLACEMENT_ID_LABS;

				break;

			default:
				placementId = PLACEMENT_ID_NORMAL;
				break;
		}

		// Create a native ads manager with the appropriate placement id and the
		// amount of ads you want to load.
		if (applicationType == 3) {
			placementId = PLACEMENT_ID_LITE;
		}
		listNativeAdsManager = new NativeAdsManager(context, placementId,
				AD_NUMBER);

		// Set a listener to get notified when the ads are loaded.
		listNativeAdsManager.setListener(new NativeAdsManager.Listener() {

			@Override
			public void onAdsLoaded() {
				LogUtil.log(TAG, "Native ads manager load success");
				// A new list is built instead of clearing the old one, so a list a caller already
				// got from getNativeAds is left unchanged.
				nativeAds = new ArrayList<NativeAd>();
				ad_number = listNativeAdsManager.getUniqueNativeAdCount();
				int size = ad_number;
				LogUtil.log(TAG, "ad_number为" + ad_number);
				MobclickAgent.onEvent(mContext, "ADS_STICKER_SELSECT_INIT_FACEBOOK_SUCCESS");
				// Takes as many ads as the manager reports unique. One that throws is skipped, so
				// the list can be shorter than ad_number.
				for (int i = 0; i < size; i++) {
					try {
						nativeAds.add(listNativeAdsManager.nextNativeAd());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onAdError(AdError error) {
				LogUtil.log(TAG, "Native ads manager failed to load");
				MobclickAgent.onEvent(mContext, "ADS_STICKER_SELSECT_INIT_FACEBOOK_FAILED",
						error.getErrorMessage());
			}
		});

		// Initiate a request to load the ads
		listNativeAdsManager.loadAds();

	}

	/**
	 * index must lie within nativeAds or get throws; the listener is attached to that one ad only.
	 */
	public void adsClickEvent(int index, final Context mActivity) {
		LogUtil.log(TAG, "FaceBookNativeAdForStickerSelect adsClickEvent  "+ "时间" + TimeUtil.currentTime());
		nativeAds.get(index).setAdListener(new AdListener() {
			@Override
			public void onError(Ad nativeAd, AdError adError) {
				LogUtil.log(TAG, "Ad failed to load");
				// Open the app's store page instead
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// When Google Play is installed, the intent targets its store activity directly;
				// otherwise any app that handles a VIEW intent for the link may open it.
				if (VideoEditorApplication.isGooglePlayInstalled())
					intent.setClassName("com.android.vending",
							"com.android.vending.AssetBrowserActivity");
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.midadex.videoslide"));
				mActivity.startActivity(intent);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				LogUtil.log(TAG, "Ad onAdLoaded");

			}

			@Override
			public void onAdClicked(Ad ad) {
				LogUtil.log(TAG, "Ad Clicked");
				// Logs through mContext from initNativeAd rather than mActivity, and uses the
				// my-video click event name.
				MobclickAgent.onEvent(mContext, "CLICK_FACEBOOK_NATIVEAD_IN_MYVIDEO");

			}
		});
	}

	public int getStickerAppLastIndex() {
		return stickerAppLastIndex;
	}

	public void setStickerAppLastIndex(int stickerAppLastIndex) {
		this.stickerAppLastIndex = stickerAppLastIndex;
	}



}
