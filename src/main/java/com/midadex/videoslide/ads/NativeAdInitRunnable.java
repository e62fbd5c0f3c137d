/*
 * Task posted by AdsInitUtil.initFacebookAd that initializes the draft-list and then the
 * video-list native ad singletons, passing the placement_id_version read at run time.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

final class NativeAdInitRunnable implements Runnable {

	final Context context;

	NativeAdInitRunnable(Context context) {
		this.context = context ;
	}

	@Override
	public void run() {
		FaceBookNativeAdForMyDraftList.getInstace().initNativeAd(context,AdsInitUtil.placement_id_version);
		FaceBookNativeAdForMyVideoList.getInstace().initNativeAd(context, AdsInitUtil.placement_id_version);
	}
}
