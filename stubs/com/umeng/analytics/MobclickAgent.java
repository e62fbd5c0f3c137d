// Stand-in for Umeng analytics (com.umeng.analytics): the service is not rebuilt; events and page
// sessions are accepted and sent nowhere.
package com.umeng.analytics;

import android.content.Context;

/**
 * Counts events and the time spent on each screen.
 */
public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    /**
     * An event with a number: a count or a duration in milliseconds.
     */
    public static void onEvent(Context context, String eventId, long value) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
