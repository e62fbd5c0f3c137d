package com.midadex.videoslide.ads;

/**
 * PingStart native ads for the share screen, one shared instance.
 */
public class PingStartUtilAdShare extends PingStartSoloAds {
	private static PingStartUtilAdShare sInstance;

	public static PingStartUtilAdShare getInstace() {
		if (sInstance == null) {
			sInstance = new PingStartUtilAdShare();
		}
		return sInstance;
	}
}
