/*
 * Run on the main thread after FaceBookNativeAdForShare's first load fails: records PINGSTART as
 * the share channel, then starts PingStartUtilAdShare loading.
 */
package com.midadex.videoslide.ads;

import com.midadex.videoslide.UserPrefs;

class PingStartRunnable implements Runnable {
    final FaceBookNativeAdForShare outer;

    PingStartRunnable(FaceBookNativeAdForShare share) {
        this.outer = share;
    }

    public void run() {
        UserPrefs.setShareChannel(this.outer.mContext, "PINGSTART");
        PingStartUtilAdShare.getInstace().initNativeAd(this.outer.mContext);
    }
}
