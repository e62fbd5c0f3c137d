// Stand-in for the DU Apps ad SDK (com.duapps.ad, names as the app uses them): the SDK is not
// rebuilt; no native ad is ever handed out.
package com.duapps.ad;

/**
 * A native ad of the network.
 */
public class c_2 {
}
