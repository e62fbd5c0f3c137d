package com.obsavel.log;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.midadex.videoslide.tool.LogUtil;
import com.obsavel.videoeditor.activity.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Debug log capture: while started, this process's logcat goes to a file in the app's log folder;
 * after an export crash the zipped logs are uploaded to the app's server. On in debug builds.
 */
public class ConfigInfo {
    private static final String TAG = "ConfigInfo";
    /** Handler messages of uploadZip: done (obj = the zip file), failed. */
    public static final int MSG_UPLOAD_END = 8;
    public static final int MSG_UPLOAD_FAILED = 3;

    private static ConfigInfo instance;
    private final Context context;
    private java.lang.Process logcat;

    private ConfigInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ConfigInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigInfo(context);
        }
        return instance;
    }

    public static boolean isLogEnabled(Context context) {
        return Tools.isDebugMode(context);
    }

    private static File logDir(Context context) {
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        dir.mkdirs();
        return dir;
    }

    public static String getLogFilePath(Context context) {
        return new File(logDir(context), "logcat.txt").getPath();
    }

    public static String getZipFilePath(Context context) {
        return new File(logDir(context), "crash_logs.zip").getPath();
    }

    /** Whether the folder holds at least one file. */
    public static boolean hasFiles(String dirPath) {
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        return files != null && files.length > 0;
    }

    /** Empties the device's log buffer. */
    public static void clearLogs() {
        try {
            Runtime.getRuntime().exec(new String[]{"logcat", "-c"}).waitFor();
        } catch (Exception e) {
            LogUtil.e(TAG, "logcat -c: " + e);
        }
    }

    /** Starts writing this process's log to getLogFilePath (once). */
    public synchronized void start() {
        if (logcat != null) {
            return;
        }
        try {
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "--pid=" + Process.myPid(),
                    "-f", getLogFilePath(context)});
        } catch (Exception e) {
            LogUtil.e(TAG, "logcat: " + e);
        }
    }

    public synchronized void stop() {
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
    }

    /** Model, system and app version, one per line. */
    public static String getDeviceInfo(Context context) {
        return "\nmodel=" + Build.MODEL + "(" + Build.MANUFACTURER + ")"
                + "\nos=" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"
                + "\ncpuAbi=" + (Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "")
                + "\nappVersion=" + Tools.getAppVersion(context);
    }

    /**
     * Uploads the zip on a new thread (POST of its bytes to the server's log action, with the
     * export progress at the crash); then MSG_UPLOAD_END with the zip's path, or MSG_UPLOAD_FAILED.
     */
    public static void uploadZip(final Handler handler, final String zipFileName, final String progress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                HttpURLConnection conn = null;
                try {
                    File zip = new File(zipFileName);
                    String url = ConfigServer.getBaseUrl() + "/log/uploadCrashLog.htm?name="
                            + URLEncoder.encode(zip.getName(), "UTF-8")
                            + "&progress=" + URLEncoder.encode(String.valueOf(progress), "UTF-8");
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/zip");
                    conn.setFixedLengthStreamingMode(zip.length());
                    try (OutputStream out = conn.getOutputStream();
                         InputStream in = new FileInputStream(zip)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                    ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                } catch (Exception e) {
                    LogUtil.e(TAG, "upload: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (handler != null) {
                    Message msg = handler.obtainMessage(ok ? MSG_UPLOAD_END : MSG_UPLOAD_FAILED, zipFileName);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
