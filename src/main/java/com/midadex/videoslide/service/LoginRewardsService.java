package com.midadex.videoslide.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.receiver.BusinessTimeTaskReceiver;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.PrefUtil;

/**
 * Started after boot (BootCompleteReceiver): sets the alarm that wakes BusinessTimeTaskReceiver
 * every hour, which posts the login-rewards reminder once a day from 8:00. The alarm is the one
 * that the home screen cancels when the user turns the reminder off (business alarm state 2).
 */
public class LoginRewardsService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!VideoEditorApplication.isLoginRewardsDisabled()
                && !PrefUtil.isLoginRewardsPushClosed(this, false)) {
            // the same PendingIntent (request 0, flags 0) that the home screen cancels
            Intent alarmIntent = new Intent(this, BusinessTimeTaskReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    AlarmManager.INTERVAL_HOUR, pendingIntent);
            PrefUtil.setBusinessAlarmState(this, 2);
            LogUtil.info("LoginRewardsService", "login rewards alarm set");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
