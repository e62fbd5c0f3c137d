// Stand-in for the native media player library's helper (org.stagex.danmaku.helper): time texts
// and the video formats the players take.
package org.stagex.danmaku.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class SystemUtility {
    private static final HashSet<String> VIDEO_FORMATS = new HashSet<String>(Arrays.asList(
            "mp4", "3gp", "3g2", "m4v", "mov", "mkv", "webm", "avi", "flv", "hlv", "wmv", "asf",
            "mpg", "mpeg", "ts", "m2ts", "mts", "vob", "rm", "rmvb", "f4v", "m3u8"));

    /** ms as "mm:ss". */
    public static String getTimeMinSecFormt(int ms) {
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** ms formatted with fmt from minutes, seconds and tenths of a second. */
    public static String getTimeMinSecMsFormt(int ms, String fmt) {
        int t = Math.max(ms, 0);
        return String.format(Locale.US, fmt, t / 60000, (t / 1000) % 60, (t % 1000) / 100);
    }

    /** seconds as "mm:ss". */
    public static String getMinSecFormtTime(int seconds) {
        int s = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Whether a file extension (with or without its dot) is a video format. */
    public static boolean isSupVideoFormat(String ext) {
        if (ext == null) {
            return false;
        }
        String e = ext.startsWith(".") ? ext.substring(1) : ext;
        return VIDEO_FORMATS.contains(e.toLowerCase(Locale.US));
    }

    /** Whether a file name has a video format's extension. */
    public static boolean isSupVideoFormatPont(String name) {
        if (name == null) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && isSupVideoFormat(name.substring(dot + 1));
    }
}
