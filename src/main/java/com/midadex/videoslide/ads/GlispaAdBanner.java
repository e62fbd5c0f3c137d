package com.midadex.videoslide.ads;

import android.content.Context;

/**
 * Glispa source of the app banner. Glispa serves one native-ad list per client, so, like GlispaAd
 * for the shuffle icon, it hands each call on to the Glispa loader of the shuffle page, which
 * fetches, caches and opens the ads.
 */
public class GlispaAdBanner extends GlispaAd implements AppBannerTrafficControl.AdVertisingBannerDataListener {
	private static GlispaAdBanner sInstance;

	private GlispaAdBanner(Context context, String clientIp, String zoneCode) {
		super(context, clientIp, zoneCode);
	}

	public static GlispaAdBanner getInstace(Context context, String clientIp, String zoneCode) {
		if (sInstance == null) {
			sInstance = new GlispaAdBanner(context, clientIp, zoneCode);
		}
		return sInstance;
	}
}
