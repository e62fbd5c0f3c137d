/*
 * Runs on the main looper after the material store ad's first initialisation: it records Facebook
 * as the store channel, then initialises Facebook's store ad with the placement version from
 * AdTrafficControl.
 */
package com.midadex.videoslide.ads;

import com.midadex.videoslide.UserPrefs;

class MobVistaAdForMaterialStoreInit implements Runnable {
    final MobVistaAdForMaterialStore store;

    MobVistaAdForMaterialStoreInit(MobVistaAdForMaterialStore materialStore) {
        store = materialStore;
    }

    @Override
    public void run() {
        UserPrefs.setMaterialStoreChannel(store.mContext,"FACEBOOK");
        FaceBookNativeAdForMaterialStore.getInstace().initNativeAd(store.mContext, AdTrafficControl.getInstace().getPlacementIdVersion());
    }
}
