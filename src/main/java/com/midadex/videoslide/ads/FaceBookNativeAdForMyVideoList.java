/*
 * Keeps one shared set of native ads for the my-video list. initNativeAd picks a placement from
 * the build type and starts a load of three ads. The load listener copies them into nativeAds and
 * ad_number, and getNextNativeAd hands them out one at a time. If the load fails, yields no ads,
 * or UserPrefs.isShowSolo is true, loading passes to PingStartNativeAdForMyDraftList instead.
 * initNativeAd must run before getNextNativeAd, which uses listNativeAdsManager. The isFirstShowAd
 * flag, set from outside, picks which Umeng click event an ad reports.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceBookNativeAdForMyVideoList {

	private static final String TAG = "FaceBookNativeAdForMyVideoList";
	private final String PLACEMENT_ID_LABS = "YOUR_FB_PLACEMENT_ID_MYVIDEO_LABS";
	private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_MYVIDEO_NORMAL";
	private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_MYVIDEO_LITE";
	private final int AD_NUMBER = 3;

	private NativeAdsManager listNativeAdsManager;

	private static FaceBookNativeAdForMyVideoList mFaceBookNativeAd;

	/**
	 * Ads still to hand out. It is set to the loaded count on success and decremented by each
	 * getNextNativeAd call, so it also locates the next ad in nativeAds.
	 */
	private int ad_number = 0;
	private Context mContext;
	public NativeAd ad;
	public Material material;
	private List<NativeAd> nativeAds;
	private Boolean isFirstShowAd = true;

	public static FaceBookNativeAdForMyVideoList getInstace() {
		if (mFaceBookNativeAd == null)
			mFaceBookNativeAd = new FaceBookNativeAdForMyVideoList();
		return mFaceBookNativeAd;
	}

	public void initNativeAd(final Context context, int applicationType) {
		mContext = context;

		// Type 1 and any unknown type keep the normal placement, type 2 switches to labs, and the
		// check below turns type 3 into lite.
		String placementId = PLACEMENT_ID_NORMAL;
		switch (applicationType) {
		case 1:
			placementId = PLACEMENT_ID_NORMAL;

			break;
		case 2:
			placementId = PLACEMENT_ID_LABS;

			break;

		default:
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
				nativeAds = new ArrayList<NativeAd>();
				ad_number = listNativeAdsManager.getUniqueNativeAdCount();
				int size = ad_number;
				LogUtil.log(TAG, "ad_number为" + ad_number);
				MobclickAgent.onEvent(mContext, "ADS_MYVIDEO_INIT_FACEBOOK_SUCCESS");
				// When isShowSolo is true, no ads are taken and size is forced to 0 so the
				// PingStart fallback below runs. ad_number still holds the loaded count, but
				// nativeAds stays empty.
				boolean ads_filter = UserPrefs.isShowSolo(context);
				if (!ads_filter) {
					for (int i = 0; i < size; i++) {
						try {
							nativeAds
									.add(listNativeAdsManager.nextNativeAd());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// material is replaced with a fresh adType 1 entry only on this path;
					// onAdError sets it to null.
					material = new Material();
					material.setAdType(1);
				} else {

					size = 0;
				}
				// Fall back to PingStart ads when no Facebook ad is usable
				if (size == 0) {
					PingStartNativeAdForMyDraftList.getInstace()
							.initNativeAd(context);
				}
			}

			@Override
			public void onAdError(AdError error) {
				material = null;
				LogUtil.log(TAG, "Native ads manager failed to load");
				MobclickAgent.onEvent(mContext, "ADS_MYVIDEO_INIT_FACEBOOK_FAILED",
						error.getErrorMessage());
				PingStartNativeAdForMyDraftList.getInstace()
						.initNativeAd(context);
			}
		});

		// Initiate a request to load the ads
		listNativeAdsManager.loadAds();

	}

	/**
	 * Returns the next cached ad, or null when none are left or the list is empty. In either of
	 * those cases it asks the manager to load again, so onAdsLoaded refills nativeAds and
	 * ad_number for later calls. The previously returned ad is unregistered from its view before
	 * the next one is taken.
	 */
	public NativeAd getNextNativeAd() {
		NativeAd mNativeAd = null;
		if (ad_number > 0) {
			AdTrafficControl.ad_show_time = System.currentTimeMillis();
			ad_number--;
			if (ad != null) {
				ad.unregisterView();
				ad = null;
			}
			if (nativeAds!=null&&nativeAds.size() > 0) {
				// The index is size minus remaining minus one, so ads come out in load order. With
				// 3 ads, successive calls leave ad_number at 2, 1, 0 and read indices 0, 1, 2; a
				// fourth call finds ad_number 0 and reloads.
				ad = nativeAds.get(nativeAds.size() - ad_number - 1);
				ad.setAdListener(new AdListener() {
					@Override
					public void onError(Ad nativeAd, AdError adError) {
						LogUtil.log(TAG, "Ad failed to load");
					}

					@Override
					public void onAdLoaded(Ad ad) {
						LogUtil.log(TAG, "Ad onAdLoaded");

					}

					@Override
					public void onAdClicked(Ad ad) {
						LogUtil.log(TAG, "Ad Clicked");
						// The flag set through setFirstShowAd decides which of the two click event
						// names is logged.
						if (isFirstShowAd) {
							MobclickAgent.onEvent(mContext,
									"CLICK_FACEBOOK_NATIVEAD_IN_MYVIDEO");
						} else {
							MobclickAgent.onEvent(
									mContext,
									"CLICK_FACEBOOK_NATIVEAD_IN_MYVIDEO_BACK_FORM_AD");
						}

					}
				});

				mNativeAd = this.ad;
			}else {
				listNativeAdsManager.loadAds();
			}
			
		} else {
			listNativeAdsManager.loadAds();
		}
		return mNativeAd;
	}

	/**
	 * Stores the flag and returns the stored value.
	 */
	public Boolean setFirstShowAd(Boolean isFirstShowAd) {
		this.isFirstShowAd = isFirstShowAd;
		return this.isFirstShowAd;
	}

	public Boolean getFirstShowAd() {
		return this.isFirstShowAd;
	}
}
