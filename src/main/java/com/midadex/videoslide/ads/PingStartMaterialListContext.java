/*
 * Pairs a PingStartNativeAdForMaterialList with a Context so a runnable can carry both.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

class PingStartMaterialListContext {
    final PingStartNativeAdForMaterialList owner;
    final Context context;

    PingStartMaterialListContext(PingStartNativeAdForMaterialList owner, Context context) {
        this.owner = owner;
        this.context = context;
    }
}
