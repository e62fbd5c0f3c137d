/*
 * Switches the exit page to PingStart: it records the channel in user prefs, then starts loading
 * PingStart's native ad with the same context.
 */
package com.midadex.videoslide.ads;

import com.midadex.videoslide.UserPrefs;

class ExitHomePingStartRunnable implements Runnable {
    final ExitHomeAdListener listener;

    ExitHomePingStartRunnable( ExitHomeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        UserPrefs.setExitPageChannel( listener.owner.mContext, "PINGSTART");
        PingStartUtilAdExitHome.getInstace().initNativeAd( listener.owner.mContext);
    }
}
