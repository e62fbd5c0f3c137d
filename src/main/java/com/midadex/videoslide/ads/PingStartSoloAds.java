package com.midadex.videoslide.ads;

import android.content.Context;

import com.midadex.videoslide.bean.AdAppInfo;
import com.pingstart.adsdk.model.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * What the PingStart placements share: the ads the SDK handed out for one slot, in order. The
 * PingStart stand-in hands out none, so the list stays empty and callers take their fallback.
 */
abstract class PingStartSoloAds {
	Context mContext;
	final List<Ad> ads = new ArrayList<Ad>();

	public void initNativeAd(Context context) {
		mContext = context;
	}

	public boolean isLoaded() {
		return !ads.isEmpty();
	}

	public int getAdsSize() {
		return ads.size();
	}

	public Ad getNextNativeAd() {
		return ads.isEmpty() ? null : ads.remove(0);
	}

	// AdVertising*DataListener members of the banner and sticker-select sources
	public void preAdLoad() {
		initNativeAd(mContext);
	}

	public List<AdAppInfo> getAdData() {
		return new ArrayList<AdAppInfo>();
	}

	public void destoryAd() {
		ads.clear();
	}

	public boolean onCliclAdItem() {
		return false;
	}
}
