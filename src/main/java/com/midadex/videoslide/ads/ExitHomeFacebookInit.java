/*
 * Posted to the main looper by the exit-home ad's first initialisation; records Facebook as the
 * exit page channel, then starts Facebook's exit-home ad with the same context.
 */
package com.midadex.videoslide.ads;

import com.midadex.videoslide.UserPrefs;

class ExitHomeFacebookInit implements Runnable {
    final ExitHomeContext scope;

    ExitHomeFacebookInit(ExitHomeContext exitHomeContext) {
        scope = exitHomeContext;
    }

    @Override
    public void run() {
        UserPrefs.setExitPageChannel(scope.home.mContext, "FACEBOOK");
        FacebookAdExitHome.getInstance().initNativeAd(scope.home.mContext);
    }
}
