/*
 * Holds process-wide state that other screens read through static fields and methods, filled in
 * once by onCreate: package name and store links, manifest channel, locale strings, version,
 * screen size, the camera's largest recording size and which storage exports go to. Build flavour
 * and pro status are worked out on each call from the channel, a login-rewards flag and a timed
 * unlock kept in the default shared preferences, and the ad checks follow from pro status.
 * onCreate also sets up the image loader, the material download manager and lifecycle callbacks
 * that keep ActivityStack in step with open activities. initialize must be called afterwards to
 * create the folders and copy the bundled music.
 */
package com.midadex.videoslide;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.midadex.videoslide.gsonentity.SiteInfoBean;
import com.midadex.videoslide.materialdownload.MaterialDownloadManager;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.view.StoryBoardView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obsavel.VsCommunity.entity.HotVideoDataparam;

import org.xvideo.videoeditor.database.MediaClipTrim;
import org.xvideo.videoeditor.draft.DraftBoxDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import hl.productor.fxlib.EditorConfig;

/**
 * The application: app-wide state (screen, language, build flavour, storage, contest and upload
 * state), the image loader, the draft store, the material download bookkeeping and the list of open
 * screens.
 */
public class VideoEditorApplication extends Application {
    /** The manifest's UMENG_CHANNEL of the lite and the labs builds; any other channel is the normal build. */
    static final String LITE_CHANNEL = "VIDEOSHOWLITE";
    static final String LABS_CHANNEL = "VIDEOSHOWLABS";
    /**
     * Shared-preference keys for the timed pro unlock: the start time in epoch milliseconds and
     * the length in days, written together by unlockProTime and read by isProTimeUnlocked.
     */
    private static final String PREF_PRO_UNLOCK_TIME = "pro_unlock_time";
    private static final String PREF_PRO_UNLOCK_DAYS = "pro_unlock_days";

    /**
     * Set at the start of onCreate; static helpers such as getAppPreferences, findSecondStorage
     * and isGooglePlayInstalled reach the Context through it.
     */
    private static VideoEditorApplication instance;
    /**
     * The manifest's UMENG_CHANNEL value, or null when there is none; equalsIgnoreCase on a null
     * argument is false, so a null channel counts as the normal build.
     */
    private static String channel;

    /**
     * These start from the fixed package name and the JVM locale at class load; onCreate replaces
     * them with getPackageName and the resource configuration's locale, so language "en" and
     * country "US" give "en-US".
     */
    public static String appPackageName = "com.midadex.videoslide";
    public static String systemLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    public static String currentLangCountry = systemLanguage;
    /** Two-letter language code sent to the servers as "lang". */
    public static String languageCode = Locale.getDefault().getLanguage();
    /**
     * If the package lookup in onCreate throws, versionName is reset to empty and versionCode
     * stays 0.
     */
    public static String versionName = "";
    public static int versionCode = 0;

    /**
     * Display size in pixels, read once in onCreate; getScreenWidth reads the current metrics on
     * each call instead.
     */
    public static int screenWidth;
    public static int screenHeight;
    /** Largest camera recording size, {width, height}; {0, 0} when the device reports none. */
    public static int[] cameraMaxSize = new int[]{0, 0};

    /**
     * Rebuilt in onCreate from the real package name; the pro link is the app's own store page
     * with ".pro" appended to the id, so the id "pkg" gives "...details?id=pkg.pro".
     */
    public static final String googlePlayUrlPrefix = "https://play.google.com/store/";
    public static String marketUrl = googlePlayUrlPrefix + "apps/details?id=" + appPackageName;
    public static String proVersionUrl = googlePlayUrlPrefix + "apps/details?id=" + appPackageName + ".pro";
    public static final String materialNewTipKey = "material_new_tip";

