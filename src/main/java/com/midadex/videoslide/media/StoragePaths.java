package com.midadex.videoslide.media;

import android.content.Context;

import com.midadex.videoslide.AppConfig;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders. They live under the app folder of the selected storage (the built-in one,
 * or the second storage when it is selected); directory getters end with "/".
 */
public class StoragePaths {
    /** Folder name, under a text folder, of the rendered text images. */
    public static final String textDir = "text/";

    private static final String APP_DIR = new File(AppConfig.appDataDir).getName();

    /** The app folder on the selected storage, without a trailing "/". */
    public static String getRootPath() {
        if (VideoEditorApplication.isSecondStorageSelected()) {
            String base = VideoEditorApplication.findSecondStorage();
            if (base != null) {
                return base + "/" + APP_DIR;
            }
        }
        return AppConfig.appDataDir;
    }

    private static String dir(String name) {
        return getRootPath() + "/" + name + "/";
    }

    /** Where photos and videos taken for the app go. */
    public static File getExportDir() {
        return new File(getRootPath());
    }

    /**
     * 1: exported videos on the selected storage; 2: exported videos on the built-in storage
     * (the same folder when the built-in storage is selected); 3: the working folder (projects,
     * trimmed clips).
     */
    public static String getOutputPath(int type) {
        switch (type) {
            case 2:
                return AppConfig.appDataDir + "/output/";
            case 3:
                return dir("workspace");
            default:
                return dir("output");
        }
    }

    public static String getTempDir() {
        return dir("tmp");
    }

    public static String getAudioTempDir() {
        return getTempDir() + "audio/";
    }

    /** One minute of silence, copied from the app's raw resources, for clips without sound. */
    public static String getBlankAudioPath() {
        return getTempDir() + "blank_audio.aac";
    }

    public static String getTempVideoPath() {
        return getTempDir() + "temp_video.mp4";
    }

    public static String getCaptureDir() {
        return dir("capture");
    }

    public static String getCaptureImagePath() {
        return getCaptureDir() + "capture.jpg";
    }

    public static String getUserDataDir() {
        return dir("userdata");
    }

    public static String getElementsJsonPath() {
        return getUserDataDir() + "elements.json";
    }

    public static String getIconCacheDir() {
        return dir("cache/icon");
    }

    public static String getMaterialDir() {
        return dir("material");
    }

    /** Theme materials (material type 5). */
    public static String getThemePath() {
        return getMaterialDir() + "theme/";
    }

    public static String getMusicDir() {
        return dir("music");
    }

    /** Sound materials. */
    public static String getAudioMaterialPath() {
        return getMaterialDir() + "sound/";
    }

    /** Rendered subtitle images. */
    public static String getSubtitleTextDir() {
        return getOutputPath(3) + "subtitle/";
    }

    /**
     * The downloaded ffmpeg library: 1 the ARMv6 build, 2 the x86 build. It is saved in the
     * app's private files (Context.openFileOutput), from where it can be loaded.
     */
    public static String getSoFilePath(int type) {
        String name = type == 2 ? "libffmpegx86.so" : "libffmpegv6.so";
        return VideoEditorApplication.getAppContext().getFilesDir().getPath() + "/" + name;
    }

    /** A new output file name: the app name and the current time, with the given extension. */
    public static String getOutputFileName(Context context, String extension) {
        return appName(context) + "_" + timeStamp() + extension;
    }

    /** An output file name made from a source file name; index > 0 is added as a counter. */
    public static String buildNamedOutputName(Context context, String extension, String fileName, int index) {
        String base = new File(fileName).getName();
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        return base + (index > 0 ? "_" + index : "") + "_" + timeStamp() + extension;
    }

    private static String appName(Context context) {
        return context.getString(R.string.app_name).replace(' ', '_');
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static void createDirs() {
        String[] dirs = {getOutputPath(1), getOutputPath(3), getTempDir(), getAudioTempDir(), getCaptureDir(),
                getUserDataDir(), getIconCacheDir(), getMaterialDir(), getThemePath(), getMusicDir(),
                getAudioMaterialPath(), getSubtitleTextDir()};
        for (String path : dirs) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }
}
