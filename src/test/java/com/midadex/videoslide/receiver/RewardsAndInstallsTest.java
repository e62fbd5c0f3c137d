/*
 * Sends system broadcasts to the app's receivers under Robolectric and checks what they leave
 * behind. That covers the login-rewards service and its hourly alarm, the daily reminder
 * notification, the pro unlock from an install referrer, and the reward for installing an
 * advertised app. setUp moves the default time zone so that the local hour is near noon; tearDown
 * restores it and clears the pro flag that the rewards set. broadcast idles the main looper so
 * each receiver has run before the asserts, and reminder reads notification id 1.
 */
package com.midadex.videoslide.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.service.LoginRewardsService;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.util.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import hl.productor.fxlib.EditorConfig;

/** From the system's side: boot, the hourly alarm, the referrer and app installs. */
@RunWith(RobolectricTestRunner.class)
public class RewardsAndInstallsTest {

    private TimeZone zone;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The reminder is pushed from 8:00 on: a zone where the local hour now is between 8 and 20.
        zone = TimeZone.getDefault();
        // Worked example: at 15:00 UTC the offset is (12 - 15 + 24) % 24 = 21, which is over 12
        // and so becomes -3, giving GMT-03:00 where it is noon.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((12 - utcHour) + 24) % 24;
        if (offset > 12) offset -= 24;
        // %+03d writes the offset with its sign and two digits, so -3 becomes GMT-03:00 and 5
        // becomes GMT+05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        EditorConfig.loginRewardsProActive = false;
    }

    private static String daysAgo(int days) {
        // Multiplying by the long 86400000L keeps the product in long, where an int product would
        // overflow past 24 days.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification reminder() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null result means no reminder was posted under id 1.
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void bootSetsTheHourlyAlarmWhoseReceiverRemindsOncePerDay() throws Exception {
        // One rewarded day with the last one yesterday makes today the second day of the streak.
        PrefUtil.setLoginRewardsDays(app, 1);
        PrefUtil.setLoginRewardsLastDate(app, daysAgo(1));

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(LoginRewardsService.class.getName(), started.getComponent().getClassName());
        // The boot receiver only asks for the service, so the service is built and started here by
        // hand to schedule the alarm.
        Robolectric.buildService(LoginRewardsService.class, started).create().startCommand(0, 1);

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // A stored alarm state of 2 is what the service leaves once it has set the alarm.
        assertEquals(2, PrefUtil.getBusinessAlarmState(app));

        // Firing the alarm's pending intent delivers the tick to its receiver, which runs once the
        // looper is idled.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification first = reminder();
        assertNotNull("second day of three: the reminder tells the days left", first);
        assertEquals(TimeUtil.getCurrentDate("yyyy-MM-dd"), PrefUtil.getLoginRewardsPushDate(app, ""));
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals("continuous_login_rewards_push", open.getAction());
        assertEquals("app.main.MainActivity2", open.getComponent().getClassName());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the notifications first means any reminder found next was posted by the second
        // tick.
        nm.cancelAll();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("one reminder a day", reminder());

        // turning the reminder off on the home screen cancels this alarm
        am.cancel(PendingIntent.getBroadcast(app, 0, new Intent(app, BusinessTimeTaskReceiver.class), 0));
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void noReminderWhenTheRewardsAreClosedTheStreakIsDoneOrPushIsOff() {
        Intent tick = new Intent(app, BusinessTimeTaskReceiver.class);
        PrefUtil.setLoginRewardsDays(app, 1);
        PrefUtil.setLoginRewardsLastDate(app, daysAgo(1));
        PrefUtil.setLoginRewardsClosed(app, true);
        broadcast(tick);
        assertNull(reminder());

        PrefUtil.setLoginRewardsClosed(app, false);
        // The push date is cleared in each case below, so an earlier reminder on the same day
        // cannot be what stops a new one.
        PrefUtil.setLoginRewardsPushDate(app, "");
        PrefUtil.setLoginRewardsDays(app, 3);
        PrefUtil.setLoginRewardsLastDate(app, daysAgo(10));
        broadcast(tick);
        assertNull("pro is still active from the three days", reminder());

        PrefUtil.setLoginRewardsPushDate(app, "");
        PrefUtil.setLoginRewardsDays(app, 1);
        PrefUtil.setLoginRewardsLastDate(app, daysAgo(5));
        broadcast(tick);
        assertNotNull("a broken streak starts again: three days to go", reminder());

        PrefUtil.setLoginRewardsPushClosed(app, true);
        // With push turned off, starting the service schedules no alarm.
        Robolectric.buildService(LoginRewardsService.class).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void theLiteReferrerUnlocksProAndOtherReferrersDoNot() {
        Intent other = new Intent("com.android.vending.INSTALL_REFERRER");
        other.putExtra("referrer", "utm_source=google&utm_medium=cpc");
        broadcast(other);
        assertFalse(VideoEditorApplication.isProVersion());

        Intent lite = new Intent("com.android.vending.INSTALL_REFERRER");
        // This referrer is URL-encoded and reads utm_source=lite once decoded, while the first one
        // is plain text with another source.
        lite.putExtra("referrer", "utm_source%3Dlite%26utm_medium%3Dbanner");
        broadcast(lite);
        assertTrue(VideoEditorApplication.isProVersion());
    }

    /** The system's PACKAGE_ADDED for the manifest receiver (Robolectric keeps no data scheme of a manifest filter). */
    private Intent packageAdded(String pkg) {
        // The package: URI carries the installed package's name, which is compared with the stored
        // advertised name.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        intent.setClass(app, AppInstallReceiver.class);
        return intent;
    }

    @Test
    public void installingTheAdvertisedAppGrantsTheReward() {
        UserPrefs.setPkgNameAd(app, "com.example.game");
        EditorConfig.needIncentiveAd = true;
        EditorConfig.needIncentiveAdForExport = true;
        VideoEditorApplication.incentiveAdInEditor = true;

        // Installing a package other than the advertised one leaves every reward flag as it was
        // set.
        broadcast(packageAdded("com.example.other"));
        assertFalse(UserPrefs.isAdInstalledRecently(app));
        assertTrue(EditorConfig.needIncentiveAd);

        broadcast(packageAdded("com.example.game"));
        assertTrue(UserPrefs.isAdInstalledRecently(app));
        assertFalse(EditorConfig.needIncentiveAd || EditorConfig.needIncentiveAdForExport);
        assertFalse("the ad-install broadcast reached its receiver", VideoEditorApplication.incentiveAdInEditor);
    }
}
