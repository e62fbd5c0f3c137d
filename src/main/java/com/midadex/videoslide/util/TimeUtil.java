package com.midadex.videoslide.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** Milliseconds since the epoch. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** Today's date in the given pattern, e.g. "yyyy-MM-dd". */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Whole days from the first date to the second, both in the given pattern; -1 when either
     * cannot be parsed.
     */
    public static long daysBetween(String from, String to, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        try {
            long start = format.parse(from).getTime();
            long end = format.parse(to).getTime();
            return Math.round((end - start) / 86400000.0);
        } catch (ParseException e) {
            return -1;
        }
    }

    /** A server date ("yyyy-MM-dd", maybe followed by a time) in the user's date style. */
    public static String formatTime(String serverDate) {
        if (serverDate == null || serverDate.length() < 10) {
            return serverDate;
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(serverDate.substring(0, 10));
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        } catch (ParseException e) {
            return serverDate;
        }
    }
}