    /**
     * Counted by isAdFree together with pro status, but not by isAdsEnabled.
     */
    public static boolean adsRemoved = false;
    public static boolean iabSetupAllowed = true;
    public static boolean testinDebug = false;
    public static boolean showMainTips = true;
    public static boolean draftPathEnabled = true;
    public static boolean showUploadTip = true;
    public static boolean contestIsWxReport = false;
    public static int mPlatWxCode = 0;
    public static int exitFlag = 0;
    public static int exportStatus = 0;

    /** Incentive ad shown in the editor / in the export quality dialog: the click is still to report. */
    public static boolean incentiveAdFromEditor = false;
    public static boolean incentiveAdFromExportQualityDialog = false;
    /** Incentive ad shown in the editor / in the export quality dialog: the install is still to reward. */
    public static boolean incentiveAdInEditor = false;
    public static boolean incentiveAdInExportDialog = false;
    public static boolean isIncentiveAdShown = false;

    public static int selectedContestId = 0;
    public static String selectedContestName = "";
    public static final int defaultContestId = 0;
    public static final String defaultContestName = "";
    /** Contest upload: 0 uploading, 1 uploaded, 2 failed. */
    public static int uploadStatus = -1;

    public static ArrayList<MediaClipTrim> trimClipList;

    /**
     * The selection only takes effect while twoStorages is true, so isSecondStorageSelected stays
     * false on a device with one storage whatever the setting says.
     */
    private static boolean secondStorageSelected = false;
    private static boolean twoStorages = false;
    /**
     * Typefaces cached by file path; only a successful load is stored, so a missing or failing
     * path is tried again on the next call.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();
    /**
     * Filled by loadMaterials and keyed by asset file name; loading again replaces each entry.
     */
    private static final Map<String, Map<String, String>> musicMap = new HashMap<String, Map<String, String>>();

