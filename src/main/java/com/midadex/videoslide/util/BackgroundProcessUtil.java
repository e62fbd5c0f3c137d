/*
 * Kills background processes of other apps through ActivityManager, holding no state beyond a
 * lazily made singleton; each call walks the running process list once.
 */
package com.midadex.videoslide.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class BackgroundProcessUtil {

    private static BackgroundProcessUtil instance;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; the first
     * call creates it and later calls return the same one.
     */
    public static synchronized BackgroundProcessUtil getInstance() {
        if (instance == null) {
            instance = new BackgroundProcessUtil();
        }
        return instance;
    }

    /** Kills the processes of other packages that run in the background, to free memory. */
    public void killBackgroundProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        String own = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Importance values grow as a process matters less, so this skips foreground, visible
            // and service processes and kills only less important ones; a process with no package
            // list is skipped.
            if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE || info.pkgList == null) {
                continue;
            }
            for (String pkg : info.pkgList) {
                // The app's own package is never killed, even when it shares a process entry with
                // others.
                if (!pkg.equals(own)) {
                    am.killBackgroundProcesses(pkg);
                }
            }
        }
    }
}
