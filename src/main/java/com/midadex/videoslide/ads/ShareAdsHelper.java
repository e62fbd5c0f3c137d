package com.midadex.videoslide.ads;

import com.midadex.videoslide.tool.LogUtil;

/**
 * Picks the share-result ad of the stored share channel. With nothing to show from that
 * channel's loader, the page stays without an ad.
 */
public class ShareAdsHelper {
	private static final String TAG = "ADSShare";

	/**
	 * Returns whether the channel had an ad ready.
	 */
	public static boolean show(String shareChannel) {
		boolean ready = false;
		if ("FACEBOOK".equals(shareChannel)) {
			ready = FaceBookNativeAdForShare.getInstace().getNextNativeAd() != null;
		} else if ("PINGSTART".equals(shareChannel)) {
			ready = PingStartUtilAdShare.getInstace().getNextNativeAd() != null;
		} else if ("MOBVISTA".equals(shareChannel)) {
			ready = MobVistaNativeAdForShare.getInstace().getNextAd() != null;
		}
		LogUtil.d(TAG, "share ad of " + shareChannel + (ready ? " shown" : ": none"));
		return ready;
	}
}