    /** Material id to its download task. */
    public Hashtable<Integer, SiteInfoBean> taskList = new Hashtable<Integer, SiteInfoBean>();
    /** Material id to its download state: 0 none, 1 downloading, 2 installing, 3 installed, 4 update, 5 paused. */
    private final Map<Integer, Integer> materialStateMap = new Hashtable<Integer, Integer>();
    /**
     * Created in onCreate; AudioPickerActivity reads its database field to list installed
     * materials.
     */
    public MaterialDownloadManager downloadService;
    public Activity currentActivity;
    private StoryBoardView.OnDeleteClipListener deleteClipListener;
    private List<HotVideoDataparam.ContestItem> contestList = new ArrayList<HotVideoDataparam.ContestItem>();
    /**
     * Created on first use by the synchronized getDraftBoxDatabase.
     */
    private DraftBoxDatabase draftBoxDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the helpers called below, such as findSecondStorage, can already use
        // the instance.
        instance = this;
        appPackageName = getPackageName();
        // Rebuilt from getPackageName so the links follow the installed package rather than the
        // constant used at class load.
        marketUrl = googlePlayUrlPrefix + "apps/details?id=" + appPackageName;
        proVersionUrl = marketUrl + ".pro";
        channel = readChannel(this);
        // A null configuration locale leaves the JVM-default values computed at class load.
        Locale locale = getResources().getConfiguration().locale;
        if (locale != null) {
            systemLanguage = locale.getLanguage() + "-" + locale.getCountry();
            languageCode = locale.getLanguage();
            currentLangCountry = systemLanguage;
        }
        // Two separate lookups: if the first throws, versionCode is never assigned and keeps 0.
        try {
            versionName = getPackageManager().getPackageInfo(appPackageName, 0).versionName;
            versionCode = getPackageManager().getPackageInfo(appPackageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        readCameraMaxSize();
        // twoStorages must be known before refreshExportPath, which selects the second storage
        // only when one exists.
        twoStorages = findSecondStorage() != null;
        refreshExportPath();
        downloadService = new MaterialDownloadManager(this);
        // displayImage and getImageLoader rely on this default configuration having been installed
        // here.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Each activity created in the process is pushed on ActivityStack and removed when
        // destroyed, which is what getOpenActivities returns; the other callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                ActivityStack.getInstance().push(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Null before onCreate has run.
        return instance == null ? null : instance.getApplicationContext();
    }

    /** Called by the home screen at start: makes the app's folders and copies the bundled materials. */
    public void initialize() {
        StoragePaths.createDirs();
        // Only the music flag is set, so only the bundled music is copied and recorded.
        loadMaterials(true, false, false, false);
    }

    // ---- build flavour ----

    private static String readChannel(Context context) {
        // Reads UMENG_CHANNEL from the application's manifest meta-data; returns null when there
        // is no meta-data, no such entry, or the package lookup fails.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The labs (beta) build, declared by the manifest channel. */
    public static boolean isBetaVersion() {
        return LABS_CHANNEL.equalsIgnoreCase(channel);
    }

    public static boolean isLiteVersion() {
        return LITE_CHANNEL.equalsIgnoreCase(channel);
    }

    /** Neither the lite nor the labs build. */
    public static boolean isNormalVersion() {
        return !isLiteVersion() && !isBetaVersion();
    }

    /** Pro comes from the login rewards or from a referrer unlock; the build itself is free. */
    public static boolean isProVersion() {
        return EditorConfig.loginRewardsProActive || isProTimeUnlocked();
    }

    public static boolean isFreeVersion() {
        return !isProVersion();
    }

    /** The builds other than the normal one carry their own billing key. */
    public static boolean isAlternateBuild() {
        return !isNormalVersion();
    }

    public static boolean isLoginRewardsDisabled() {
        // Login rewards are turned off once pro is active through either path.
        return isProVersion();
    }

    /** Only the normal build takes the pro unlock from the lite build's install referrer. */
    public static boolean isLiteReferrerEnabled() {
        return isNormalVersion();
    }

    /**
     * False before onCreate or when no start time was saved; otherwise pro holds when no positive
     * day count was saved, or when fewer than days times 24 hours have passed since the start.
     */
    private static boolean isProTimeUnlocked() {
        if (instance == null) {
            return false;
        }
        SharedPreferences prefs = getAppPreferences();
        long start = prefs.getLong(PREF_PRO_UNLOCK_TIME, 0);
        if (start <= 0) {
            return false;
        }
        int days = prefs.getInt(PREF_PRO_UNLOCK_DAYS, 0);
        // The 24L literal keeps the product in long arithmetic: 3 days gives 3 × 86,400,000 =
        // 259,200,000 ms, and large day counts cannot overflow int.
        return days <= 0 || System.currentTimeMillis() - start < days * 24L * 3600 * 1000;
    }

    /** Unlocks pro from now on for the given number of days; 0 or less keeps it unlocked. */
    public void unlockProTime(int days) {
        // Both values go into one synchronous commit, so a later unlock restarts the period from
        // now and replaces the day count.
        getAppPreferences().edit().putLong(PREF_PRO_UNLOCK_TIME, System.currentTimeMillis())
                .putInt(PREF_PRO_UNLOCK_DAYS, days).commit();
    }

    /** Re-reads the manifest channel after a screen has changed the app's state. */
    public static void refreshState() {
        // Does nothing before onCreate has set the instance.
        if (instance != null) {
            channel = readChannel(instance);
        }
    }

    // ---- ads ----

    public static boolean isAdsEnabled() {
        // Checks pro status only; adsRemoved is not considered here, unlike isAdFree.
        return !isProVersion();
    }

    public static boolean isAdFree() {
        return adsRemoved || isProVersion();
    }

    /** No ads are shown for the simplified-Chinese locale. */
    public static boolean isAdBlocked() {
        // Exact match on the language-country string built in onCreate, so "zh-TW" or "zh-HK" are
        // not blocked.
        return "zh-CN".equals(systemLanguage);
    }

    // ---- Play store ----

    public boolean isAppInstalled(String packageName) {
        // A package counts as installed when the package manager returns its info; a lookup that
        // throws NameNotFoundException means it is absent.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayInstalled() {
        return instance != null && instance.isAppInstalled("com.android.vending");
    }

    /** Opens the pro version's store page, passing the campaign data as the install referrer. */
    public static void openProPurchase(Context context, String utm) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With the Play Store app present the intent is pinned to its browser activity; otherwise
        // the view intent goes to whatever handles the https link.
        if (isGooglePlayInstalled()) {
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        }
        String url = proVersionUrl;
        // The referrer is joined to the existing query string, so utm "source=app" gives
        // "...details?id=pkg.pro&referrer=source=app"; a null or empty utm leaves the plain link.
        if (utm != null && utm.length() > 0) {
            url = url + "&referrer=" + utm;
        }
        intent.setData(Uri.parse(url));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A failure to start, for example when nothing handles the intent, is only printed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- language, screen, fonts ----

    /** The screen width when width is true, else its height. */
    public static int getScreenWidth(Context context, boolean width) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return width ? dm.widthPixels : dm.heightPixels;
    }

    /** The typeface of a font file; the default typeface when the file is missing. */
    public static Typeface getTypeface(String fontPath) {
        // A cache hit returns at once; on a miss a real file is loaded and cached, while a null
        // path, a missing file or a load error gives Typeface.DEFAULT without caching.
        Typeface face = typefaces.get(fontPath);
        if (face == null) {
            face = Typeface.DEFAULT;
            if (fontPath != null && new File(fontPath).isFile()) {
                try {
                    face = Typeface.createFromFile(fontPath);
                    typefaces.put(fontPath, face);
                } catch (RuntimeException e) {
                    face = Typeface.DEFAULT;
                }
            }
        }
        return face;
    }

    /**
     * Takes the frame size of the default camera's high-quality camcorder profile; without that
     * profile the size keeps its earlier value, and a runtime error resets it to {0, 0}.
     */
    private static void readCameraMaxSize() {
        try {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                cameraMaxSize = new int[]{profile.videoFrameWidth, profile.videoFrameHeight};
            }
        } catch (RuntimeException e) {
            cameraMaxSize = new int[]{0, 0};
        }
    }

