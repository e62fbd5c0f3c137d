// Stand-in for the PingStart SDK (com.pingstart.adsdk): the SDK is not rebuilt; the app only
// names this type, and no ad is ever handed out.
package com.pingstart.adsdk.model;

/**
 * One ad of the network.
 */
public class Ad {
}
