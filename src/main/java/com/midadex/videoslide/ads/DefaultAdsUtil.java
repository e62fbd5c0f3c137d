/*
 * Ad source for AdTrafficControl that only logs. loadAds always returns false, so preAdLoad loads
 * nothing and onCliclAdItem reports the click as unhandled. getAdData returns mAdAppInfos, which
 * nothing in the class assigns, so it is null.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

import com.midadex.videoslide.bean.AdAppInfo;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultAdsUtil implements AdTrafficControl.AdVertisingDataListener {

	private final String TAG = "DefaultAdsUtil";
	
	private Context mContext;

	private ArrayList<AdAppInfo> mAdAppInfos;

	private static DefaultAdsUtil defaultAdsUtil = null;

	/**
	 * Keeps the first call's context in the static instance; later calls get that same instance
	 * whatever context they pass.
	 */
	public static DefaultAdsUtil getInstace(Context mContext) {
		if (defaultAdsUtil == null) {
			defaultAdsUtil = new DefaultAdsUtil(mContext);
		}
		return defaultAdsUtil;
	}

	private DefaultAdsUtil(Context mContext) {
		this.mContext = mContext;
		init(mContext);
	}

	public void init(Context context) {
		LogUtil.v(TAG, "DefaultAdsUtil init");
	}

	@Override
	public List<AdAppInfo> getAdData() {
		return mAdAppInfos;
	}

	@Override
	public void preAdLoad() {
		LogUtil.v(TAG, "DefaultAdsUtil preAdLoad");
		loadAds();
	}

	@Override
	public boolean onCliclAdItem() {
		LogUtil.v(TAG, "DefaultAdsUtil onCliclAdItem");
		return loadAds();
	}

	private boolean loadAds() {
		LogUtil.v(TAG, "DefaultAdsUtil loadAds");
		return false;
	}

	@Override
	public void destoryAd() {
		LogUtil.v(TAG, "DefaultAdsUtil destoryAd");

	}
}