    /** 1080p export needs a device that records at least 1080 lines. */
    public static boolean isHdExportSupported() {
        // The shorter side decides, so a 1920×1080 profile passes, and a 1280×720 one or the {0,
        // 0} default does not.
        return Math.min(cameraMaxSize[0], cameraMaxSize[1]) >= 1080;
    }

    // ---- storage ----

    /** A second storage (an SD card) is there besides the built-in one. */
    public static boolean hasExternalStorage() {
        return twoStorages;
    }

    public static boolean isSecondStorageSelected() {
        return secondStorageSelected && twoStorages;
    }

    public static void setSecondStorageSelected(boolean selected) {
        secondStorageSelected = selected;
    }

    /** Root of the second storage, or null when there is none. */
    public static String findSecondStorage() {
        // getExternalFilesDirs needs API 19; before onCreate or on older systems no second storage
        // is reported.
        if (instance == null || Build.VERSION.SDK_INT < 19) {
            return null;
        }
        File[] dirs = instance.getExternalFilesDirs(null);
        // Entry 0 is the primary storage; entry 1 is the next one, and a null entry there means it
        // is not available.
        if (dirs == null || dirs.length < 2 || dirs[1] == null) {
            return null;
        }
        String path = dirs[1].getAbsolutePath();
        int index = path.indexOf("/Android/data/");
        // The path is cut before the app's own folder, so "/storage/card/Android/data/pkg/files"
        // gives "/storage/card"; without the marker, or with it at index 0, the whole path is
        // kept.
        return index > 0 ? path.substring(0, index) : path;
    }

    /** Takes the export place chosen in the settings (0 built-in, else the second storage). */
    public void refreshExportPath() {
        // Any saved value other than 0 selects the second storage, and only when onCreate found
        // one.
        secondStorageSelected = PrefUtil.getExportPath(this, 0) != 0
                && twoStorages;
    }

    public static boolean shouldCheckVideos() {
        return true;
    }

    public static boolean isCrashLogUploadEnabled(Context context) {
        return NetworkUtil.isConnected(context);
    }

    // ---- screens ----

