/*
 * Typed getters and setters over the private "user_info" SharedPreferences, plus a fixed feedback
 * address and the CREATE TABLE text for four music and sound tables. Every public accessor goes
 * through the private get/put helpers, which open the preferences from the given Context on each
 * call and write with apply(). Some keys have a version code or version string appended, so each
 * app version gets its own copy of that flag. The one-argument getBoolean/setBoolean pair uses the
 * application instance in place of a passed Context.
 */
package com.midadex.videoslide.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.midadex.videoslide.VideoEditorApplication;

/**
 * App settings and one-time flags in the "user_info" preferences. Each getter takes the
 * default its callers rely on; the "should show" tips answer true once and then false.
 */
public class PrefUtil {

    /**
     * Returned as is by getFeedbackEmail; nothing else in the class reads it.
     */
    private static final String FEEDBACK_EMAIL = "support@mail.example";

    /**
     * Every accessor uses the same name and MODE_PRIVATE, so all keys live in one file that is
     * private to the app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        // apply() updates the in-memory copy at once and writes to disk in the background without
        // reporting failure, so a read right after a set sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Overloaded by the public getBoolean(String). This private form is the one chosen whenever a
     * Context is passed.
     */
    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** True the first time a one-time tip is asked for, false afterwards. */
    private static boolean firstTime(Context context, String key) {
        // A stored true means the tip was already given. The first call finds the default false,
        // stores true and returns true. So shouldShowShareTips, for example, returns true, then
        // false on every later call until the preferences are cleared.
        if (getBoolean(context, key, false)) {
            return false;
        }
        putBoolean(context, key, true);
        return true;
    }

    // Whether the main screen is running: "true" or "false".
    public static void setAppRunning(Context context, String running) {
        // Stored as a string, not a boolean. getMainStarted returns "false" until this is first
        // called.
        putString(context, "main_started", running);
    }

    public static String getMainStarted(Context context) {
        return getString(context, "main_started", "false");
    }

    /**
     * Uses the application instance, so it can be called where no Context is at hand. It reads the
     * same file as the Context forms, so getBoolean("so_checked") returns the same value as
     * isSoChecked. An unset key gives false.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(VideoEditorApplication.getInstance(), key, false);
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(VideoEditorApplication.getInstance(), key, value);
    }

    /** With mark false, tells whether the lite unlock dialog was shown; with true, records it. */
    public static boolean checkLiteUnlockShown(Context context, boolean mark) {
        // The mark is written before the read, so a call with true always returns true, while a
        // call with false only reports.
        if (mark) {
            putBoolean(context, "lite_unlock_shown", true);
        }
        return getBoolean(context, "lite_unlock_shown", false);
    }

    public static boolean needDraftToJson(Context context) {
        // Defaults to true, so the conversion keeps being asked for until
        // setNeedDraftToJson(false) records it as done.
        return getBoolean(context, "need_draft_to_json", true);
    }

    public static void setNeedDraftToJson(Context context, boolean need) {
        putBoolean(context, "need_draft_to_json", need);
    }

    public static String getFirstLoginDate(Context context, String def) {
        return getString(context, "first_login_date", def);
    }

    public static void setFirstLoginDate(Context context, String date) {
        putString(context, "first_login_date", date);
    }

    public static boolean isSoChecked(Context context) {
        return getBoolean(context, "so_checked", false);
    }

    public static boolean shouldShowUpdateBadge(Context context, int versionCode) {
        // The key includes the version code, so 57 gives "update_badge_57". Each new version code
        // therefore shows the badge by default until it is set to false for that version.
        return getBoolean(context, "update_badge_" + versionCode, true);
    }

    public static void setUpdateBadge(Context context, int versionCode, boolean show) {
        putBoolean(context, "update_badge_" + versionCode, show);
    }

    public static boolean shouldShowUpdateDialog(Context context, int versionCode) {
        // Uses its own "update_dialog_" key, separate from the badge, with the same default of
        // true for a version that was never set.
        return getBoolean(context, "update_dialog_" + versionCode, true);
    }

