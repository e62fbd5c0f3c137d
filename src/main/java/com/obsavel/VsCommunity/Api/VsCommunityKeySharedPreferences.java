package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.content.SharedPreferences;

/** The community's saved values (account, counters, dismissed tips) in one preference file. */
public class VsCommunityKeySharedPreferences {
    private static final String PREFS_NAME = "vs_community";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** The saved text, or "" when none. */
    public static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** The saved number, or 0 when none. */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
