package com.midadex.videoslide.ads;

/**
 * PingStart native ads for the incentive offer of the share dialog, one shared instance.
 */
public class PingStartUtilAdShareDialog extends PingStartSoloAds {
	private static PingStartUtilAdShareDialog sInstance;

	public static PingStartUtilAdShareDialog getInstace() {
		if (sInstance == null) {
			sInstance = new PingStartUtilAdShareDialog();
		}
		return sInstance;
	}
}
