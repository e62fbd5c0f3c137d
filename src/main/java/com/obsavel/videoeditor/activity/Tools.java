package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.midadex.videoslide.tool.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xvideo.videoeditor.database.AppInfo;

/** Device, media and changelog helpers of the editor. */
public class Tools {
    private static final String TAG = "Tools";
    /** A video at least this long (ms) counts as long. */
    private static final int LONG_VIDEO_MS = 60 * 1000;

    /** Media probing needs no preparation here (MediaMetadataRetriever); kept for the callers' order. */
    public static void init() {
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether this build is debuggable: the debug tips, tools and switches are on. */
    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The ARM architecture version of the CPU (e.g. 7, 8), or 0 when it is not ARM or unknown. */
    public static int getArmVersion() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("CPU architecture")) {
                    String v = line.substring(line.indexOf(':') + 1).trim().replaceAll("[^0-9].*$", "");
                    return v.length() == 0 ? 0 : Integer.parseInt(v);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "cpuinfo: " + e);
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /** Free space in KB: type 2 = the second storage (removable card), else the main storage. */
    public static long getFreeSpaceKb(int type) {
        try {
            File dir = Environment.getExternalStorageDirectory();
            if (type == 2) {
                Context context = com.midadex.videoslide.VideoEditorApplication.getInstance();
                File[] dirs = context == null ? null : context.getExternalFilesDirs(null);
                if (dirs == null || dirs.length < 2 || dirs[1] == null) {
                    return 0;
                }
                dir = dirs[1];
            }
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes() / 1024;
        } catch (Exception e) {
            LogUtil.e(TAG, "free space: " + e);
            return 0;
        }
    }

    /** Logs the space check of an export (all sizes in KB). */
    public static void recordSpaceInfo(long freeKb, long neededKb, int storageType, int configType, long sourceKb) {
        LogUtil.info(TAG, "space free=" + freeKb + "KB needed=" + neededKb + "KB storage=" + storageType
                + " config=" + configType + " source=" + sourceKb + "KB");
    }

    /** 1 for an audio file, 0 for a video (by extension). */
    public static int getMediaType(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.US);
        String[] audio = {".mp3", ".aac", ".m4a", ".wav", ".amr", ".ogg", ".flac", ".wma"};
        for (String ext : audio) {
            if (p.endsWith(ext)) {
                return 1;
            }
        }
        return 0;
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** {width, height, rotation in degrees, duration in ms, 1 with sound} of a video; zeros where unknown. */
    public static int[] getVideoRealWidthHeight(String path) {
        int[] info = new int[5];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info[4] = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) ? 1 : 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "video info: " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    /** Frame rate of the first video track, or 25 when the file does not tell. */
    public static float getVideoFPS(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    return format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "fps: " + e);
        } finally {
            extractor.release();
        }
        return 25f;
    }

    /** Whether a video of this length (ms) counts as long. */
    public static boolean isLongVideo(Context context, int durationMs) {
        return durationMs >= LONG_VIDEO_MS;
    }

    /** Asset path of the changelog in the app's language, or the English one when fallback is set. */
    public static String getChangelogPath(Context context, boolean fallback) {
        String lang = fallback ? "en" : Locale.getDefault().getLanguage();
        return "changelog/changelog_" + lang + ".txt";
    }

    /** The changelog text of an asset path, or "" when there is none. */
    public static String readChangelog(Context context, String assetPath) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream in = context.getAssets().open(assetPath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            return "";
        }
        return sb.toString().trim();
    }

    /** One entry per non-empty line of the changelog. */
    public static ArrayList<String> parseChangelog(String changelog) {
        ArrayList<String> entries = new ArrayList<String>();
        for (String line : (changelog == null ? "" : changelog).split("\n")) {
            if (line.trim().length() > 0) {
                entries.add(line.trim());
            }
        }
        return entries;
    }

    /** The changelog entries as list rows; always at least one (empty) row. */
    public static List<AppInfo> parseAppInfoList(String changelog) {
        List<AppInfo> rows = new ArrayList<AppInfo>();
        for (String entry : parseChangelog(changelog)) {
            AppInfo row = new AppInfo();
            row.info = entry;
            rows.add(row);
        }
        if (rows.isEmpty()) {
            AppInfo row = new AppInfo();
            row.info = "";
            rows.add(row);
        }
        return rows;
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
