/*
 * Runs the daily login-reward reminder from a recurring broadcast. onReceive allows at most one
 * grantLoginReward attempt per calendar day, from hour 8 onward, while login rewards are not
 * disabled. It does this by comparing today's "yyyy-MM-dd" string with the stored push date.
 * grantLoginReward reads the stored streak count and last login date and decides whether a
 * notification should show how many of 3 days remain.
 */
package com.midadex.videoslide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.media.LoginRewardsNotifier;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.TimeUtil;
import com.obsavel.videoeditor.activity.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 业务定时循环接收器
 */

public class BusinessTimeTaskReceiver extends BroadcastReceiver{

    private final String tag = "BusinessTimeTaskReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Calendar mCalendar = Calendar.getInstance();
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        LogUtil.info(tag, "LoginRewardsReceiver Action:" + intent.getAction() + " | hours:" + hour);
        String currentLoginDate = TimeUtil.getCurrentDate("yyyy-MM-dd");
        // 8: 00开始显示每日登录奖励的推送
        if (!VideoEditorApplication.isLoginRewardsDisabled()){
            // Before hour 8 nothing is stored, so a later broadcast the same day can still push.
            if (hour >= 8) {
                try{
                    String loginTime = PrefUtil.getLoginRewardsPushDate(context, "");
                    if (!loginTime.equals(currentLoginDate)) {
                        // The date is saved before grantLoginReward runs. If that method returns
                        // early or throws (the exception is caught and printed), there is no retry
                        // until the date string changes.
                        PrefUtil.setLoginRewardsPushDate(context, currentLoginDate);
                        grantLoginReward(context,intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 进行登录奖励处理
     */
    public void grantLoginReward(Context context,Intent intent) {
        if (Tools.isDebugMode(context)) {
            SimpleDateFormat msdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = msdf.format(new java.util.Date());
            ToastUtil.show("EXEC LoginRewards Receive Time:"+dateString);
        }
        // When the stored closed flag is set the method stops; past this check isLogin is always
        // true.
        boolean isLogin = !PrefUtil.isLoginRewardsClosed(context, false);
        if(!isLogin){
            return;
        }
        int continuousLoginRewardsCounter = PrefUtil.getLoginRewardsDays(context, -1);
        // -1 is returned only when no day count is stored, so nothing is pushed until a count
        // exists.
        if(continuousLoginRewardsCounter==-1){
            return;
        }
        String currentLoginDate = TimeUtil.getCurrentDate("yyyy-MM-dd");
        String lastLoginDate = PrefUtil.getLoginRewardsLastDate(context, "");
        lastLoginDate = lastLoginDate == null ? "" : lastLoginDate;
        long dateDiff = TimeUtil.daysBetween(lastLoginDate, currentLoginDate, "yyyy-MM-dd");
        boolean enableLoginReward = true;
        // Enabled when the count is not 3. When the count is 3, it is enabled only if a last date
        // exists and it is at least 30 days old. Example: count 3 with a 40-day gap enables; with
        // a 10-day gap it does not.
        enableLoginReward = isLogin && !TextUtils.isEmpty(lastLoginDate) && continuousLoginRewardsCounter == 3 && dateDiff >= 0 && dateDiff >= 30 ? true : isLogin && continuousLoginRewardsCounter!=3 ? true : false;
        LogUtil.info(tag, "LoginRewardsReceiver.onReceive enableLoginReward:" + enableLoginReward + " | continuousLoginRewardsCounter:" + continuousLoginRewardsCounter + " | dateDiff:" + dateDiff);
        if (enableLoginReward) {
            LoginRewardsNotifier loginNotifier = new LoginRewardsNotifier(context);
            int loginDays = 0;
            boolean needPush = true;
            // With no last date, loginDays stays 0 and needPush stays true, so a 3-day reminder
            // follows.
            if (!TextUtils.isEmpty(lastLoginDate)) {

                loginDays = 0;
                // A count of 3 with a gap of 0 to 29 days ends without a push.
                if (continuousLoginRewardsCounter == 3 && (dateDiff < 30 && dateDiff >= 0)) {
                    return;
                } else if (dateDiff == 0) {
                    // Same day: the stored count is kept, but no notification is sent.
                    loginDays = PrefUtil.getLoginRewardsDays(context, 0);
                    needPush = false;
                } else if (dateDiff == 1) {
                    // Last login was yesterday, so the stored count carries on.
                    loginDays = PrefUtil.getLoginRewardsDays(context, 0);
                } else {
                    // A gap of more than one day, or a negative difference, restarts the count at
                    // 0.
                    loginDays = 0;
                }
            }
            LogUtil.info(tag, "LoginRewardsReceiver loginDays:" + loginDays + " needPush:" + needPush);
            // Example: stored count 1 and last login yesterday gives 3 - 1 = 2 days needed. The
            // event name then ends in "NEED_2_DAY", with the current time as its value.
            if (needPush && loginDays < 3) {
                //天数不够，推送继续签到提醒
                int loginNeedDays = 3 - loginDays;
                loginNotifier.showLoginRewards(loginNeedDays, false);
                SimpleDateFormat dfLoginDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String showTime = dfLoginDate.format(new java.util.Date());
                MobclickAgent.onEvent(context,"CONTINUOUS_LOGIN_REWARDS_POP_PUSH_NEED_" + loginNeedDays + "_DAY",showTime);
            }
        }
    }
}
