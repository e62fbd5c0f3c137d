/*
 * Static toast helpers that can be called from any thread. Every variant ends in show(String, int,
 * int), which posts the toast to a main-thread handler with the application instance as its
 * context. The resource-id forms resolve the string on the calling thread first. The showToast,
 * showText and showMessage names are plain aliases.
 */
package com.midadex.videoslide.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.midadex.videoslide.VideoEditorApplication;

/**
 * Static toasts on the application context, posted to the main thread. In the three-argument
 * forms the gravity -1 keeps the default place; the duration is Toast.LENGTH_SHORT (0),
 * Toast.LENGTH_LONG (1), or a time in ms, where 3500 ms and more shows a long toast.
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so the posted Runnable runs on the UI thread whichever thread
     * called show.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(int resId) {
        show(resId, -1, Toast.LENGTH_SHORT);
    }

    public static void show(String text) {
        show(text, -1, Toast.LENGTH_SHORT);
    }

    public static void show(int resId, int gravity, int duration) {
        show(VideoEditorApplication.getInstance().getString(resId), gravity, duration);
    }

    public static void show(final String text, final int gravity, final int duration) {
        // Uses the application instance, not an activity, so a pending toast does not hold on to
        // any screen.
        final Context context = VideoEditorApplication.getInstance();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, toLength(duration));
                // -1 leaves the system's own position; any other value goes to setGravity with
                // zero offsets.
                if (gravity != -1) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }

    static int toLength(int duration) {
        // 0 gives SHORT and 1 gives LONG; 2000 gives SHORT and 3500 gives LONG.
        return duration == Toast.LENGTH_LONG || duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(int resId, int gravity, int duration) {
        show(resId, gravity, duration);
    }

    public static void showToast(String text, int gravity, int duration) {
        show(text, gravity, duration);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    public static void showMessage(String text) {
        show(text);
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showTextRes(int resId) {
        show(resId);
    }

    public static void showTextToast(String text, int gravity, int duration) {
        show(text, gravity, duration);
    }
}
