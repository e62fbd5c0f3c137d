/*
 * Holds app-wide static settings: a data folder under external storage, the ffmpeg library's
 * download address and file name, and its loaded flag.
 */
package com.midadex.videoslide;

import android.os.Environment;

public class AppConfig {
  

    public static final String appDataDir = Environment.getExternalStorageDirectory().getPath() + "/1Videoshow";
  
    public static String ffmpegDownloadUrl = "http://test.downloads.example:8091/libs/armeabi/libffmpeg.so";

    public static String ffmpegLibName = "libffmpeg.so";

    public static boolean ffmpegLoaded = false;

}
