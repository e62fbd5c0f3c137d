package com.midadex.videoslide.ads;

import android.content.Context;

import com.midadex.videoslide.bean.AdAppInfo;

import java.util.List;

/**
 * Glispa source of the shuffle icon. Glispa serves one native-ad list per client, so this hands each
 * call on to the Glispa loader of the shuffle page, which fetches, caches and opens the ads.
 */
public class GlispaAd implements AdTrafficControl.AdVertisingDataListener {
	private static GlispaAd sInstance;
	private final GlispaAdShufflePage glispa;

	GlispaAd(Context context, String clientIp, String zoneCode) {
		glispa = GlispaAdShufflePage.getInstace(context, clientIp, zoneCode);
	}

	public static GlispaAd getInstace(Context context, String clientIp, String zoneCode) {
		if (sInstance == null) {
			sInstance = new GlispaAd(context, clientIp, zoneCode);
		}
		return sInstance;
	}

	@Override
	public void preAdLoad() {
		glispa.preAdLoad();
	}

	@Override
	public List<AdAppInfo> getAdData() {
		return glispa.getAdData();
	}

	@Override
	public void destoryAd() {
		glispa.destoryAd();
	}

	@Override
	public boolean onCliclAdItem() {
		return glispa.onCliclAdItem();
	}
}
