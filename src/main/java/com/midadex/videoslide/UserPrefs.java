/*
 * Reads and writes small user settings in the private "user_info" SharedPreferences file, mostly
 * as static getter and setter pairs that each take any Context. Every method that touches storage
 * looks the file up by name, so all callers share the same values and they survive restarts. Most
 * setters use commit(), which writes to disk before returning, while a few use apply(), which
 * queues the write and returns at once. Getters hand back a fixed default when a key was never
 * stored.
 */
package com.midadex.videoslide;

import android.content.Context;
import android.content.SharedPreferences;

import com.midadex.videoslide.activity.ShareActivity;
import com.midadex.videoslide.util.DeviceUtil;

public class UserPrefs {

    /**
     * The key ends with the app's version name, so after an update the flag lives under a new key
     * and isFirstRun reads true again until it is set for that version.
     */
    public static void setFirstRun(Context context, Boolean first) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putBoolean("is_first_run" + DeviceUtil.getVersionName(context), first).commit();
    }

    /**
     * Defaults to true when nothing is stored for the current version name.
     */
    public static Boolean isFirstRun(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getBoolean("is_first_run" + DeviceUtil.getVersionName(context), true);
    }


    /**
     * Versioned the same way as the first-run flag: each new version name starts over at true.
     */
    public static void setShuffleFirstRun(Context context, Boolean first) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putBoolean("is_shuffle_first_run" + DeviceUtil.getVersionName(context), first).commit();
    }

    public static Boolean isShuffleFirstRun(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getBoolean("is_shuffle_first_run" + DeviceUtil.getVersionName(context), true);
    }

    /**
     * Stored as given; getV7Md5 returns an empty string when nothing was saved.
     */
    public static void setV7Md5(Context context, String md5) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putString("v7_md5", md5).commit();
    }

    public static String getV7Md5(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getString("v7_md5", "");
    }

    /**
     * Stored as a long; the getter returns 0 when unset.
     */
    public static void setAdIntervalTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putLong("ad_intervaltime", time).commit();
    }

    public static long getAdIntervalTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getLong("ad_intervaltime", 0);
    }

    /**
     * Channel setters and getters store a plain string per screen; getters fall back to an entry
     * of a ShareActivity array when unset.
     */
    public static void setShuffleChannel(Context context, String channel) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putString("shuffleChannel", channel).commit();
    }

    public static String getShuffleChannel(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Falls back to element 0 of ShareActivity.adNetworksMain, so that array must have at
        // least one entry or this throws.
        return settings.getString("shuffleChannel", ShareActivity.adNetworksMain[0]);
    }


    public static void setAppBannerChannel(Context context, String channel) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putString("appBannerChannel", channel).commit();
    }

    public static String getAppBannerChannel(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Default is the first entry of adNetworksMobileCore.
        return settings.getString("appBannerChannel", ShareActivity.adNetworksMobileCore[0]);
    }


    public static void setStickerSelectChannel(Context context, String channel) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putString("stickerSelectChannel", channel).commit();
    }

    public static void setShareChannel(Context context, String channel) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putString("shareChannel", channel).commit();
    }

    public static String getShareChannel(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Default is the first entry of adNetworksFbPingMobA.
        return settings.getString("shareChannel", ShareActivity.adNetworksFbPingMobA[0]);
    }

    public static void setMaterialStoreChannel(Context context, String channel) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Uses apply(), so the value is queued and may not be on disk when this returns, though
        // reads in this process already see it.
        settings.edit().putString("materialStoreChannel", channel).apply();
    }

    public static void setIncentiveChannelName(Context context, String channel) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Also written with apply(); the matching getter defaults to element 0 of
        // adNetworksBaiduIron.
        settings.edit().putString("incentive_channel_name", channel).apply();
    }

    public static String getIncentiveChannelName(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getString("incentive_channel_name", ShareActivity.adNetworksBaiduIron[0]);
    }

    public static String getMaterialStoreChannel(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Default is the first entry of adNetworksFbPingMobB.
        return settings.getString("materialStoreChannel", ShareActivity.adNetworksFbPingMobB[0]);
    }

    public static String getStickerSelectChannel(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Default is the first entry of adNetworksPingFb.
        return settings.getString("stickerSelectChannel", ShareActivity.adNetworksPingFb[0]);
    }

    public static void setEditorChooseChannel(Context context, String channel) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putString("editorChooseChannel", channel).commit();
    }

    public static String getEditorChooseChannel(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Unlike most channel getters this defaults to element 1, so adNetworksAdmobFb needs at
        // least two entries.
        return settings.getString("editorChooseChannel", ShareActivity.adNetworksAdmobFb[1]);
    }

    public static void setExitPageChannel(Context context, String channel) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putString("exitPageChannel", channel).commit();
    }

    public static String getExitPageChannel(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Also defaults to element 1, so adNetworksFbPingMobC needs at least two entries.
        return settings.getString("exitPageChannel", ShareActivity.adNetworksFbPingMobC[1]);
    }

    public static void setFontColorProgress(Context context, int progress) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putInt("fontColorProgress", progress).commit();
    }

    public static int getFontColorProgress(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Returns 1791 when no progress value was saved.
        return settings.getInt("fontColorProgress", 1791);
    }

    /**
     * Version code setters and getters for theme, sticker, sound, music and subtitle material
     * share one pattern: an int per kind, 0 until first saved.
     */
    public static void setThemeVerCode(Context context, int verCode) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putInt("themeVerCode", verCode).commit();
    }

    public static int getThemeVerCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getInt("themeVerCode", 0);
    }


    public static void setStickerVerCode(Context context, int verCode) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putInt("stickerVerCode", verCode).commit();
    }

    public static int getStickerVerCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getInt("stickerVerCode", 0);
    }

    public static void setSoundVerCode(Context context, int verCode) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putInt("soundVerCode", verCode).commit();
    }

    public static int getSoundVerCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getInt("soundVerCode", 0);
    }

    public static void setMusicVerCode(Context context, int verCode) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putInt("musicVerCode", verCode).commit();
    }

    public static int getMusicVerCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getInt("musicVerCode", 0);
    }

    public static void setSubtitleVerCode(Context context, int verCode) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putInt("subtitleVerCode", verCode).commit();
    }

    public static int getSubtitleVerCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getInt("subtitleVerCode", 0);
    }

    /**
     * Stored as a long; the getter returns 0 when no preload time was recorded.
     */
    public static void setMobvistaAppWallPreloadTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putLong("mobvista_app_wall_preload_time", time).commit();
    }

    public static long getMobvistaAppWallPreloadTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getLong("mobvista_app_wall_preload_time", 0);
    }

    /**
     * Writes is_theme_holiday_lock with commit().
     */
    public static void setThemeHolidayLock(Context context, Boolean lock) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putBoolean("is_theme_holiday_lock", lock).commit();
    }

    public static Boolean isThemeHolidayLock(Context context) {
        return true;
    }

    public static void setShowSolo(Context context, Boolean lock) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putBoolean("is_show_solo", lock).commit();
    }

    /**
     * Defaults to false.
     */
    public static Boolean isShowSolo(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getBoolean("is_show_solo", false);
    }

    public static void setShowMultiTrimNew(Context context, Boolean needShow) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putBoolean("is_show_multi_trim_new", needShow).commit();
    }

    public static Boolean isShowMultiTrimNew(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Unlike the neighbouring flags this one defaults to true, so it reads as needing to show
        // until set to false.
        return settings.getBoolean("is_show_multi_trim_new", true);
    }

    public static void setClickChangeLog(Context context, Boolean clicked) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putBoolean("is_click_change_log", clicked).commit();
    }

    public static Boolean isClickChangeLog(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Defaults to false until setClickChangeLog stores true.
        return settings.getBoolean("is_click_change_log", false);
    }

    /**
     * Flag and timestamp go into one editor and one commit(), so both keys are written together.
     */
    public static void markAdInstalled(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putBoolean("isAdInstall", true).putLong("AdInstallTime", System.currentTimeMillis()).commit();
    }

    public static boolean isAdInstalledRecently(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        boolean isPreAdInstallFlag = settings.getBoolean("isAdInstall", false);
        long preAdInstallTime = settings.getLong("AdInstallTime", 0L);
        // The window is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int, and it is compared
        // against a long difference; for example an install 3 days ago gives 259,200,000, below
        // the limit, so this returns true, while with no recorded install the flag is false and
        // the result is false whatever the time.
        return isPreAdInstallFlag && (System.currentTimeMillis() - preAdInstallTime) < (7 * 24 * 60 * 60 * 1000);
    }

    public static void setGoogleAdsId(Context context, String id) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Written with apply(); the getter returns an empty string when unset.
        settings.edit().putString("googleAdsId", id).apply();
    }

    public static String getGoogleAdsId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getString("googleAdsId", "");
    }

    public static void setPkgNameAd(Context context, String adPackname) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Written with apply(); the getter returns an empty string when unset.
        settings.edit().putString("pkg_name_ad", adPackname).apply();
    }

    public static String getPkgNameAd(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return settings.getString("pkg_name_ad", "");
    }

    public static void setMarkRemove(Context context, boolean userMarkRemove) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putBoolean("isMarkRemove", userMarkRemove).commit();
    }

    public static boolean isMarkRemove(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Defaults to false.
        return settings.getBoolean("isMarkRemove", false);
    }

    public static void setNewUser(Context context, Boolean flag) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putBoolean("is_new_user", flag).commit();
    }

    public static Boolean isNewUser(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Defaults to false, so a user counts as new only after setNewUser(true).
        return settings.getBoolean("is_new_user", false);
    }

    public static void setShowFirstPage(Context context, Boolean show) {
        // Writes show_first_page with commit().
        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        settings.edit().putBoolean("show_first_page", show).commit();
    }
}
