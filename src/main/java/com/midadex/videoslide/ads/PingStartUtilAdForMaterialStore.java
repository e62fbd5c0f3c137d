package com.midadex.videoslide.ads;

/**
 * PingStart native ads for the material store, one shared instance.
 */
public class PingStartUtilAdForMaterialStore extends PingStartSoloAds {
	private static PingStartUtilAdForMaterialStore sInstance;

	public static PingStartUtilAdForMaterialStore getInstace() {
		if (sInstance == null) {
			sInstance = new PingStartUtilAdForMaterialStore();
		}
		return sInstance;
	}
}