    public static void setShowContestNew(Context context, boolean show) {
        putBoolean(context, "show_contest_new", show);
    }

    public static boolean hasUploadedVideo(Context context) {
        return getBoolean(context, "uploaded_video", false);
    }

    public static boolean shouldShowChangelog(Context context, int versionCode) {
        return getBoolean(context, "show_changelog_" + versionCode, true);
    }

    public static void setShowChangelog(Context context, int versionCode, boolean show) {
        putBoolean(context, "show_changelog_" + versionCode, show);
    }

    public static boolean shouldShowUploadBonusTip(Context context) {
        return firstTime(context, "upload_bonus_tip_shown");
    }

    public static boolean shouldShowShareTips(Context context) {
        return firstTime(context, "share_tips_shown");
    }

    public static boolean isFilterTipEnabled(Context context) {
        // Like the two should-show methods above, asking consumes the flag: the first call returns
        // true and every later call returns false. Each of the four tips uses its own key, so each
        // is given once on its own.
        return firstTime(context, "filter_tip_shown");
    }

    public static boolean isMoveTipEnabled(Context context) {
        return firstTime(context, "move_tip_shown");
    }

    // Login rewards: days in a row (-1 before the first), the last rewarded date and switches.
    public static int getLoginRewardsDays(Context context, int def) {
        // The caller's def is returned until setLoginRewardsDays has stored a value.
        return getInt(context, "login_rewards_days", def);
    }

    public static void setLoginRewardsDays(Context context, int days) {
        putInt(context, "login_rewards_days", days);
    }

    public static String getLoginRewardsLastDate(Context context, String def) {
        return getString(context, "login_rewards_last_date", def);
    }

    public static void setLoginRewardsLastDate(Context context, String date) {
        putString(context, "login_rewards_last_date", date);
    }

    public static boolean isLoginRewardsClosed(Context context, boolean def) {
        return getBoolean(context, "login_rewards_closed", def);
    }

    public static void setLoginRewardsClosed(Context context, boolean closed) {
        putBoolean(context, "login_rewards_closed", closed);
    }

    public static boolean isLoginRewardsPushClosed(Context context, boolean def) {
        return getBoolean(context, "login_rewards_push_closed", def);
    }

    public static void setLoginRewardsPushClosed(Context context, boolean closed) {
        putBoolean(context, "login_rewards_push_closed", closed);
    }

    public static String getLoginRewardsPushDate(Context context, String def) {
        return getString(context, "login_rewards_push_date", def);
    }

    public static void setLoginRewardsPushDate(Context context, String date) {
        putString(context, "login_rewards_push_date", date);
    }

    public static int getBusinessAlarmState(Context context) {
        return getInt(context, "business_alarm_state", 0);
    }

    /** 2 while the daily login-rewards reminder alarm is set. */
    public static void setBusinessAlarmState(Context context, int state) {
        putInt(context, "business_alarm_state", state);
    }

    /**
     * No method of this class writes "incentive_ads_flag", so this returns 0 unless the key is
     * already in the file.
     */
    public static int getIncentiveAdsFlag(Context context) {
        return getInt(context, "incentive_ads_flag", 0);
    }

    // Settings screen choices.
    public static int getExportQuality(Context context, int def) {
        // The export settings take their default from the caller, so an unset key returns whatever
        // default each caller passes.
        return getInt(context, "export_quality", def);
    }

    public static void setExportQuality(Context context, int value) {
        putInt(context, "export_quality", value);
    }

    public static int getExportPath(Context context, int def) {
        return getInt(context, "export_path", def);
    }

    public static void setExportPath(Context context, int value) {
        putInt(context, "export_path", value);
    }

    public static int getExportMode(Context context, int def) {
        return getInt(context, "export_mode", def);
    }

    public static void setExportMode(Context context, int value) {
        putInt(context, "export_mode", value);
    }

