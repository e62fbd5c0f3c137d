package com.midadex.videoslide.activity;

import android.app.Activity;

/**
 * The export-and-share screen. So far it holds the ad channels the app supports per placement:
 * AdTrafficControl sends them to the ad server, and UserPrefs and MainActivity2 fall back to them
 * before the server has answered.
 */
public class ShareActivity extends Activity {
	/** Shuffle icon, and the sources of the settings' channel test. */
	public static String[] adNetworksMain = { "GLISPANEWAPI", "MOBVISTA", "MOBILECORE", "PINGSTART", "FACEBOOK" };
	/** App banner. */
	public static String[] adNetworksMobileCore = { "MOBILECORE", "GLISPANEWAPI", "PINGSTART" };
	/** Sticker select. */
	public static String[] adNetworksPingFb = { "PINGSTART", "FACEBOOK" };
	/** Exit home. */
	public static String[] adNetworksFbPingMobC = { "FACEBOOK", "PINGSTART", "MOBVISTA" };
	/** Editor choose. */
	public static String[] adNetworksAdmobFb = { "ADMOB", "FACEBOOK" };
	/** Share. */
	public static String[] adNetworksFbPingMobA = { "FACEBOOK", "PINGSTART", "MOBVISTA" };
	/** Material store. */
	public static String[] adNetworksFbPingMobB = { "FACEBOOK", "PINGSTART", "MOBVISTA" };
	/** Incentive offers. */
	public static String[] adNetworksBaiduIron = { "BAIDU", "IRONSOURCE" };
	/** App wall. */
	public static String[] adNetworksGlispa = { "GLISPANEWAPI" };
	/** Editor-choose ad network (MainActivity2.shareTarget) and exit ad network (MainActivity2.adNetwork). */
	public static String[] shareTargets = adNetworksAdmobFb;
	public static String[] adChannels = adNetworksFbPingMobC;
}
