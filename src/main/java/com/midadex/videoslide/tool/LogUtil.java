/*
 * Static wrappers over android.util.Log that send each message at the debug, verbose, info, warn
 * or error level. Every tagged method passes its tag through tag(), so a null tag falls back to
 * DEFAULT_TAG. Every message goes through String.valueOf, so a null message is logged as the text
 * "null" and never reaches Log as null. The two arrayToString overloads only format arrays for use
 * in such messages.
 */
package com.midadex.videoslide.tool;

import android.util.Log;

import java.util.Arrays;

/**
 * Static log helpers. A null tag is logged under the app's default tag.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "VideoSlide";

    /**
     * Shared by every tagged method. Any non-null tag, even an empty one, is passed on unchanged.
     */
    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    public static void log(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag(tag), String.valueOf(msg), tr);
    }

    /**
     * Arrays.toString gives "[a, b]" for {"a", "b"} and "null" for a null array, so the result can
     * be logged directly.
     */
    public static String arrayToString(String[] values) {
        return Arrays.toString(values);
    }

    public static String arrayToString(int[] values) {
        return Arrays.toString(values);
    }
}
