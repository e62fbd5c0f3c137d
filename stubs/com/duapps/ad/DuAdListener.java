// Stand-in for the DU Apps ad SDK (com.duapps.ad): the SDK is not rebuilt.
package com.duapps.ad;

/**
 * Events of one native ad.
 */
public interface DuAdListener {
    void onError(DuNativeAd ad, DuAdError error);

    void onAdLoaded(DuNativeAd ad);

    void onClick(DuNativeAd ad);
}
