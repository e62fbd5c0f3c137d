/*
 * On any broadcast it delivers, this receiver asks for LoginRewardsService to be started, unless a
 * running check by class name says the service is already up. Either outcome is logged.
 */
package com.midadex.videoslide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midadex.videoslide.materialdownload.MaterialDownloadManager2;
import com.midadex.videoslide.service.LoginRewardsService;
import com.midadex.videoslide.tool.LogUtil;

public class BootCompleteReceiver extends BroadcastReceiver {

	private final String tag = "BootCompleteReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.info(tag, "BootCompleteReceiver Action:" + intent.getAction());
		// The check compares against the service's fully qualified class name, so a rename of the
		// service class changes what it matches.
		if (!MaterialDownloadManager2.isServiceRunning(context, LoginRewardsService.class.getName())) {
			Intent svc = new Intent(context, LoginRewardsService.class);
			context.startService(svc);
			LogUtil.info(tag, "BootCompleteReceiver starting！");
		} else {
			LogUtil.info(tag, "BootCompleteReceiver has started！");
		}
	}
}