    public static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed exists only from API 17; on older systems only a null or finishing activity
        // counts.
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    public static void finishActivity(Activity activity) {
        // Removed from the stack at once, before finish; the lifecycle callback removes it again
        // when it is destroyed.
        ActivityStack.getInstance().remove(activity);
        activity.finish();
    }

    public static List<Activity> getOpenActivities() {
        return ActivityStack.getInstance().getActivities();
    }

    public static SharedPreferences getAppPreferences() {
        // Uses the instance, so onCreate must have run first.
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    /** A new project's name: the current time. */
    public static String getProjectId() {
        // Fourteen digits from year down to second, formatted with US locale digits.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    // ---- images ----

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, view, options);
    }

    // ---- drafts, contests, listeners ----

    public synchronized DraftBoxDatabase getDraftBoxDatabase() {
        // Created on first use; synchronized so that concurrent first calls share one instance.
        if (draftBoxDatabase == null) {
            draftBoxDatabase = new DraftBoxDatabase(this);
        }
        return draftBoxDatabase;
    }

    public List<HotVideoDataparam.ContestItem> getContestList() {
        return contestList;
    }

    public void setContestList(List<HotVideoDataparam.ContestItem> list) {
        // A null list becomes an empty one, so getContestList never returns null.
        contestList = list == null ? new ArrayList<HotVideoDataparam.ContestItem>() : list;
    }

    public void addDeleteClipListener(StoryBoardView.OnDeleteClipListener listener) {
        // Holds a single listener: adding another replaces it, and removal clears it only when
        // that same object is passed.
        deleteClipListener = listener;
    }

    public void removeDeleteClipListener(StoryBoardView.OnDeleteClipListener listener) {
        if (deleteClipListener == listener) {
            deleteClipListener = null;
        }
    }

    // ---- materials ----

    public Map<Integer, Integer> getMaterialStateMap() {
        return materialStateMap;
    }

    /** Bundled default music: file name to {fileName, musicName, duration (ms)}. */
    public static Map<String, Map<String, String>> getMusicMap() {
        return musicMap;
    }

    /**
     * Copies the bundled materials (assets/music, when music is true) to the app's folders and
     * records each default music in the music map.
     */
    public void loadMaterials(boolean music, boolean theme, boolean sticker, boolean font) {
        // Returns at once unless music is true.
        if (!music) {
            return;
        }
        String[] names;
        try {
            // A failed or null asset listing leaves the music map as it was.
            names = getAssets().list("music");
        } catch (Exception e) {
            return;
        }
        if (names == null) {
            return;
        }
        String dir = StoragePaths.getMusicDir();
        new File(dir).mkdirs();
        for (String name : names) {
            File target = new File(dir, name);
            try {
                // Files already in the music folder are not copied again; their info is still
                // recorded below.
                if (!target.exists()) {
                    InputStream in = getAssets().open("music/" + name);
                    OutputStream out = null;
                    boolean copied = false;
                    try {
                        out = new FileOutputStream(target);
                        byte[] buf = new byte[8192];
                        int n;
                        // Copies in 8 KB chunks until read reports no more bytes.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                        out = null;
                        copied = true;
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ignored) {
                            }
                        }
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                        // When any step of the copy throws, the partial file is deleted, so a
                        // later call copies it again instead of keeping a truncated file.
                        if (!copied) {
                            target.delete();
                        }
                    }
                }
                // The display name drops the extension, so "intro.mp3" gives "intro" while ".mp3"
                // is kept whole; the duration is stored as text in milliseconds, 0 when
                // unreadable.
                Map<String, String> info = new HashMap<String, String>();
                info.put("fileName", name);
                int dot = name.lastIndexOf('.');
                info.put("musicName", dot > 0 ? name.substring(0, dot) : name);
                info.put("duration", String.valueOf(readDuration(target.getPath())));
                musicMap.put(name, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the file's duration metadata in milliseconds; a missing value or any runtime error
     * gives 0, and the retriever is released on every path.
     */
    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
