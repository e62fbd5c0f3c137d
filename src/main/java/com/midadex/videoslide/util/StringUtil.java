package com.midadex.videoslide.util;

public class StringUtil {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * The sign salt passes through here before signing. The salt in the code is a placeholder and
     * its decoding is not rebuilt, so the value comes back as it was given.
     */
    public static String transform(String value, int mode, String charset) {
        return value;
    }
}
