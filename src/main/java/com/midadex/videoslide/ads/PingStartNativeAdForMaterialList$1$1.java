package com.midadex.videoslide.ads;

/**
 * Runnable that calls initNativeAd on the shared instance with the parent's context, not on
 * parent.owner.
 */
class PingStartNativeAdForMaterialList$1$1 implements Runnable {
    final PingStartNativeAdForMaterialList$1 parent;

    PingStartNativeAdForMaterialList$1$1(PingStartNativeAdForMaterialList$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        PingStartNativeAdForMaterialList.getInstace().initNativeAd(parent.context);
    }
}
