/*
 * Starts ad setup for the app. Native-ad initialization is queued on the given handler on every
 * call, whatever the ad settings. The shuffle ad configuration is requested from the
 * AdTrafficControl singleton only when ads are neither removed nor disabled.
 */
package com.midadex.videoslide.ads;

import android.content.Context;
import android.os.Handler;

import com.midadex.videoslide.VideoEditorApplication;

public class AdsInitUtil {
	public static Boolean is_ads_init=false;
	public static final int PLACEMENT_ID_VERSION_NORMAL = 1;//正常版本
	public static final int PLACEMENT_ID_VERSION_LABS = 2;//LABS版本
	public static final int PLACEMENT_ID_VERSION_LITE = 3;//LITE版本
	/**
	 * NativeAdInitRunnable reads this only when it runs, so a change takes effect if made before
	 * the posted task executes.
	 */
	public static int placement_id_version = PLACEMENT_ID_VERSION_NORMAL;

	public static void initAllAds(Context context, Handler handler) {

		AdsInitUtil.initFacebookAd(context, handler);
		//是否请求广告
		if (!VideoEditorApplication.adsRemoved && VideoEditorApplication.isAdsEnabled()) {
			AdTrafficControl.getInstace().getShuffleAdType(context, handler);
		}
	}


	public static void initFacebookAd(Context context, Handler handlerEditPlus) {
		handlerEditPlus.post(new NativeAdInitRunnable(context));
	}


}
