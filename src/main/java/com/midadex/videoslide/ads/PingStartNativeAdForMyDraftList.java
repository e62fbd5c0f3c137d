package com.midadex.videoslide.ads;

/**
 * PingStart native ads for the draft and video lists, the fallback of their Facebook pools.
 */
public class PingStartNativeAdForMyDraftList extends PingStartSoloAds {
	private static PingStartNativeAdForMyDraftList sInstance;
	private boolean firstShowAd = true;

	public static PingStartNativeAdForMyDraftList getInstace() {
		if (sInstance == null) {
			sInstance = new PingStartNativeAdForMyDraftList();
		}
		return sInstance;
	}

	public void setFirstShowAd(boolean firstShowAd) {
		this.firstShowAd = firstShowAd;
	}
}
