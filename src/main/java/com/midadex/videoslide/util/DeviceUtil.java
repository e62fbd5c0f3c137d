/*
 * Gathers facts about the device and the app for logs and checks: build fields, package version,
 * ids, locale, screen size, free memory, network type and CPU details. Most getters read straight
 * from Build, the package manager or system services; the CPU helpers parse /proc/cpuinfo and
 * cpu0's sysfs frequency files. Screen size is the only shared state: two static fields filled on
 * first use and kept until initScreenSize runs again. Readers that can fail return "", 0 or null
 * instead of throwing, so callers check for those values.
 */
package com.midadex.videoslide.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.midadex.videoslide.media.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

public class DeviceUtil {

    /**
     * Cached display size in pixels; 0 means not read yet, so the getters below call
     * initScreenSize on first use.
     */
    private static int screenWidth;
    private static int screenHeight;

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    /** The device's preferred ABI, e.g. "armeabi-v7a" or "x86". */
    public static String getCpuAbi() {
        // SUPPORTED_ABIS lists ABIs best first; the older CPU_ABI field is used only when that
        // list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed package lookup gives null, which becomes "" here and 0 in getVersionCode.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The IMEI, or "" when the phone state may not be read. */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the device id can throw without phone-state permission; the catch turns that
            // into "", as it does a missing telephony service or a null id.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** Language and country of the locale, e.g. "zh-CN", or the language alone. */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // Locale zh_CN gives "zh-CN"; a locale with only the language "en" gives "en", with no
        // trailing dash.
        return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /** Country of the default locale, e.g. "US". */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isTablet(Context context) {
        // The size bits are masked out of screenLayout; LARGE and XLARGE both pass, since the size
        // constants rise from small to xlarge.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Overwrites both cached values every call, so calling it again after a display change
     * refreshes the getters.
     */
    public static void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            initScreenSize(context);
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            initScreenSize(context);
        }
        return screenHeight;
    }

    /** Free RAM in MB. */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is in bytes; dividing by 1048576 gives whole MB rounded down, e.g. 1610612736
        // bytes gives 1536.
        return info.availMem / 1048576;
    }

    /** "WIFI", "MOBILE" (with the subtype) or "NONE". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // The subtype name follows, e.g. an LTE link gives "MOBILE LTE".
        return "MOBILE " + info.getSubtypeName();
    }

    /** Whether there is a network; if not and showTip is set, a toast says so. */
    public static boolean checkNetwork(Context context, boolean showTip, int tipRes, String tip) {
        if (NetworkUtil.isConnected(context)) {
            return true;
        }
        if (showTip) {
            // A non-null tip wins; tipRes is only read when tip is null.
            Toast.makeText(context, tip != null ? tip : context.getString(tipRes), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /** Model, maker, OS, app version, screen and language, one per line. */
    public static String getDeviceInfo(Context context) {
        return "model:" + getModel() + "\nmanufacturer:" + getManufacturer()
                + "\nos:" + getOsVersion() + "(" + getSdkVersion() + ")"
                + "\napp:" + getVersionName(context) + "(" + getVersionCode(context) + ")"
                + "\nscreen:" + getScreenWidth(context) + "*" + getScreenHeight(context)
                + "\nlanguage:" + getLanguage(context) + "\ncpu:" + getCpuAbi();
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The "Hardware" (or model name) line of /proc/cpuinfo. */
    public static String getCpuName() {
        // ARM kernels name the chip on a "Hardware" line; when there is none, the "model name"
        // line that x86 kernels write is tried.
        String name = readCpuInfo("Hardware");
        return name != null ? name : readCpuInfo("model name");
    }

    /** The CPU's instruction set features from /proc/cpuinfo. */
    public static String getCpuCommand() {
        // ARM lists its features under "Features", x86 under "flags"; null when neither line
        // exists.
        String features = readCpuInfo("Features");
        return features != null ? features : readCpuInfo("flags");
    }

    /** Whether the CPU has NEON (ARM SIMD), which the native encoder uses. */
    public static boolean getCommand() {
        String features = getCpuCommand();
        // A plain substring test on the whole feature line: "neon" on 32-bit ARM, "asimd" on
        // 64-bit ARM.
        return features != null && (features.contains("neon") || features.contains("asimd"));
    }

    /**
     * Returns the trimmed value of the first line whose key matches case-insensitively; e.g.
     * "Features\t: fp asimd" with key "features" gives "fp asimd". Null when the key is absent or
     * the file cannot be read.
     */
    private static String readCpuInfo(String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines with no colon and lines that begin with one.
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(key)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        // The whole file was read without finding the key.
        return null;
    }

    public static int getMaxCpuFreq() {
        return readCpuFreq("cpuinfo_max_freq");
    }

    public static int getMinCpuFreq() {
        return readCpuFreq("cpuinfo_min_freq");
    }

    public static int getCurCpuFreq() {
        return readCpuFreq("scaling_cur_freq");
    }

    /** A cpu0 frequency in kHz from sysfs; 0 when it cannot be read. */
    private static int readCpuFreq(String file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/" + file));
            // The file holds one number in kHz, e.g. "1804800" for 1.8 GHz; an empty file makes
            // readLine return null, and that exception, like a missing file or non-numeric text,
            // is caught and gives 0.
            return Integer.parseInt(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Whether the file is a video that can be opened, with a duration and a picture size. */
    public static boolean isVideoValid(String path) {
        // Rejects a null path, a missing path or a folder before any retriever is made.
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // Only duration (ms) and width are read; both must be present and above zero, and text
            // that does not parse throws, which the catch turns into false.
            return duration != null && Long.parseLong(duration) > 0 && width != null && Integer.parseInt(width) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                // Released on every path, including failures in setDataSource; errors from release
                // itself are ignored so they cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The folder exported videos go to. */
    public static String getOutputPath() {
        return StoragePaths.getOutputPath(1);
    }

    /** The folder for temporary work files. */
    public static String getWorkPath(Context context) {
        return StoragePaths.getTempDir();
    }
}
