/*
 * Shows or cancels a notification that tells the user how many days of login rewards remain. The
 * constructor gets the NotificationManager and builds an inner helper that holds one Notification,
 * whose icon is chosen from the beta, pro or default launcher icon. showLoginRewards passes the
 * call to the helper, which either cancels or fills a custom RemoteViews layout, attaches a
 * PendingIntent that opens MainActivity2, and posts the notification under the id held in
 * notifyCount.
 */
package com.midadex.videoslide.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;

import app.main.MainActivity2;

public class LoginRewardsNotifier {

    private NotificationHelper helper = null;

    private NotificationManager notificationManager;

    /**
     * This is an instance field starting at 0, so the constructor's increment makes it 1 for every
     * new notifier. The same value is used as the id for both posting and cancelling.
     */
    private int notifyCount = 0;

    private int notificationId = 1002;

    private long lastTime = 0;

    private Context context = null;

    public LoginRewardsNotifier(Context context) {
        this.context = context;
        notifyCount++;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (helper == null) {
            helper = new NotificationHelper(context);
        }
    }

    public void showLoginRewards(int remainDays, boolean cancelAll) {
        helper.showNotification(remainDays, notifyCount, cancelAll);
    }

    /**
     * An inner, non-static class, so it posts and cancels through the enclosing notifier's
     * notificationManager and edits the one Notification object it created.
     */
    class NotificationHelper {

        private Context context;
        private RemoteViews remoteViews;
        private Notification notification;
        private String activityName;

        public NotificationHelper(Context context) {
            this.context = context;
            initNotification();
        }

        private void initNotification() {
            notification = new Notification();
            if (VideoEditorApplication.isBetaVersion()) {
                notification.icon = R.mipmap.ic_launcher_beta;
            } else if (VideoEditorApplication.isProVersion()) {
                notification.icon = R.mipmap.ic_launcher_pro;
            } else {
                notification.icon = R.mipmap.ic_launcher;
            }
        }

        /**
         * A name that does not contain the package prefix gets "com.midadex.videoslide." prepended.
         * This call also sets auto-cancel on the shared notification. The uptime-based request
         * code gives each call its own PendingIntent.
         */
        public PendingIntent createPendingIntent(Context context, String activityName) {
            this.activityName = activityName;
            //创建Intent
            Intent intent = new Intent();
            intent.setAction("continuous_login_rewards_push");
            if (activityName.contains("com.midadex.videoslide") || activityName.equals(MainActivity2.class.getName())) {
                intent.setComponent(new ComponentName(context.getPackageName(), activityName));
            } else {
                intent.setComponent(new ComponentName(context.getPackageName(), "com.midadex.videoslide." + activityName));
            }
            // 设置PendingIntent
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            notification.flags = (notification.flags | Notification.FLAG_AUTO_CANCEL);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            return pendingIntent;
        }

        public void showNotification(int remainDays, int id, boolean cancelAll) {
            // With cancelAll set, the method only cancels and remainDays is ignored.
            if (cancelAll) {
                cancelNotification(id);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_login_rewards_notify_view);
                remoteViews.setImageViewResource(R.id.iv_login_rewards_notify_icon, notification.icon);
                remoteViews.setTextViewText(R.id.tv_login_rewards_notify_title, context.getResources().getString(R.string.login_rewards_title_tip));
                // A remainDays of 1 uses the last-day text. Any other value is passed to
                // String.format on the remain-days resource, so that string needs a placeholder
                // that accepts an int.
                if (remainDays == 1) {
                    remoteViews.setTextViewText(R.id.tv_login_rewards_tip, context.getResources().getString(R.string.login_rewards_last_day_tip));
                } else {
                    String tipString = context.getResources().getString(R.string.login_rewards_remain_days_tip);
                    tipString = String.format(tipString, remainDays);
                    remoteViews.setTextViewText(R.id.tv_login_rewards_tip, tipString);
                }
                // The ticker reuses the title string shown in the layout.
                notification.tickerText = context.getResources().getString(R.string.login_rewards_title_tip);
                notification.contentView = remoteViews;
                PendingIntent pendingIntent = createPendingIntent(context, MainActivity2.class.getName());
                notification.contentIntent = pendingIntent;
                // The id is the same on every call from this notifier, so posting again replaces
                // the earlier notification instead of adding a new one.
                postNotification(id);
            }
        }

        private void postNotification(int id) {
            notificationManager.notify(id, notification);
        }

        private void cancelNotification(int id) {
            notificationManager.cancel(id);
        }
    }
}
