/*
 * Wraps the system clock and turns epoch milliseconds into local date-time text, building a new
 * SimpleDateFormat on each call with the device's default locale and time zone.
 */
package com.midadex.videoslide.bitmap;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间操作类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * 与Date().getTime()功能一致
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * isFancy 为 true 时格式为 yyyy-MM-dd HH:mm:ss，否则为 yyyyMMddHHmmss
     */
    public static String formatTime(long currentTimeMillis, boolean isFancy) {
        String format;
        if (isFancy) {
            format = "yyyy-MM-dd HH:mm:ss";
        } else {
            format = "yyyyMMddHHmmss";
        }
        // A fresh formatter per call means no SimpleDateFormat is shared, since that class is not
        // thread-safe; the compact pattern always yields fourteen digits.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date curDate = new Date(currentTimeMillis);
        return formatter.format(curDate);
    }
}
