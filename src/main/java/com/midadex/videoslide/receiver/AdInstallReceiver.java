/*
 * Turns an install broadcast into ad-reward bookkeeping. When the action matches the install
 * action (the one AppInstallReceiver sends), it records the install in UserPrefs and clears both
 * EditorConfig incentive-ad flags. It then reports which placement was waiting: the editor or the
 * export dialog.
 */
package com.midadex.videoslide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.ads.BaiDuIncentiveAds;
import com.midadex.videoslide.tool.LogUtil;

import hl.productor.fxlib.EditorConfig;

public class AdInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// This runs before the action test, so the event is logged for any broadcast that reaches
		// this receiver while that ad is loaded.
		if (BaiDuIncentiveAds.getInstance().isLoaded()) {
			MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_APP_INSTALL_BAIDU");
		}
		LogUtil.debug("test", "reach here ");
		if (intent.getAction().equals("com.duapps.ad.ACTION_INSTALL")) {
			UserPrefs.markAdInstalled(context);
			EditorConfig.needIncentiveAd = false;
			EditorConfig.needIncentiveAdForExport = false;
			// The editor placement wins when both flags are set. Only the matching flag is
			// cleared, so the other stays set.
			if (VideoEditorApplication.incentiveAdInEditor) {
				VideoEditorApplication.incentiveAdInEditor = false;
				MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_EDITORACTIVITY");
			} else if (VideoEditorApplication.incentiveAdInExportDialog) {
				VideoEditorApplication.incentiveAdInExportDialog = false;
				MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_EXPORT_QUALITY_DIALOG");
			}
		}
	}
}
