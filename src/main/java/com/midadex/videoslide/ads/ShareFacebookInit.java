/*
 * Runs on the main looper after the share ad's first initialisation, storing Facebook as the share
 * channel with the share ad's context, then starting Facebook's share ad with the application
 * context.
 */
package com.midadex.videoslide.ads;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.UserPrefs;

class ShareFacebookInit implements Runnable {
    final MobVistaNativeAdForShare share;

    ShareFacebookInit(MobVistaNativeAdForShare shareAd) {
        share = shareAd;
    }

    @Override
    public void run() {
        UserPrefs.setShareChannel(share.mContext, "FACEBOOK");
        FaceBookNativeAdForShare.getInstace().initNativeAd(VideoEditorApplication.getAppContext(), AdTrafficControl.getInstace().getPlacementIdVersion());

    }
}
