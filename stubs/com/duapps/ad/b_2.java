// Stand-in for the DU Apps ad SDK (com.duapps.ad, names as the app uses them): the SDK is not
// rebuilt.
package com.duapps.ad;

/**
 * Events of one native ad.
 */
public interface b_2 {
    void onError(c_2 ad, a_2 error);

    void onAdLoaded(c_2 ad);

    void onClick(c_2 ad);
}
