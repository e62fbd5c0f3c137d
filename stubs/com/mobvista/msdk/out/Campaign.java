// Stand-in for the MobVista SDK (com.mobvista.msdk): the SDK is not rebuilt; the app only
// names this type, and no campaign is ever handed out.
package com.mobvista.msdk.out;

/**
 * One ad campaign of the network.
 */
public class Campaign {
}
