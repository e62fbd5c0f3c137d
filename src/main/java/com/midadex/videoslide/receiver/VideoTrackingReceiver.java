/*
 * Handles the referrer extra of an install broadcast, but only when lite-referrer handling is
 * enabled. Every non-null referrer is logged. A referrer starting with the lite source prefix also
 * logs a second event and calls unlockProTime(0) on the application.
 */
package com.midadex.videoslide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.tool.LogUtil;

/**
 * 广播接收器
 */
public class VideoTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent data) {
		LogUtil.info("GAV3", "[xxw]com.android.vending.INSTALL_REFERRER");
		if(VideoEditorApplication.isLiteReferrerEnabled()){
			String referrer = data.getStringExtra("referrer");
			if (referrer != null) {
				MobclickAgent.onEvent(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER_BEFOR",referrer);
				// The prefix is matched in plain or percent-encoded form, so
				// "utm_source%3Dlite%26…" qualifies too.
				if((referrer.startsWith("utm_source=lite&") || referrer.startsWith("utm_source%3Dlite%26"))){
					MobclickAgent.onEvent(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER");
					((VideoEditorApplication) context.getApplicationContext()).unlockProTime(0);
				}
			}
		}
	}

}
