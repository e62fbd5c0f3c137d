/*
 * Builds an ACTION_VIEW intent for the address and starts it, returning silently on a null context
 * or empty address.
 */
package com.midadex.videoslide.adapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.midadex.videoslide.tool.LogUtil;

/**
 * Opens a campaign's click address in whatever app views it.
 */
public class ClickUtil {
	private static final String TAG = "ClickUtil";

	public static void openClickUrl(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A context that is not an Activity needs a new task to start one.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.d(TAG, "no app opens " + url);
		}
	}
}
