/*
 * Ad callback that MaterialMusicAdapter hands to the shared native ad when it binds type-1 rows.
 * Load results and errors are only logged, and a click also sends an analytics event through the
 * adapter's context.
 */
package com.midadex.videoslide.adapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.tool.LogUtil;

class NativeAdListener implements AdListener {
	final MaterialMusicAdapter adapter;
	NativeAdListener(MaterialMusicAdapter parent ) {
		this.adapter = parent;
	}
	@Override
	public void onError(Ad ad, AdError error) {
		LogUtil.info("MaterialMusicAdapter", "Ad failed to load");
	}

	@Override
	public void onAdLoaded(Ad ad) {
		LogUtil.info("MaterialMusicAdapter", "Ad onAdLoaded");
	}

	@Override
	public void onAdClicked(Ad ad) {
		LogUtil.info("MaterialMusicAdapter", "Ad Clicked");
		MobclickAgent.onEvent(adapter.context, "CLICK_FACEBOOK_NATIVEAD_IN_AUDIO_DOWNLOAD");
	}

}
