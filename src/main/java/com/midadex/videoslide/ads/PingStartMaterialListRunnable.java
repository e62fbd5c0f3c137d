/*
 * When run, calls initNativeAd on the shared singleton with the parent's context. The parent's
 * owner field is not used.
 */
package com.midadex.videoslide.ads;

class PingStartMaterialListRunnable implements Runnable {
    final PingStartMaterialListContext parent;

    PingStartMaterialListRunnable(PingStartMaterialListContext parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        PingStartNativeAdForMaterialList.getInstace().initNativeAd(parent.context);
    }
}
