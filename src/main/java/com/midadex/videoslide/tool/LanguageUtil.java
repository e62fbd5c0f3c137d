/*
 * Stores the chosen app language in the "user_info" preferences and pushes it into resource
 * configurations; the same preferences also hold the skip-interstitial flag. setLanguage and init
 * both update the application context's resources and then the given context's, so the current
 * screen and screens created later use the same locale.
 */
package com.midadex.videoslide.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language choice: 0 follows the system, 1 is English.
 */
public class LanguageUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static boolean isLanguageSettingEnabled() {
        return true;
    }

    public static int getLanguage(Context context) {
        return prefs(context).getInt("app_language", 0);
    }

    public static void setLanguage(Context context, int language) {
        prefs(context).edit().putInt("app_language", language).apply();
        apply(context.getApplicationContext(), language);
        apply(context, language);
    }

    /** Applies the stored language to the app's resources. */
    public static void init(Context context) {
        apply(context.getApplicationContext(), getLanguage(context));
        apply(context, getLanguage(context));
    }

    private static void apply(Context context, int language) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        // Any value other than 1, the default 0 included, falls back to Locale.getDefault().
        config.setLocale(language == 1 ? Locale.ENGLISH : Locale.getDefault());
        // The resources change in place; views already inflated keep their old text until they are
        // created again.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static boolean shouldSkipInterstitial(Context context) {
        return prefs(context).getBoolean("skip_interstitial", false);
    }

    public static void setSkipInterstitial(Context context, boolean skip) {
        prefs(context).edit().putBoolean("skip_interstitial", skip).apply();
    }
}
