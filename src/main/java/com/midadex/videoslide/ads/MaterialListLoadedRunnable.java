/*
 * Main-thread task that starts one more Facebook material-list load, using the listener's context
 * and the placement version from AdTrafficControl.
 */
package com.midadex.videoslide.ads;

class MaterialListLoadedRunnable implements Runnable {

    final MaterialListAdsManagerListener listener;

    MaterialListLoadedRunnable(MaterialListAdsManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        FaceBookNativeAdForMaterialList.getInstace().initNativeAd(listener.context, AdTrafficControl.getInstace().getPlacementIdVersion());
    }
}
