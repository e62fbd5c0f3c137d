/*
 * Logs load outcomes of the shared Facebook native ad that MaterialAudioAdapter shows in type-1 ad
 * rows, and on a click sends an analytics event through MobclickAgent.
 */
package com.midadex.videoslide.adapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.midadex.videoslide.tool.LogUtil;

class AudioAdListener implements AdListener {
    final MaterialAudioAdapter adapter;

    AudioAdListener(MaterialAudioAdapter materialAdapter){
        this.adapter=materialAdapter;
    }
    @Override
    public void onError(Ad ad, AdError adError) {
        LogUtil.i("MaterialAudioAdapterNew", "Ad failed to load");
    }

    @Override
    public void onAdLoaded(Ad ad) {

        LogUtil.i("MaterialAudioAdapterNew", "Ad onAdLoaded");
    }

    @Override
    public void onAdClicked(Ad ad) {
        LogUtil.i("MaterialAudioAdapterNew", "Ad Clicked");
        // Uses the package-visible context of the adapter passed in at construction.
        com.umeng.analytics.MobclickAgent.onEvent(adapter.context, "CLICK_FACEBOOK_NATIVEAD_IN_AUDIO_DOWNLOAD");
    }
}
