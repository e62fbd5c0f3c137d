/*
 * Keeps one shared source for the sticker-select page; each getInstace call replaces its context
 * with the caller's, so preAdLoad works with the context handed in most recently.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

/**
 * PingStart source of the sticker-select page, handed to AppStickerSelectTrafficControl.
 */
public class PingStartUtilAdStickerSelectSolo extends PingStartSoloAds
		implements AppStickerSelectTrafficControl.AdVertisingStickerSelectDataListener {
	private static PingStartUtilAdStickerSelectSolo sInstance;

	public static PingStartUtilAdStickerSelectSolo getInstace(Context context) {
		if (sInstance == null) {
			sInstance = new PingStartUtilAdStickerSelectSolo();
		}
		sInstance.mContext = context;
		return sInstance;
	}
}
