// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the SDK is not rebuilt;
// this stand-in never fills an ad.
package com.facebook.ads;

/**
 * Events of one ad.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
