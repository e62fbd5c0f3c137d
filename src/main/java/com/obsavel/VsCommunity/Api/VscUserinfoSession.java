/*
 * Caches the community account in static fields backed by VsCommunityKeySharedPreferences, with
 * the application instance as context. The user id and login id getters read the preference file
 * when the cached value is empty, and their setters write through to it. Nickname and icon live
 * only in the preferences. The Google, Facebook, Instagram, login type and user page values exist
 * in memory for this run only. clearCurrentUserSession wipes both layers.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;

import com.midadex.videoslide.VideoEditorApplication;
import com.obsavel.VsCommunity.entity.UserpageResonseParam;

/**
 * The signed-in community user of this run. The user id and login id (the requestId of the
 * login, which the server keeps as the session) fall back to the saved preferences, so a login
 * outlives the process; 0 = signed out. The user id, name and icon are kept in the preferences
 * that the screens read.
 */
public class VscUserinfoSession {
    private static final String KEY_USER_ID = "xvideoshoweditor_UserId";
    private static final String KEY_LOGIN_ID = "xvideoshoweditor_LoginID";
    private static final String KEY_NICKNAME = "xvideoshoweditor_usernickname";
    private static final String KEY_ICON = "xvideoshoweditor_userIconName";

    /**
     * 0 is both the empty cache and the signed-out id, matching the preference default.
     */
    private static int userID = 0;
    private static String loginRequestId;
    private static int unReadMessageCount;
    private static String google_channel_id;
    private static String google_user_name;
    private static String facebook_user_id;
    private static String instagram_accesstoken;
    private static String instagram_userId;
    private static String instagram_UserName;
    private static int vscLoginType = 0;
    private static UserpageResonseParam userInfo;

    /**
     * This may be null when no application instance exists; every preference access is then
     * skipped and only the memory values are used.
     */
    private static Context context() {
        return VideoEditorApplication.getInstance();
    }

    public static int getUserID() {
        // While signed out the cache stays 0, so each call reads the preferences again.
        if (userID == 0 && context() != null) {
            userID = VsCommunityKeySharedPreferences.getInt(context(), KEY_USER_ID);
        }
        return userID;
    }

    public static void setUserID(int id) {
        userID = id;
        if (context() != null) {
            VsCommunityKeySharedPreferences.put(context(), KEY_USER_ID, id);
        }
    }

    public static String getLoginRequestId() {
        // Null and empty both mean not cached. The preference default is "", so once a context
        // exists, a signed-out call returns "" rather than null.
        if ((loginRequestId == null || loginRequestId.length() == 0) && context() != null) {
            loginRequestId = VsCommunityKeySharedPreferences.get(context(), KEY_LOGIN_ID);
        }
        return loginRequestId;
    }

    public static void setLoginRequestId(String id) {
        loginRequestId = id;
        if (context() != null) {
            VsCommunityKeySharedPreferences.put(context(), KEY_LOGIN_ID, id);
        }
    }

    /** Signs the user out: this run's values and the saved user and login ids, name and icon. */
    public static void clearCurrentUserSession() {
        userID = 0;
        loginRequestId = null;
        unReadMessageCount = 0;
        google_channel_id = null;
        google_user_name = null;
        vscLoginType = 0;
        facebook_user_id = null;
        instagram_accesstoken = null;
        instagram_userId = null;
        instagram_UserName = null;
        userInfo = null;
        if (context() != null) {
            // Saved values are overwritten with the defaults 0 and "" rather than removed, so
            // later reads see the signed-out state.
            VsCommunityKeySharedPreferences.put(context(), KEY_USER_ID, 0);
            VsCommunityKeySharedPreferences.put(context(), KEY_LOGIN_ID, "");
            VsCommunityKeySharedPreferences.put(context(), KEY_NICKNAME, "");
            VsCommunityKeySharedPreferences.put(context(), KEY_ICON, "");
        }
    }

    public static String getUserNickName() {
        // Returns null without an application context, and "" when nothing is saved.
        return context() == null ? null : VsCommunityKeySharedPreferences.get(context(), KEY_NICKNAME);
    }

    public static void setUserNickName(String name) {
        if (context() != null) {
            VsCommunityKeySharedPreferences.put(context(), KEY_NICKNAME, name);
        }
    }

    public static String getUserIcon() {
        return context() == null ? null : VsCommunityKeySharedPreferences.get(context(), KEY_ICON);
    }

    public static void setUserIcon(String icon) {
        if (context() != null) {
            VsCommunityKeySharedPreferences.put(context(), KEY_ICON, icon);
        }
    }

    /**
     * Kept in memory only, and reset to 0 on sign-out.
     */
    public static void setUnReadMessageCount(int count) {
        unReadMessageCount = count;
    }

    public static String getGoogle_channel_id() {
        return google_channel_id;
    }

    public static void setGoogle_channel_id(String id) {
        google_channel_id = id;
    }

    public static String getGoogle_user_name() {
        return google_user_name;
    }

    public static void setGoogle_user_name(String name) {
        google_user_name = name;
    }

    public static String getFacebook_user_id() {
        return facebook_user_id;
    }

    public static void setInstagram_accesstoken(String token) {
        instagram_accesstoken = token;
    }

    public static void setInstagram_userId(String id) {
        instagram_userId = id;
    }

    public static void setInstagram_UserName(String name) {
        instagram_UserName = name;
    }

    public static int getVSC_LoginType() {
        // This is 0 until set, and again after sign-out.
        return vscLoginType;
    }

    /** 3: signed in with Google (the user page then shows the YouTube channel). */
    public static void setVSC_LoginType(int type) {
        vscLoginType = type;
    }

    public static UserpageResonseParam getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserpageResonseParam info) {
        userInfo = info;
    }
}
