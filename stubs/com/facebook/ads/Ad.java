// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the SDK is not rebuilt;
// this stand-in never fills an ad.
package com.facebook.ads;

/**
 * An ad of the network.
 */
public interface Ad {
}
