package com.midadex.videoslide.ads;

/**
 * The DoubleClick banner of the home screen, kept in step with MainActivity2's lifecycle. Nothing
 * in the app loads this banner (and the ad SDK stand-ins give no ad), so there is never a banner
 * to resume, pause or release.
 */
public class BannerDoubleClickAd {
	private static BannerDoubleClickAd sInstance;

	public static BannerDoubleClickAd getInstace() {
		if (sInstance == null) {
			sInstance = new BannerDoubleClickAd();
		}
		return sInstance;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
