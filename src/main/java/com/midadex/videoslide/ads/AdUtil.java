/*
 * Picks the text shown as an ad's name: in debug mode the ad title replaces the given name,
 * otherwise a null name becomes an empty string.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

import com.obsavel.videoeditor.activity.Tools;

public class AdUtil {
	private static final boolean isShowAdName = false;

	public static String showAdNametitle(Context activity, String name, String adTitle) {
		if (Tools.isDebugMode(activity)) {
			name = adTitle;
		} else {
			if (name == null || name.equals("")) {
				name = "";
			}
		}
		return name;
	}
}
