package com.midadex.videoslide.umengpush;

import android.content.Intent;

/**
 * Whether a screen was opened from a push message: such intents carry "pushOpen" = true (the key
 * the material screens read).
 */
public class PushUtil {

    public static boolean isPushIntent(Intent intent) {
        return intent != null && intent.getBooleanExtra("pushOpen", false);
    }
}