    /** 1 white, 2 black, 3 blurred. */
    public static int getVideoBackground(Context context, int def) {
        return getInt(context, "video_background", def);
    }

    public static void setVideoBackground(Context context, int value) {
        putInt(context, "video_background", value);
    }

    public static boolean isPushEnabled(Context context) {
        return getBoolean(context, "push_enabled", true);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        putBoolean(context, "push_enabled", enabled);
    }

    public static boolean isHwAccEnabled(Context context) {
        return getBoolean(context, "hw_acc_enabled", false);
    }

    public static void setHwAccEnabled(Context context, boolean enabled) {
        putBoolean(context, "hw_acc_enabled", enabled);
    }

    /** 0 hides the setting, 1 on, 2 off. */
    public static int getFileScanPolicy(Context context) {
        // An unset key gives 0, which keeps the setting hidden until a policy is stored.
        return getInt(context, "file_scan_policy", 0);
    }

    public static void setFileScanPolicy(Context context, int policy) {
        putInt(context, "file_scan_policy", policy);
    }

    public static int getSquareMode(Context context) {
        return getInt(context, "square_mode", 0);
    }

    public static void setSquareMode(Context context, int mode) {
        putInt(context, "square_mode", mode);
    }

    public static int getWatermarkMode(Context context) {
        return getInt(context, "watermark_mode", 0);
    }

    public static void setWatermarkMode(Context context, int mode) {
        putInt(context, "watermark_mode", mode);
    }

    public static int getSortType(Context context) {
        return getInt(context, "sort_type", 0);
    }

    public static void setSortType(Context context, int type) {
        putInt(context, "sort_type", type);
    }

    // Per-version "done" marks; false makes the work run again for that version.
    public static void setMaterialScanned(Context context, boolean done, String version) {
        // The version string is appended to the key, so "1.2" gives "material_scanned_1.2". A new
        // version starts with an unset key for each of these three marks.
        putBoolean(context, "material_scanned_" + version, done);
    }

    public static void saveMusicState(Context context, boolean done, String version) {
        putBoolean(context, "music_state_" + version, done);
    }

    public static void setAssetsCopied(Context context, boolean done, String version) {
        putBoolean(context, "assets_copied_" + version, done);
    }

    public static String getFeedbackEmail() {
        return FEEDBACK_EMAIL;
    }

    /** CREATE TABLE statement of the music and sound history/category tables. */
    public static String getCreateTableSql(String table) {
        // The table name must match exactly via equals. IF NOT EXISTS lets the statement run on
        // every database open without failing when the table already exists.
        if ("music_history".equals(table)) {
            return "CREATE TABLE IF NOT EXISTS music_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " name VARCHAR(256), artist VARCHAR(256), time VARCHAR(50), duration INTEGER,"
                    + " album_artist VARCHAR(256), express VARCHAR(256), music_name VARCHAR(256),"
                    + " music_express VARCHAR(256), song_id VARCHAR(100), album_id BIGINT(30),"
                    + " path VARCHAR(256), type INTEGER, isplay INTEGER, file_state INTEGER,"
                    + " last_time BIGINT(30))";
        }
        // music_category, sound_category and sounds_history all get the same two-column schema: an
        // integer key and ver_code.
        if ("music_category".equals(table)) {
            return "CREATE TABLE IF NOT EXISTS music_category (_id INTEGER PRIMARY KEY not null, ver_code INTEGER)";
        }
        if ("sound_category".equals(table)) {
            return "CREATE TABLE IF NOT EXISTS sound_category (_id INTEGER PRIMARY KEY not null, ver_code INTEGER)";
        }
        if ("sounds_history".equals(table)) {
            return "CREATE TABLE IF NOT EXISTS sounds_history (_id INTEGER PRIMARY KEY not null, ver_code INTEGER)";
        }
        // Any other name, including null, gives null, so callers must check the result before
        // executing it.
        return null;
    }
}
