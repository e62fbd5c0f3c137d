// Stand-in for the native video engine (hl.productor.fxlib): the editor's engine settings.
// Defaults are those of the free version (watermark on, no pro unlock).
package hl.productor.fxlib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public class EditorConfig {
    // rendering
    public static boolean isBackgroundRender = false;
    public static boolean isHardwareEncode = false;
    public static boolean highQualityEncode = false;
    public static boolean useMoveEffect = true;
    public static boolean fixedViewSize = false;
    public static boolean squareOutput = false;
    public static boolean dumpFrames = false;
    public static boolean waitVideoData = false;
    public static boolean skipTimeSync = false;
    public static boolean disableOutputRotate = false;

    // sizes (portrait first: width is the short side)
    public static int maxEncodeWidth = 720;
    public static int maxEncodeHeight = 1280;
    public static int maxViewWidth = 720;
    public static int maxViewHeight = 1280;
    public static int sizeWide = 720;
    public static int sizeNormal = 480;
    public static int sizeSquare = 480;
    public static int maxVideoWidth = 3840;
    public static int maxVideoHeight = 2160;
    public static int maxFreeResolution = 1080;

    // audio
    public static boolean useVolumeManager = true;
    public static boolean volumeFxEnabled = true;
    public static boolean gradualVolumeEnabled = true;

    // settings screens
    public static boolean backgroundExportEnabled = false;
    public static boolean hwAccForced = false;
    public static boolean hwAccEnabled = false;
    public static boolean blurBackground = true;
    public static int backgroundColor = 3;

    // free/pro
    public static boolean showWatermark = true;
    public static boolean support1080p = true;
    public static boolean showExtraProTip = true;
    public static boolean loginRewardsProActive = false;
    public static boolean needIncentiveAd = true;
    public static boolean needIncentiveAdForExport = true;

    /** Debuggable builds run in debug mode (export statistics are shown). */
    public static boolean isDebugMode(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Test mode is on while the device runs in a test harness. */
    public static boolean isTestMode(Context context) {
        return ActivityManager.isRunningInTestHarness();
    }

    /** Background export needs offscreen EGL surfaces with the MediaCodec encoder (API 18). */
    public static boolean isBackgroundExportSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** Decoded images kept at once; fewer while exporting. */
    public static int getMaxImageCache(boolean outputMode) {
        return outputMode ? 3 : 5;
    }
}
