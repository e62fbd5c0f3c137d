/*
 * Watches package-install broadcasts for the package name stored as the rewarded ad's app. On a
 * match it logs which of two ad sources is loaded, records the install, and clears the
 * incentive-ad flags. It then broadcasts the install action that AdInstallReceiver handles.
 */
package com.midadex.videoslide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.ads.IronSourceForIncentive;
import com.midadex.videoslide.ads.PingStartUtilAdShareDialog;

import hl.productor.fxlib.EditorConfig;

import java.net.URI;

/**
 * 
 * 应用安装广播接收者-用户广告奖励
 *
 */
public class AppInstallReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		String packageName = intent.getDataString();
		// A data string such as "package:com.example.app" yields the scheme-specific part
		// "com.example.app".
		URI uri = URI.create(packageName);
		packageName = uri.getSchemeSpecificPart();
		if((UserPrefs.getPkgNameAd(context)).equalsIgnoreCase(packageName)) 
		{
			// The first source is checked first, so only one install event is logged even if both
			// are loaded.
			if(IronSourceForIncentive.getInstance().isLoaded()){
				MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_APP_INSTALL_IRONSOURCE");
			}else if(PingStartUtilAdShareDialog.getInstace().isLoaded()){
				MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_APP_INSTALL_PINGSTART");
			}
			UserPrefs.markAdInstalled(context);
			EditorConfig.needIncentiveAd = false;
			EditorConfig.needIncentiveAdForExport = false;
			context.sendBroadcast(new Intent("com.duapps.ad.ACTION_INSTALL"));
		}
	}
}
