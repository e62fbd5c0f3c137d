/*
 * Main-thread task that switches the material list to PingStartNativeAdForMaterialList after the
 * first Facebook load fails, using the listener's context.
 */
package com.midadex.videoslide.ads;

class MaterialListErrorRunnable implements Runnable {

  final MaterialListAdsManagerListener listener;

  MaterialListErrorRunnable(MaterialListAdsManagerListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    PingStartNativeAdForMaterialList.getInstace().initNativeAd(this.listener.context);
  }
}
