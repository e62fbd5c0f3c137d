package com.midadex.videoslide.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.midadex.videoslide.receiver.AppInstallReceiver;

/**
 * Started after an incentive ad is clicked: while it runs, the install of the advertised app
 * (UserPrefs.getPkgNameAd) reaches AppInstallReceiver, which grants the reward.
 */
public class AdsService extends Service {
	private AppInstallReceiver installReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		installReceiver = new AppInstallReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(installReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (installReceiver != null) {
			unregisterReceiver(installReceiver);
			installReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
