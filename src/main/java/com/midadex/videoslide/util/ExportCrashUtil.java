package com.midadex.videoslide.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.effect.MediaDatabase2;
import com.midadex.videoslide.entity.ExportCrashInfo;
import com.obsavel.log.ConfigInfo;

import hl.productor.fxlib.EditorConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

/**
 * The export flags kept in prefs while a video is exported (VideoCreator's export, begun by
 * RenderView.startOutput or, for the tools, by VideoCreator.mainExport). export_state stays "idle" unless an
 * export is running, so a value other than "idle" at start means the last export crashed.
 */
public class ExportCrashUtil {

    public static final String PREFS_NAME = "export_crash_flags";
    public static final String[] KEYS = {"export_state", "debug_log_path", "crash_data_path",
            "current_exporting_clip_path", "current_exporting_clip_type", "exporting_progress",
            "exporting_running_on_background", "exporting_with_hwencoding"};

    private static ExportCrashUtil instance;
    private final SharedPreferences prefs;

    private ExportCrashUtil(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ExportCrashUtil getInstance() {
        if (instance == null) {
            instance = new ExportCrashUtil(VideoEditorApplication.getInstance());
        }
        return instance;
    }

    /** Every flag by key; export_state defaults to "idle", the others to null. */
    public HashMap<String, String> getFlags() {
        HashMap<String, String> flags = new HashMap<String, String>();
        for (String key : KEYS) {
            flags.put(key, prefs.getString(key, key.equals("export_state") ? "idle" : null));
        }
        return flags;
    }

    /** The project state saved as JSON when the export began, or null if it cannot be read. */
    public ExportCrashInfo loadCrashInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
            return new Gson().fromJson(reader, ExportCrashInfo.class);
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * An export of the kind exportType (see ExportCrashInfo) of the project begins: the flags say so,
     * with the project saved to crash_data_path in the log folder (debug_log_path), until reset().
     */
    public void begin(int exportType, MediaDatabase2 project) {
        String dir = new File(ConfigInfo.getLogFilePath(VideoEditorApplication.getInstance())).getParent() + "/";
        ExportCrashInfo info = new ExportCrashInfo();
        info.exportType = exportType;
        info.mediaTotalTime = project.getTotalDuration();
        info.musicList = project.getMusicList();
        info.voiceList = project.getVoiceList();
        info.mediaClipsList = project.getClipArray();
        FileUtil.writeText(dir + "crash_data.json", new Gson().toJson(info), false);
        prefs.edit().putString("export_state", "exporting").putString("debug_log_path", dir)
                .putString("crash_data_path", dir + "crash_data.json").putString("exporting_progress", "0")
                .putString("exporting_running_on_background", "" + EditorConfig.isBackgroundRender)
                .putString("exporting_with_hwencoding", "" + EditorConfig.isHardwareEncode).commit();
    }

    /** How far (0-100) the running export has come. */
    public void setProgress(int progress) {
        prefs.edit().putString("exporting_progress", "" + progress).apply();
    }

    /** Back to idle: the export has ended, or its crash has been reported. */
    public void reset() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : KEYS) {
            editor.remove(key);
        }
        editor.putString("export_state", "idle").commit();
    }
}
