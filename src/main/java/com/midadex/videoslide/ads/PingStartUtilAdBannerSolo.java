/*
 * Keeps one shared source for the app banner; every getInstace call replaces its context with the
 * caller's, and later preAdLoad calls use that context.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

/**
 * PingStart source of the app banner, handed to AppBannerTrafficControl.
 */
public class PingStartUtilAdBannerSolo extends PingStartSoloAds
		implements AppBannerTrafficControl.AdVertisingBannerDataListener {
	private static PingStartUtilAdBannerSolo sInstance;

	public static PingStartUtilAdBannerSolo getInstace(Context context) {
		if (sInstance == null) {
			sInstance = new PingStartUtilAdBannerSolo();
		}
		sInstance.mContext = context;
		return sInstance;
	}
}
