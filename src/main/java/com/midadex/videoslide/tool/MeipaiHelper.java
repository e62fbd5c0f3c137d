package com.midadex.videoslide.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shares a video to the Meipai app. Stand-in for the Meipai share SDK: the video is handed to
 * the app with a plain send intent, and a missing app or file is reported as a failed share.
 */
public class MeipaiHelper {

    public interface MeipaiCallback {
        void onShareFailed();
    }

    /** The SDK handle. A plain send intent brings no answer back, so there is none to read. */
    public static class Api {
        public boolean handleIntent(Intent intent, MeipaiCallback callback) {
            return false;
        }
    }

    private static final String MEIPAI_PACKAGE = "com.meitu.meipaimv";
    private static MeipaiHelper instance;

    public final Api api = new Api();

    public static synchronized MeipaiHelper getInstance() {
        if (instance == null) {
            instance = new MeipaiHelper();
        }
        return instance;
    }

    public static void share(Activity activity, MeipaiCallback callback, String videoPath) {
        File file = videoPath == null ? null : new File(videoPath);
        if (file == null || !file.isFile()) {
            callback.onShareFailed();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage(MEIPAI_PACKAGE);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onShareFailed();
        }
    }
}
