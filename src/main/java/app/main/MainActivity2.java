/*
 * Runs the home screen of a video editing app. onCreate inflates the layout, wires the navigation
 * drawer, tab buttons and toolbox popup, and registers for EventBus events. It then waits 500 ms
 * before startupHandler runs the storage, native-library and channel checks, and any failing check
 * finishes the activity. The pager adapter is attached only on the first window focus, after the
 * splash layer fades out, and its page count comes from tabCount, which initMainViews sets to 1 or
 * 3 depending on the device language. Background threads report back to the UI thread through the
 * static finishHandler and, for crash-log upload, through exportHandler. Login-reward progress is
 * kept in PrefUtil and advanced by checkLoginRewards, and the back key goes through
 * handleExitPress, which may show an exit ad or ask for a second press before calling System.exit.
 */
package app.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.activity.ActivityLauncher;
import com.midadex.videoslide.activity.BaseActivity;
import com.midadex.videoslide.activity.BaseFragment;
import com.midadex.videoslide.activity.CameraActivity;
import com.midadex.videoslide.activity.EditorActivity;
import com.midadex.videoslide.activity.EditorChooseActivityNew;
import com.midadex.videoslide.activity.FuncGuideActivity;
import com.midadex.videoslide.activity.SettingActivity;
import com.midadex.videoslide.activity.ShareActivity;
import com.midadex.videoslide.activity.VsCommunityUserpageActivity;
import com.midadex.videoslide.adapter.AppInfoAdapter;
import com.midadex.videoslide.ads.AdTrafficControl;
import com.midadex.videoslide.ads.AdsInitUtil;
import com.midadex.videoslide.ads.BannerDoubleClickAd;
import com.midadex.videoslide.ads.FacebookAdExitHome;
import com.midadex.videoslide.ads.InterstitialAdUtil;
import com.midadex.videoslide.ads.MobVistaNativeAdExitHome;
import com.midadex.videoslide.ads.PingStartUtilAdExitHome;
import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.api.UpdateApi;
import com.midadex.videoslide.network.callback.LoadCallback;
import com.midadex.videoslide.bean.ShuffleAdResponse;
import com.midadex.videoslide.dao.DaoManager;
import com.midadex.videoslide.entity.ExportCrashInfo;
import com.midadex.videoslide.effect.MediaClip2;
import com.midadex.videoslide.effect.MusicClip;
import com.midadex.videoslide.effect.VoiceClip;
import com.midadex.videoslide.event.Event;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.event.EventListener;
import com.midadex.videoslide.fragment.AppStoreFragment;
import com.midadex.videoslide.fragment.ContestFragment;
import com.midadex.videoslide.fragment.HomeItemFragment;
import com.midadex.videoslide.fragment.RecommendVideosNewFragment;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.receiver.BusinessTimeTaskReceiver;
import com.midadex.videoslide.tool.BaseDialog;
import com.midadex.videoslide.tool.ImageFolder;
import com.midadex.videoslide.tool.LanguageUtil;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.MyViewPager;
import com.midadex.videoslide.tool.NumberProgressBar;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.tool.TipPopup;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.umengpush.MyPushIntentService;
import com.midadex.videoslide.util.BackgroundProcessUtil;
import com.midadex.videoslide.util.CameraUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.ExportCrashUtil;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.bitmap.FileUtils;
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.midadex.videoslide.util.LoginStateUtil;
import com.midadex.videoslide.util.Md5Util;
import com.midadex.videoslide.util.MemoryLogUtil;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.PermissionUtil;
import com.midadex.videoslide.util.StorageCheckUtil;
import com.midadex.videoslide.util.TimeUtil;
import com.midadex.videoslide.util.UuidUtil;
import com.midadex.videoslide.util.ZipUtil;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.obsavel.iab.IabManager;
import com.obsavel.log.ConfigInfo;
import com.obsavel.videoeditor.activity.Tools;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.EditorConfig;
import hl.productor.render.RenderView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.AppInfo;
import org.xvideo.videoeditor.database.ConfigServer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class MainActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Tag for all LogUtil calls in this class; it is also sent as the event label when loading the
     * downloaded v6 ffmpeg library throws.
     */
    private final String logTag = "MainActivity";
    /**
     * Assigned in onCreate and not cleared in onDestroy, so it keeps referring to the most
     * recently created instance.
     */
    public static MainActivity2 instance = null;
    private MyViewPager viewPager;
    private RelativeLayout layoutScreen;
    private View rootView;
    /**
     * Computed near the end of onCreate from the CPU ABI, the so_info download flag, the
     * downloaded x86 file and an MD5 comparison; ARM devices always get false, x86 devices get
     * true unless all three conditions hold.
     */
    private boolean needsSoDownload = false;

    /**
     * Local broadcast action that AuthReceiver listens for; the sender puts the Intent to launch
     * under requestAuthParam, and AuthReceiver starts it with request code 3.
     */
    public static final String requestAuthAction = VideoEditorApplication.appPackageName + ".RequestAuth";
    public static final String requestAuthParam = VideoEditorApplication.appPackageName + ".RequestAuth.param";
    /**
     * These cached pages do not follow their names: fragmentThird holds ContestFragment (page 1),
     * fragmentSecond holds RecommendVideosNewFragment (page 2) and fragmentFourth holds
     * AppStoreFragment (page 3).
     */
    BaseFragment fragmentThird;
    BaseFragment fragmentSecond;
    BaseFragment fragmentFourth;
    BaseFragment fragmentHome;
    public static List<ImageFolder> pendingItems = new ArrayList<ImageFolder>();
    public static String selectedPath = "";
    public static String shareTarget = ShareActivity.shareTargets[0];
    /**
     * Decides which exit-ad network handleExitPress tries first; it starts as the first entry of
     * ShareActivity.adChannels and is compared against "MOBVISTA", "FACEBOOK" and "PINGSTART".
     */
    public static String adNetwork = ShareActivity.adChannels[0];
    public static Uri captureUri = null;
    public Context context;
    private int tabIndex = 0;
    /**
     * One listener instance is used for every register and unregister call, so the EventBus can
     * match it by reference when onDestroy removes it.
     */
    private MainEventListener eventListener = new MainEventListener();
    /**
     * Once the upload-bonus tip has been shown, this keeps later focus changes of the same
     * activity instance from posting it again.
     */
    private boolean bonusShown;
    /**
     * Read in onCreate before initMainViews runs, because initMainViews subtracts twice this
     * padding from each tab's width.
     */
    private int paddingPx = 0;
    public static boolean firstRun = true;
    /**
     * Set to true on every window focus change and to false in onPause; the delayed bonus-tip
     * runnable checks it so the tip never opens over a paused screen.
     */
    private boolean resumed = false;
    private boolean createdFlag;
    /**
     * Checked by handleExitPress before it tries to show an exit ad; while it is false, the ad
     * branch stays reachable.
     */
    private boolean adShownOnExit;
    private PushAgent pushAgent;
    private com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions;
    private DrawerLayout drawerLayout;
    private AppBarLayout appBarLayout;
    private RelativeLayout homeBarLayout;
    private NavigationView navigationView;
    private View navHeaderView;
    private Toolbar toolbar;
    private RelativeLayout logoutLayout;
    private RelativeLayout userLayout;
    private ImageView userPortrait;
    private TextView userNameView;
    private LinearLayout navHomeLayout;
    private LinearLayout navMessageLayout;
    private LinearLayout navLikeLayout;
    private LinearLayout navSettingsLayout;
    private ImageView unreadBadge;
    ImageButton homeTabButton;
    private ImageButton tabButton;
    private ImageButton featuredTabButton;
    private ImageButton storeTabButton;
    private Button homeNavButton;
    private Button contestNavButton;
    private Button featuredNavButton;
    private Button storeNavButton;
    private ImageView tabIndicator;
    private LinearLayout tabBarLayout;
    private ViewGroup.MarginLayoutParams tabMarginParams;
    private String langCountry;
    private String langCode;
    /**
     * Created only on the testinDebug path of onCreate, where test clips are added to it before
     * the editor is opened.
     */
    private MediaDatabase mediaDatabase = null;
    /**
     * Connection that scanClient disconnects once onScanCompleted fires, so it must be the
     * connection that scanClient was registered with.
     */
    private MediaScannerConnection mediaScanner = null;
    /**
     * Created in reportExportCrash only when a crash log is going to be uploaded; the zipping
     * thread checks it for null before posting to it.
     */
    private Handler exportHandler = null;
    /**
     * Created while the activity is constructed on the main thread, so everything it handles or
     * runs executes on the UI thread. It receives the delayed message 0 from onCreate and also
     * carries the free-space toast, the draft migration, the bonus tip and the ad initialisation
     * in AdsInitUtil.initAllAds.
     */
    private Handler startupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // checkStorage runs first because it may switch the selected storage, and the later
            // directory creation and free-space check depend on that choice; each failed check
            // finishes the activity and returns, so nothing after it runs.
            if (!checkStorage()) {
                finish();
                return;
            }

            // This can return true even after it has shown the library download dialog, so startup
            // continues behind the dialog and creates finishHandler, which the download thread
            // posts to later.
            if (!initFfmpegLibrary()) {
                finish();
                return;
            }

            // Stops startup when the UMENG_CHANNEL manifest meta-data does not match the build
            // flavour.
            if (!checkUmengChannel()) {
                finish();
                return;
            }

            // finishHandler has to exist before checkUpdate and any library download finish,
            // because both post their UI work through it.
            LanguageUtil.init(context);
            initFinishHandler();
            StoragePaths.createDirs();

            // "mounted" is the value of Environment.MEDIA_MOUNTED, so any other storage state
            // shows the SD error and ends the activity.
            if (!Environment.getExternalStorageState().equals("mounted")) {
                ToastUtil.show(getResources().getString(R.string.error_sd), -1, 1);
                finish();
                return;
            }

            // The free-space query runs on a worker thread; when it reports a shortage, the toast
            // is posted back through startupHandler because toasts must be shown from the UI
            // thread.
            new Thread(new Runnable() {
                public void run() {
                    if (!checkFreeSpace()) {
                        startupHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(getResources().getString(R.string.noenough_space_20m_tip), -1, 6000);
                            }
                        });
                    }
                }
            }).start();

            // Looks for an export that did not return to the idle state during the previous run,
            // reports it, and restarts log capture, before DaoManager and the assets are prepared.
            reportExportCrash();
            DaoManager.init(MainActivity2.this);
            // Makes sure the temp folder and the elements JSON file exist before any screen needs
            // them.
            prepareAssets();
            // Builds that are neither lite nor beta always reach showProFunctionList. Lite and
            // beta builds reach it only when checkLiteUnlockShown with false returns false and the
            // launch did not carry REQUEST_CODE 2; otherwise they get the unlock dialog, and for
            // request code 2 the flag is also written with true.
            if (!(VideoEditorApplication.isLiteVersion() || VideoEditorApplication.isBetaVersion())
                    || (!PrefUtil.checkLiteUnlockShown(context, false) && requestCode != 2)) {
                showProFunctionList();
            } else {
                showLiteUnlockDialog();
                if (requestCode == 2) {
                    PrefUtil.checkLiteUnlockShown(context, true);
                }
            }
            // Asynchronous; its callback may show the settings badge or the upgrade dialog, and it
            // skips the dialog if one of the dialogs above has already set updateDialogShown.
            checkUpdate();

            // Device reporting and the ARM compatibility check run only on beta builds.
            if (VideoEditorApplication.isBetaVersion()) {
                reportDevice();
                checkArmCompatibility();
            }
            if (VideoEditorApplication.isBetaVersion() || VideoEditorApplication.isLiteVersion()
                    || !VideoEditorApplication.isProVersion()) {
            }

            // Push registration is wrapped so that a push SDK failure is printed and startup
            // carries on.
            try {
                pushAgent = PushAgent.getInstance(context);
                pushAgent.onAppStart();
                pushAgent.enable();
                pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posting with a 10 ms delay lets the draft conversion run after this message has
            // finished; the preference is cleared afterwards, so the one-time conversion does not
            // repeat on later launches.
            startupHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (PrefUtil.needDraftToJson(context)) {
                        VideoEditorApplication.getInstance().getDraftBoxDatabase().draftSerialToJson();
                        PrefUtil.setNeedDraftToJson(context, false);
                    }
                }
            }, 10);
        }
    };

    /**
     * Scanner callback that only logs; each completed scan closes the shared connection.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
            LogUtil.debug("tag", "onScanCompleted");
        }

        @Override
        public void onMediaScannerConnected() {
            LogUtil.debug("tag", "onMediaScannerConnected");
        }
    };

    /**
     * Runs once per install, using the "armcheck" preferences with the string "false" as the unset
     * value; the flag is committed before the checks, so a crash part-way through does not repeat
     * them.
     */
    private void checkArmCompatibility() {
        // The check lives in its own preference file, separate from the app's other PrefUtil
        // settings.
        SharedPreferences preferences = getSharedPreferences("armcheck", Context.MODE_WORLD_WRITEABLE);
        if (preferences.getString("checkflag", "false").equalsIgnoreCase("false")) {
            SharedPreferences.Editor et = preferences.edit();
            et.putString("checkflag", "true");
            et.commit();
            boolean compatible = true;
            int osVersion = DeviceUtil.getSdkVersion();
            int armArch = Tools.getArmVersion();
            // Below Ice Cream Sandwich, ARMv6 counts as compatible and anything else does not;
            // from that level up it is the other way round. For example, SDK 19 with armArch 6
            // logs DEVICE_COMPATIBLE_14_6 and marks the device incompatible.
            if (osVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (armArch == 6) {
                    MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_13_6");
                    compatible = true;
                } else {
                    MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_13_7");
                    compatible = false;
                }
            } else {
                if (armArch == 6) {
                    MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_14_6");
                    compatible = false;
                } else {
                    MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_14_7");
                    compatible = true;
                }
            }
            // Only incompatible devices send the longer detail string with OS level, architecture,
            // model, CPU name, CPU command and manufacturer.
            if (!compatible) {
                StringBuilder sb = new StringBuilder();
                sb.append("osVersion:").append(osVersion).append(" armArch:").append(armArch).append(" model:").append(DeviceUtil.getModel()).append(" cpuName:").append(DeviceUtil.getCpuName())
                        .append(" cpuCommand:").append(DeviceUtil.getCpuCommand()).append(" phoneProductor:").append(DeviceUtil.getManufacturer());
                MobclickAgent.onEvent(this, "DEVICE_NOT_COMPATIBLE_INFO", sb.toString());
            }
        }
    }

    /**
     * Returns false only when no storage has more than 20480 KB (20 MB) free; when the other
     * storage has enough room, it shows the switch dialog and still returns true.
     */
    private boolean checkFreeSpace() {
        boolean result = true;
        // Position 1 is the primary storage and 2 the secondary one; the check starts with
        // whichever storage the app currently has selected.
        int locatePosition = 1;
        if (VideoEditorApplication.isSecondStorageSelected()) {
            locatePosition = 2;
        }
        long rootSpace = Tools.getFreeSpaceKb(locatePosition);
        // The current storage fails only below 20480, while the alternative fails at 20480 or
        // less. For example, a current storage with exactly 20480 KB passes, but an alternative
        // with exactly 20480 KB is reported as not enough.
        if (rootSpace < 20480) {
            int tipTextId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
            long freeRootSpace = -1;
            int convertState = 0;
            // With a second storage, the other position is measured, and convertState and the tip
            // text tell the switch dialog which way to move (1 means primary to secondary, 0 the
            // reverse).
            if (VideoEditorApplication.hasExternalStorage()) {
                if (locatePosition == 1) {
                    freeRootSpace = Tools.getFreeSpaceKb(2);
                    convertState = 1;
                    tipTextId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                } else {
                    freeRootSpace = Tools.getFreeSpaceKb(1);
                    convertState = 0;
                    tipTextId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                }
                // Example: primary selected with 10000 KB and secondary with 50000 KB gives the
                // switch dialog and true; secondary with 15000 KB logs NOT_ENOUGHSPACE_BELOW_20M
                // and gives false.
                if (20480 >= freeRootSpace) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Have two sd card~").append(getResources().getString(R.string.noenough_space_ex)).append(",")
                            .append(getResources().getString(R.string.noenough_space_ex_need)).append(" 20480 KB, ")
                            .append(getResources().getString(R.string.noenough_space_ex_cur)).append(" ").append(freeRootSpace).append(" KB ");
                    MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_BELOW_20M", " model:" + Build.MODEL + ":" + sb.toString());
                    result = false;
                } else {
                    // The dialog lets the user change the storage; the method itself does not
                    // switch anything.
                    EditorActivity.showStorageSwitchDialog(this, tipTextId, convertState);
                }
            } else {
                // With only one storage there is nothing to switch to, so the shortage is logged
                // and reported as a failure.
                StringBuilder sb = new StringBuilder();
                sb.append("Only one sd card~").append(getResources().getString(R.string.noenough_space_ex)).append(",")
                        .append(getResources().getString(R.string.noenough_space_ex_need)).append(" 20480 KB, ")
                        .append(getResources().getString(R.string.noenough_space_ex_cur)).append(" ").append(rootSpace).append(" KB ");
                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_BELOW_20M", " model:" + Build.MODEL + ":" + sb.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Reached when the activity is already running and receives another launch Intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.info(logTag, "xxw onNewIntent()");
        if (null != intent) {
            // When the new Intent has no REQUEST_CODE, the current value is kept rather than reset
            // to 0.
            requestCode = intent.getIntExtra("REQUEST_CODE", requestCode);
            LogUtil.info(logTag, "xxw mRequestCode:" + requestCode);
            // Request code 2 reopens the unlock dialog for lite and beta builds and records that
            // it was shown.
            if (requestCode == 2) {
                if ((VideoEditorApplication.isLiteVersion() || VideoEditorApplication.isBetaVersion())) {
                    showLiteUnlockDialog();
                    PrefUtil.checkLiteUnlockShown(context, true);
                }
            }
        }
    }

    /**
     * True from onCreate until the first window focus; onWindowFocusChanged uses it to run the
     * splash fade and attach the pager adapter exactly once.
     */
    private boolean launchAnimating = false;

    /**
     * Launch mode read from the REQUEST_CODE extra. In this class, 0 opens page 0, 3 opens page 1,
     * 1 opens page 2, and 2 brings up the lite unlock dialog.
     */
    private int requestCode = 0;
    /**
     * The login-rewards dialog currently showing; the click handler dismisses it and sets it to
     * null.
     */
    Dialog loginRewardsDialog = null;
    /**
     * -1 means the dialog has no expiry choice; 0 means renew the rewards and 1 means buy. It is
     * reset to -1 each time showLoginRewardsDialog runs.
     */
    int rewardsExpiredChoice = -1;
    /**
     * -1 means unset; 1 means the user chose to close reward pushes and 0 keeps them. Unlike
     * rewardsExpiredChoice, it is not reset between dialogs.
     */
    int pushCloseChoice = -1;

    /**
     * Set by the changelog and unlock dialogs so that checkUpdate does not open the upgrade dialog
     * on top of them.
     */
    private boolean updateDialogShown = false;
    /**
     * False until the first onResume completes, so the INTO_MAINPAGE event is sent on the second
     * and later resumes, not the first.
     */
    private boolean firstResume = false;

    /**
     * Most of the heavy checking is not done here but in startupHandler 500 ms later; this method
     * builds the views, handles login rewards and launch routing, and decides whether the native
     * library needs downloading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The static instance and topActivity are set before anything else so code called during
        // creation can already reach this activity.
        instance = this;
        launchAnimating = true;
        // The download dialog callbacks check topActivity and only dismiss their dialog while it
        // is not finishing.
        topActivity = (Activity) context;

        // Application-wide initialisation has to run before the preferences and utilities used
        // below.
        VideoEditorApplication.getInstance().initialize();
        PrefUtil.setAppRunning(context, "true");
        // Background processes are killed only when the permission is already held;
        // onRequestPermissionsResult does the same for request code 4.
        if (PermissionUtil.hasPermission(MainActivity2.this,
                "android.permission.KILL_BACKGROUND_PROCESSES")) {
            BackgroundProcessUtil.getInstance().killBackgroundProcesses(this);
        } else if (DeviceUtil.getSdkVersion() >= Build.VERSION_CODES.M) {
        }

        LogUtil.info("HLRenderThread", "Load OpenGLES2 lib");

        // Free builds run the login-reward state machine, and a launch action of
        // "continuous_login_rewards_push" marks the visit as coming from a push. Pro builds only
        // record the first login date, once, using "0" as the never-set value.
        if (!VideoEditorApplication.isProVersion()) {
            if (getIntent() != null
                    && getIntent().getAction() != null
                    && getIntent().getAction().equalsIgnoreCase(
                    "continuous_login_rewards_push")) {
                checkLoginRewards(true);
            } else {
                checkLoginRewards(false);
            }
        } else {
            String login_rewards_last_date = PrefUtil.getFirstLoginDate(context, "0");
            if (login_rewards_last_date.equals("0")) {
                String login_rewards_this_date = TimeUtil.getCurrentDate("yyyy-MM-dd");
                PrefUtil.setFirstLoginDate(context, login_rewards_this_date);
            }
        }

        // loadLibrary throws UnsatisfiedLinkError if the library is missing, which ends onCreate
        // before the layout is set.
        System.loadLibrary("MobileFXV2");
        // Starts loading an interstitial with show flag 0; onResume calls this again on every
        // resume.
        initInterstitialAd(this, 0);


        MemoryLogUtil.log("MainActivity onCreate before:");
        // admobFlag is static, so restoring it here affects every instance.
        if (savedInstanceState != null) {
            admobFlag = savedInstanceState.getBoolean("admobFlag");
            LogUtil.info(logTag, "admobFlag=====>" + admobFlag);
        }
        // Inflated with no parent so that rootView can be passed straight to setContentView.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(rootView);
        layoutScreen = (RelativeLayout) findViewById(R.id.layout_screen);


        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        homeBarLayout = (RelativeLayout) findViewById(R.id.home_bar_layout);

        avatarOptions = ImageOptionsFactory.createOptions(R.drawable.ic_vsc_person,
                true, true, true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar has to run before getSupportActionBar, which is used two lines below
        // and would otherwise return null.
        setSupportActionBar(toolbar);
        toolbar.collapseActionView();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's navigation button opens the drawer from the start edge.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // Only opening the drawer does anything; it resets the toolbar icon to the plain one,
        // which also hides the red unread marker.
        drawerLayout
                .setDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    // The red icon set for unread messages is replaced here, so it does not come
                    // back until refreshUserInfo or a new onCreate sets it again.
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        LogUtil.info(logTag, "onDrawerOpened");

                        toolbar.setNavigationIcon(R.drawable.ic_navigation_icon);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        LogUtil.info(logTag, "onDrawerClosed");
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {

                    }
                });

        // Every drawer entry used below is looked up inside header view 0 rather than in the menu.
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navHeaderView = navigationView.getHeaderView(0);
        userLayout = (RelativeLayout) navHeaderView
                .findViewById(R.id.rl_user);
        userPortrait = (ImageView) navHeaderView
                .findViewById(R.id.iv_user_portrait);
        userNameView = (TextView) navHeaderView
                .findViewById(R.id.tv_user_name);

        navHomeLayout = (LinearLayout) navHeaderView
                .findViewById(R.id.nav_home);
        navMessageLayout = (LinearLayout) navHeaderView
                .findViewById(R.id.nav_message);
        navLikeLayout = (LinearLayout) navHeaderView
                .findViewById(R.id.nav_like);
        navSettingsLayout = (LinearLayout) navHeaderView
                .findViewById(R.id.nav_settings);
        unreadBadge = (ImageView) navHeaderView
                .findViewById(R.id.vsc_unrendMessage_count);


        navHomeLayout.setOnClickListener(this);
        navMessageLayout.setOnClickListener(this);
        navLikeLayout.setOnClickListener(this);
        navSettingsLayout.setOnClickListener(this);

        // A login state of 0 is treated as logged out: the user block and unread badge are hidden
        // and the plain icon is used.
        if (LoginStateUtil.getLoginState() == 0) {
            userLayout.setVisibility(View.GONE);
            unreadBadge.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.ic_navigation_icon);

        } else {
            userLayout.setVisibility(View.VISIBLE);
            userNameView.setText(VscUserinfoSession.getGoogle_user_name());
            // Overwrites the session name set on the line before, so the nickname stored in the
            // community preferences is the one that shows.
            userNameView.setText(VsCommunityKeySharedPreferences.get(context, "xvideoshoweditor_usernickname"));
            String iconPath = VscUserinfoSession.getUserIcon();
            VideoEditorApplication.getInstance().displayImage(iconPath, userPortrait, avatarOptions);

            // A nonzero unread count shows the badge and switches the toolbar to the red icon;
            // refreshUserInfo applies the same rule later.
            if (VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_UnReadmessageCount") != 0) {
                unreadBadge.setVisibility(View.VISIBLE);
                toolbar.setNavigationIcon(R.drawable.ic_navigation_icon_red);
            } else {

                unreadBadge.setVisibility(View.GONE);
                toolbar.setNavigationIcon(R.drawable.ic_navigation_icon);
            }
        }

        // Tapping the user block opens the community user page for the signed-in user's own ID and
        // channel.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("OtherUserId", VscUserinfoSession.getUserID());
                intent.putExtra("channelId", VscUserinfoSession.getGoogle_channel_id());
                intent.setClass(MainActivity2.this, VsCommunityUserpageActivity.class);
                startActivity(intent);
            }
        });

        // Needed before initMainViews, which uses it to compute tabWidth.
        paddingPx = getResources().getDimensionPixelSize(
                R.dimen.main_drawer_padding);

        Intent intent = getIntent();
        // Keeps the default of 0 when the launch Intent has no REQUEST_CODE.
        requestCode = intent.getIntExtra("REQUEST_CODE", requestCode);

        createdFlag = true;
        LogUtil.info("onCreate BeginTime", "" + System.currentTimeMillis());
        // initMainViews creates viewPager and the tab buttons, and the event listener registered
        // next uses both, so this order must stay.
        initMainViews();
        registerEventListeners();

        intent = getIntent();
        // A launch whose action is neither MAIN nor the rewards push, with any flags set, opens
        // the system video capture with request code 2; onActivityResult ignores that code.
        if (intent.getAction() != null
                && (!intent.getAction().equalsIgnoreCase(
                "android.intent.action.MAIN"))
                && (!intent.getAction().equalsIgnoreCase(
                "continuous_login_rewards_push"))) {
            // getFlags returns 0 when no flags are set, so a plain Intent with a custom action
            // does not open the camera.
            if (intent.getFlags() != 0) {
                Intent intent2 = new Intent("android.media.action.VIDEO_CAPTURE");
                startActivityForResult(intent2, 2);
            }
        }

        // Delaying the startup checks by 500 ms lets the first frame and the splash appear before
        // the heavy work starts.
        startupHandler.sendEmptyMessageDelayed(0, 500);
        // Test-only path: each res_image row pairs a raw resource ID with a flag (1 for .mp4,
        // otherwise .jpg); the file is copied to external storage, added to the media database,
        // and the editor is opened with the list.
        if (VideoEditorApplication.testinDebug) {
            String mediaDBFolder = StoragePaths.getOutputPath(3);
            String mediaDBFileName = StoragePaths
                    .getTempDir();
            File mediaDBFile = new File(mediaDBFolder);
            if (!mediaDBFile.exists()) {
                mediaDBFile.mkdirs();
            }
            if (mediaDatabase == null) {
                mediaDatabase = new MediaDatabase(mediaDBFolder, mediaDBFileName);
            }
            String path = "";
            ArrayList<String> selectedList = new ArrayList<String>();
            int[][] res_image = new int[][]{};

            for (int i = 0; i < res_image.length; i++) {
                path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/test_clip" + i;
                LogUtil.info("xxw", "TestinDebug File: " + path);
                // Column 1 of a row chooses the file extension; column 0 is the raw resource that
                // copyRawResource writes to that path.
                if (res_image[i][1] == 1) {
                    path = path + ".mp4";
                } else {
                    path = path + ".jpg";
                }

                try {
                    FileUtil.copyRawResource(context, path, res_image[i][0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaDatabase.addClip(path);
                selectedList.add(path);
            }
            Intent ve_intent = new Intent(context, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableImgData", mediaDatabase);
            ve_intent.putExtras(bundle);
            selectedList.add(mediaDatabase.getClipArray().get(0).path);
            ve_intent.putExtra("selected",
                    0);
            ve_intent.putExtra("playlist", selectedList);
            startActivity(ve_intent);
        }

        // On first run the guide screen opens at once with a fade, and the splash layer is hidden
        // straight away instead of waiting for the focus animation.
        if (UserPrefs.isFirstRun(this)) {
            UserPrefs.setFirstRun(this, Boolean.valueOf(false));
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", true);
            ActivityLauncher.startActivityWithBundle(this,
                    FuncGuideActivity.class, bundle);
            overridePendingTransition(R.anim.anim_alpha_in,
                    R.anim.anim_alpha_out);
            layoutScreen.setVisibility(View.GONE);
        }

        MemoryLogUtil.log("MainActivity onCreate after:");

        // This decision is made only while PrefUtil says the library has not been checked; it
        // mirrors the rules initFfmpegLibrary uses for loading.
        if (!PrefUtil.isSoChecked(getApplicationContext())) {
            String cpu = DeviceUtil.getCpuAbi();
            if (cpu == null
                    || (!cpu.toUpperCase().contains("ARM") && !cpu
                    .toUpperCase().contains("X86"))) {
                needsSoDownload = false;
            }

            // The so_info preferences hold is_download, which downloadSoLibrary sets to true after
            // a successful download.
            SharedPreferences is_download = getSharedPreferences(
                    "so_info", Context.MODE_PRIVATE);
            Boolean isDownload = is_download.getBoolean("is_download", false);
            // ARM devices never need the download here; initFfmpegLibrary handles ARMv6 and
            // Android M separately.
            if (cpu.toUpperCase().contains("ARM")) {
                needsSoDownload = false;
            } else if (cpu.toUpperCase().contains("X86")) {
                File file = new File(StoragePaths.getSoFilePath(2));
                // The MD5 is taken from the bundled lib/libffmpeg.so, not from the downloaded
                // file, so a changed bundled library also counts as needing a download.
                if (isDownload && file.exists()) {
                    String soPath = getApplicationInfo().dataDir+"/lib/libffmpeg.so";
                    String md5 = Md5Util.getFileMd5(soPath);
                    if (UserPrefs.getV7Md5(this).equalsIgnoreCase(md5)) {
                        needsSoDownload = false;
                    } else {
                        needsSoDownload = true;
                    }
                } else {
                    needsSoDownload = true;
                }
            }
        }
        // Moves the last ad time 300000 ms (five minutes) into the past, so any interval check
        // against it sees at least that much time already gone.
        AdTrafficControl.ad_show_time = System.currentTimeMillis() - 300000;
        // The static is_ads_init flag makes sure the ad SDKs are initialised at most once per
        // process; when ads are off or already set up, only the shuffle settings are fetched.
        if (!VideoEditorApplication.adsRemoved && VideoEditorApplication.isAdsEnabled()
                && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, startupHandler);
        } else {
            AdTrafficControl.getInstace().getShuffleNotAdType(context);
        }
        // The toolbox dialog is built here, ahead of time, so toggleToolboxPopup only has to call
        // show.
        initToolboxPopup();
    }
    /**
     * Handles the drawer header entries. The first if/else and the later chain test the view ID
     * separately, so a nav_home or nav_message click also passes through the second chain without
     * matching and then closes the drawer.
     */
    @Override
    public void onClick(View v) {
        int navHome = v.getId();
        Intent intent = new Intent();
        // Home restarts this activity only for users who are logged out; for logged-in users it
        // just closes the drawer.
        if (navHome == R.id.nav_home) {
            getResources().getDrawable(R.drawable.ic_nav_message);
            if (LoginStateUtil.getLoginState() == 0) {
                intent.setClass(this, MainActivity2.class);
                startActivity(intent);
            }
        } else {
            // Opens the system share chooser with a prefilled support e-mail.
            if (v.getId() == R.id.nav_message) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Support/Feedback for our application");

                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "SENT BY"));
            }
        }
        // Opens the app's store page with ACTION_VIEW.
        int navLike = v.getId();
        intent = new Intent();
        if (navLike == R.id.nav_like) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.midadex.videoslide"));
            this.startActivity(intent);
        } else {
            int navSetting = v.getId();
            intent = new Intent();
            // Opens SettingActivity; for every branch except nav_exit, the drawer closes at the
            // end.
            if (navSetting == R.id.nav_settings) {
                intent.setClass(this, SettingActivity.class);
                startActivity(intent);
            } else {
                int navExit = v.getId();
                // Logout clears the session, hides the user block and the unread badge, and resets
                // the icon.
                if (navExit == R.id.nav_exit) {
                    clearLoginState();
                    LoginStateUtil.logout();
                    ToastUtil.show(getResources().getString(R.string.user_logout));
                    logoutLayout.setVisibility(View.VISIBLE);
                    userLayout.setVisibility(View.GONE);
                    unreadBadge.setVisibility(View.GONE);
                    toolbar.setNavigationIcon(R.drawable.ic_navigation_icon);
                    // Returning here skips closeDrawer, so the drawer stays open and shows the
                    // logged-out layout.
                    return;
                }
            }
        }

        // Runs for every drawer click except logout, including IDs that matched none of the
        // branches.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void clearLoginState() {
    }

    private Dialog toolboxDialog;

    /**
     * Builds the bottom sheet with three shortcuts. All three open EditorChooseActivityNew for a
     * video input with the bottom bar hidden and differ only in the "editortype" extra (trim,
     * compress or mp3); each one logs its own event first.
     */
    private void initToolboxPopup() {

        View home_toolbox_view = LayoutInflater.from(this).inflate(
                R.layout.popup_home_toolbox, null);
        LinearLayout home_fast_trim = (LinearLayout) home_toolbox_view
                .findViewById(R.id.home_fast_trim);
        LinearLayout home_compress_video = (LinearLayout) home_toolbox_view
                .findViewById(R.id.home_compress_video);

        LinearLayout home_video_to_mp3 = (LinearLayout) home_toolbox_view
                .findViewById(R.id.home_video_to_mp3);

        ImageButton bt_home_dismiss = (ImageButton) home_toolbox_view
                .findViewById(R.id.bt_home_dismiss);
        // Uses a fade style and is anchored to the bottom at full width by the window settings
        // below.
        toolboxDialog = new Dialog(context, R.style.fade_dialog_style);
        toolboxDialog.setContentView(home_toolbox_view);
        Window toolbox_window = toolboxDialog.getWindow();
        // FILL_HORIZONTAL stretches the sheet across the screen while BOTTOM pins it to the lower
        // edge.
        toolbox_window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        toolbox_window.setWindowAnimations(R.style.sticker_popup_animation);

        // One listener serves all three rows and tells them apart by view ID.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The case labels compare against resource IDs, so they must stay constants in
                // this module's R class.
                switch (v.getId()) {
                    case R.id.home_fast_trim:
                        MobclickAgent.onEvent(context, "CLICK_MAINMENU_QUICK_TRIM");
                        Intent intent = new Intent();
                        intent.setClass(context, EditorChooseActivityNew.class);
                        intent.putExtra("type", "input");
                        intent.putExtra("load_type", "video");
                        intent.putExtra("bottom_show", "false");
                        intent.putExtra("editortype", "trim");
                        startActivity(intent);
                        break;
                    case R.id.home_compress_video:
                        intent = new Intent();
                        MobclickAgent.onEvent(context, "CLICK_MAINMENU_VIDEO_CONVERT_TO_VIDEO_COMPRESS");
                        intent.setClass(context, EditorChooseActivityNew.class);
                        intent.putExtra("type", "input");
                        intent.putExtra("load_type", "video");
                        intent.putExtra("bottom_show", "false");
                        intent.putExtra("editortype", "compress");
                        startActivity(intent);
                        break;

                    case R.id.home_video_to_mp3:
                        intent = new Intent();
                        MobclickAgent.onEvent(context, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3");
                        intent.setClass(context, EditorChooseActivityNew.class);
                        intent.putExtra("type", "input");
                        intent.putExtra("load_type", "video");
                        intent.putExtra("bottom_show", "false");
                        intent.putExtra("editortype", "mp3");
                        startActivity(intent);
                        break;
                }
                // The sheet is dismissed after any click on a wired row, including IDs that
                // matched no case.
                toolboxDialog.dismiss();
            }
        };
        home_fast_trim.setOnClickListener(onClickListener);
        home_compress_video.setOnClickListener(onClickListener);
        home_video_to_mp3.setOnClickListener(onClickListener);
    }

    /**
     * Requires initToolboxPopup to have run (it is called at the end of onCreate); otherwise
     * toolboxDialog is null.
     */
    public void toggleToolboxPopup(View view) {

        toolboxDialog.show();
    }

    /**
     * Static, so it refers to the handler of the activity that last ran initFinishHandler. Message
     * 0 finishes that activity; download and update threads also post Runnables to it.
     */
    public static Handler finishHandler;


    /**
     * Subscribes the shared listener to seven event types; unregisterEventListeners removes the
     * same seven, so a type added to one list must also be added to the other, or the EventBus
     * singleton keeps a reference to a destroyed activity.
     */
    private void registerEventListeners() {
        EventBus.getInstance().register(11, eventListener);
        EventBus.getInstance().register(12, eventListener);
        EventBus.getInstance().register(13, eventListener);
        EventBus.getInstance().register(17, eventListener);
        EventBus.getInstance().register(18, eventListener);
        EventBus.getInstance().register(15, eventListener);
        EventBus.getInstance().register(16, eventListener);
    }

    /**
     * Called from onDestroy; it mirrors registerEventListeners type for type.
     */
    private void unregisterEventListeners() {
        EventBus.getInstance().unregister(11, eventListener);
        EventBus.getInstance().unregister(12, eventListener);
        EventBus.getInstance().unregister(13, eventListener);
        EventBus.getInstance().unregister(17, eventListener);
        EventBus.getInstance().unregister(18, eventListener);
        EventBus.getInstance().unregister(15, eventListener);
        EventBus.getInstance().unregister(16, eventListener);
    }

    /**
     * Turns EventBus events into UI changes: 11 and 12 switch the pager to pages 1 and 2 and
     * select their tab, 15 and 16 refresh the avatar and nickname, and 17 and 18 rebuild the whole
     * user block through refreshUserInfo.
     */
    private class MainEventListener implements EventListener {
        @Override
        public void onEvent(Event event) {
            // Event types this listener is not registered for, or does not list, fall through the
            // switch with no effect.
            switch (event.getType()) {
                // Moves the pager directly and marks the contest tab selected; it does not go
                // through onTabChanged, so the toolbar title is updated only if onPageSelected
                // fires.
                case 11:
                    viewPager.setCurrentItem(1);
                    setSelectedTab(tabButton);
                    break;
                // Same as type 11, for page 2 and the featured tab.
                case 12:
                    viewPager.setCurrentItem(2);
                    setSelectedTab(featuredTabButton);
                    break;
                // Reads the icon from the community preferences rather than the session, so it
                // shows whatever was last saved there.
                case 15:
                    String iconPath = VsCommunityKeySharedPreferences.get(MainActivity2.this,
                            "xvideoshoweditor_userIconName");
                    VideoEditorApplication.getInstance().displayImage(iconPath,
                            userPortrait, avatarOptions);
                    break;
                case 16:
                    userNameView.setText(VscUserinfoSession.getUserNickName());
                    break;
                // Types 17 and 18 both re-read the login state and redraw the user block.
                case 17:
                    refreshUserInfo();
                    break;
                case 18:
                    refreshUserInfo();
                    break;
            }
        }
    }

    /**
     * Redraws the drawer header from the current login state: logged out hides the user block;
     * logged in shows the stored nickname and icon, and a nonzero unread count shows the badge and
     * the red toolbar icon.
     */
    public void refreshUserInfo() {
        if (LoginStateUtil.getLoginState() == 0) {
            userLayout.setVisibility(View.GONE);
            unreadBadge.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.ic_navigation_icon);

        } else {
            userLayout.setVisibility(View.VISIBLE);
            userNameView.setText(VsCommunityKeySharedPreferences.get(context, "xvideoshoweditor_usernickname"));
            VideoEditorApplication.getInstance().displayImage(VsCommunityKeySharedPreferences.get(this, "xvideoshoweditor_userIconName"),
                    userPortrait, avatarOptions);

            // Same unread rule as in onCreate, so both paths show the same icon.
            if (VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_UnReadmessageCount") != 0) {

                unreadBadge.setVisibility(View.VISIBLE);
                toolbar.setNavigationIcon(R.drawable.ic_navigation_icon_red);
            } else {
                unreadBadge.setVisibility(View.GONE);
                toolbar.setNavigationIcon(R.drawable.ic_navigation_icon);
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogUtil.info(logTag, "====>onRestart");
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Every page index goes to onTabChanged, which updates the toolbar title from titles; the
     * setCurrentItem call there only repeats the current page.
     */
    @Override
    public void onPageSelected(int arg0) {
        switch (arg0) {
            default:
                onTabChanged(arg0);
                break;
        }
    }

    /**
     * Page count reported by MainPagerAdapter. It starts at 1 and initMainViews sets it to 1 or 3
     * before the adapter is attached in onWindowFocusChanged.
     */
    private int tabCount = 1;

    /**
     * Must be called before the adapter is created, because ViewPager reads getCount when the
     * adapter is set.
     */
    private void setTabCount(int tabCount) {
        this.tabCount = tabCount;
    }

    private int getTabCount() {
        return tabCount;
    }

    /**
     * Sends the device JSON from a worker thread and only logs the outcome; any exception is
     * printed and ignored.
     */
    private void reportDevice() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // If buildDeviceInfoJson fails, it returns null, and that null is what gets
                    // passed to the API here.
                    ApiClient.reportDevice(buildDeviceInfoJson(context),
                            new LoadCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    LogUtil.info("cxs", "initReportDevice="
                                            + obj);
                                }

                                @Override
                                public void onFailed(String error) {
                                    LogUtil.info("cxs", "resReportDevice="
                                            + error);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds one flat JSON object with OS, model, app version, Android ID, IMEI, UUID and
     * language. It returns null instead of throwing if any getter or put fails.
     */
    public static String buildDeviceInfoJson(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("osVersion", DeviceUtil.getOsVersion());
            jsonObject.put("phoneModel", DeviceUtil.getModel());
            jsonObject.put("appVersion", DeviceUtil.getVersionName(context));
            jsonObject.put("appVerCode", DeviceUtil.getVersionCode(context));
            jsonObject.put("osId", DeviceUtil.getAndroidId(context));
            jsonObject.put("imei", DeviceUtil.getImei(context));
            jsonObject.put("uuId", UuidUtil.getUuid(context));
            jsonObject.put("osLang", DeviceUtil.getLanguage(context));
            // osType is always 1 for this client.
            jsonObject.put("osType", 1);
            // The pattern gives a 17-digit local timestamp down to milliseconds (four-digit year,
            // then two digits each for month, day, hour, minute and second, then three for
            // milliseconds).
            SimpleDateFormat tsFormat = new SimpleDateFormat(
                    "yyyyMMddHHmmssSSS");
            jsonObject.put("clientTime", tsFormat.format(new Date()));
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Tries the selected storage; if that fails, it switches to the other storage and tries again
     * with a cleared error list. The switch stays in effect even when the second try also fails.
     */
    private boolean checkStorage() {
        ArrayList<String> errors = new ArrayList<String>();
        boolean storageChecked = StorageCheckUtil.check(errors);
        if (!storageChecked) {

            // Toggles the selection, so the retry always tests the storage that was not selected
            // before.
            VideoEditorApplication.setSecondStorageSelected(!VideoEditorApplication.isSecondStorageSelected());
            errors.clear();
            storageChecked = StorageCheckUtil.check(errors);
        }
        if (!storageChecked) {
            // Only the first collected error is checked; an "EACCES" in it means a permission
            // problem, and any other failure gets the generic SD message.
            if (errors.size() > 0 && errors.get(0).contains("EACCES")) {
                ToastUtil.show(R.string.sd_permission_invalid, -1, 6000);
            } else {
                ToastUtil.show(R.string.error_sd, -1, 6000);
            }

            return false;
        }
        return true;
    }

    /**
     * Loads the ffmpeg native library that matches the CPU, or asks for a download. It returns
     * false only for an unsupported ABI or, in non-beta builds, when loading throws; showing the
     * download dialog still returns true. The testinDebug flag skips everything and returns true.
     */
    private boolean initFfmpegLibrary() {
        boolean isContinue = true;
        // Test builds skip the native loading completely.
        if (!VideoEditorApplication.testinDebug) {
            try {
                String cpu = DeviceUtil.getCpuAbi();
                LogUtil.info(logTag, "MainActivity.initEnvironment cpuName:" + cpu);
                if (cpu != null
                        && (cpu.toUpperCase().contains("ARM") || cpu
                        .toUpperCase().contains("X86"))) {
                    SharedPreferences is_download = getSharedPreferences(
                            "so_info", Context.MODE_PRIVATE);
                    Boolean isDownload = is_download.getBoolean("is_download",
                            false);
                    // ARM handling: ARMv6 devices and devices on Android M or later take the
                    // special path below, and all other ARM devices load the bundled "ffmpeg"
                    // library.
                    if (cpu.toUpperCase().contains("ARM")) {
                        // On M and later, ffmpegA6 is tried first; pre-M ARMv6 devices go straight
                        // to the downloaded v6 library.
                        if (6 == Tools.getArmVersion() || DeviceUtil.getSdkVersion() >= Build.VERSION_CODES.M) {
                            boolean failedv6 = false;
                            // A failed ffmpegA6 load is caught and marked failedv6, so these
                            // devices fall back to the v6 path instead of aborting.
                            if (DeviceUtil.getSdkVersion() >= Build.VERSION_CODES.M) {
                                try {
                                    LogUtil.info(logTag, "loadLibrary ffmpegA6");
                                    System.loadLibrary("ffmpegA6");
                                    failedv6 = false;
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    failedv6 = true;
                                }
                            } else {
                                failedv6 = true;
                            }
                            // The downloaded v6 file is used only when is_download is set, the
                            // file exists at getSoFilePath(1) and the bundled library's MD5 equals
                            // the stored V7 MD5; otherwise the current MD5 is stored and the
                            // download dialog is shown.
                            if (failedv6) {
                                LogUtil.info(logTag, "loadLibrary ffmpegv6");
                                File file = new File(StoragePaths.getSoFilePath(1));
                                // If loading the downloaded file throws, the bundled "ffmpeg"
                                // library is loaded instead and LOAD_LIB_FFMPEGV6_ERROR is logged.
                                if (isDownload && file.exists()) {
                                    String soPath = getApplicationInfo().dataDir + "/lib/libffmpeg.so";
                                    String md5 = Md5Util.getFileMd5(soPath);
                                    if (UserPrefs.getV7Md5(this).equalsIgnoreCase(md5)) {
                                        try {
                                            System.load(StoragePaths.getSoFilePath(1));
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                            MobclickAgent.onEvent(VideoEditorApplication.getAppContext(), "LOAD_LIB_FFMPEGV6_ERROR",
                                                    logTag);
                                            System.loadLibrary("ffmpeg");
                                        }
                                        LogUtil.info(logTag, "is_download\u4e3a" + isDownload);
                                    } else {
                                        // Storing the new MD5 before asking for a download means
                                        // that, after a download, the next launch finds the value
                                        // matching, as long as the bundled library has not changed
                                        // again.
                                        UserPrefs.setV7Md5(this, md5);
                                        showSoDownloadDialog(1);
                                    }

                                } else {
                                    String libPath = getApplicationInfo().dataDir + "/lib/libffmpeg.so";
                                    String md5 = Md5Util.getFileMd5(libPath);
                                    UserPrefs.setV7Md5(this, md5);
                                    showSoDownloadDialog(1);
                                }
                            }
                        } else {
                            // Plain ARM devices below M that are not ARMv6 use the library
                            // packaged with the app.
                            LogUtil.info(logTag, "loadLibrary ffmpeg");
                            System.loadLibrary("ffmpeg");
                        }
                    } else {
                        // x86 follows the same rules with getSoFilePath(2) and download type 2,
                        // but a failing System.load here is caught only by the outer Throwable
                        // handler.
                        File file = new File(StoragePaths.getSoFilePath(2));
                        if (isDownload && file.exists()) {
                            String soPath = getApplicationInfo().dataDir + "/lib/libffmpeg.so";
                            String md5 = Md5Util.getFileMd5(soPath);
                            if (UserPrefs.getV7Md5(this).equalsIgnoreCase(md5)) {
                                System.load(StoragePaths.getSoFilePath(2));
                                LogUtil.info(logTag, "is_download\u4e3a" + isDownload);
                            } else {
                                UserPrefs.setV7Md5(this, md5);
                                showSoDownloadDialog(2);
                            }
                        } else {
                            String md5 = Md5Util.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                            UserPrefs.setV7Md5(this, md5);
                            showSoDownloadDialog(2);
                        }
                    }
                } else {
                    // An ABI that contains neither ARM nor X86 shows a toast, logs
                    // SO_NOT_MATCH_EXIT_APP with the model, and makes startup finish the activity.
                    ToastUtil.show(R.string.cpunotcompatible, -1, 6000);
                    HashMap<String, String> tag = new HashMap<String, String>();
                    tag.put("device", DeviceUtil.getModel());
                    MobclickAgent.onEvent(context, "SO_NOT_MATCH_EXIT_APP",
                            tag.toString());
                    isContinue = false;
                }
            } catch (Throwable e) {
                // Any Throwable from the steps above is logged as DEVICE_NOT_COMPATIBLE; beta
                // builds keep going anyway, and other builds show a toast and return false.
                LogUtil.info("initEnviroment", "The load problem");
                MobclickAgent.onEvent(this, "DEVICE_NOT_COMPATIBLE");
                if (!VideoEditorApplication.isBetaVersion()) {
                    ToastUtil.show(R.string.cpunotcompatible2, -1, 6000);
                    isContinue = false;
                }
            }
        }
        return isContinue;
    }


    /**
     * Logs the missing-library event and asks whether to download. Type 1 means the ARM v6 library
     * and any other value means x86; confirming starts downloadSoLibrary if the network is up, and
     * cancelling finishes the activity.
     */
    private void showSoDownloadDialog(final int type) {
        HashMap<String, String> tag = new HashMap<String, String>();
        tag.put("device", DeviceUtil.getModel());
        String soType = "v6";
        // soType is used only for the event tag; the download itself depends on the type argument.
        if (type == 1) {
            soType = "v6";
        } else {
            soType = "x86";
        }
        tag.put("type", soType);
        if (type == 1) {
            MobclickAgent.onEvent(context, "SO_NOT_FOUND_CAN_NOT_INTO_APP_V6", tag.toString());
        } else {
            MobclickAgent.onEvent(context, "SO_NOT_FOUND_CAN_NOT_INTO_APP", tag.toString());
        }

        // The dialog is cancelable, but only the cancel button finishes the activity.
        DialogHelper.showCancelableTipsDialog(this,
                getString(R.string.editor_text_dialog_title),
                getString(R.string.download_so_tips), true, true,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a connection, only a toast is shown; the download does not
                        // start.
                        if (NetworkUtil.isConnected(context)) {
                            downloadSoLibrary(type);
                        } else {
                            ToastUtil.show(getResources().getString(
                                    R.string.network_bad), -1, 0);
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining the download ends the home screen, because startup cannot
                        // continue without ffmpeg.
                        finish();
                    }
                });
    }

    /**
     * Written by the download thread and read by the UI Runnables it posts, so the bar may show a
     * value newer than the one current when the Runnable was posted.
     */
    private int downloadProgressValue;
    /**
     * Replaced by each call to downloadSoLibrary; the posted Runnables always update the bar of
     * the latest dialog.
     */
    private NumberProgressBar downloadProgressBar;

    /**
     * Shows a progress dialog and downloads the library for the given type on a worker thread. On
     * success it loads the file, sets is_download in so_info and logs success; on failure it shows
     * a toast and reopens showSoDownloadDialog so the user can retry or quit.
     */
    private void downloadSoLibrary(final int type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View downloadDialogView = inflater.inflate(
                R.layout.dialog_download_so, null);
        // Untitled dialog with an empty BitmapDrawable background and 0.7 dimming; requestFeature
        // is called before setContentView, as Android requires.
        final Dialog progressDialog = new Dialog(this, R.style.Transparent);
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        progressDialog.setContentView(downloadDialogView);
        // 0.7 darkens the screen behind the dialog to 70 percent of full dimming.
        setDialogDimAmount(progressDialog, 0.7f);
        downloadProgressBar = (NumberProgressBar) progressDialog
                .findViewById(R.id.npb_download_so);
        progressDialog.show();
        // Network and file I/O stay off the UI thread; all dialog and toast work goes back through
        // finishHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                // The download runs only when external storage is mounted.
                try {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // The URL comes from ConfigServer for the requested type.
                        URL url = new URL(ConfigServer.getSoDownloadUrl(type));
                        urlConnection = (HttpURLConnection) url
                                .openConnection();
                        urlConnection.connect();
                        // getContentLength is the length the server declares and is used only as
                        // the divisor for the percentage.
                        final int filelength = urlConnection.getContentLength();
                        is = urlConnection.getInputStream();
                        String libSo = "libffmpegv6.so";
                        if (type == 1) {
                            libSo = "libffmpegv6.so";
                        } else {
                            libSo = "libffmpegx86.so";
                        }

                        // The file is written to the application's private files directory, named
                        // libffmpegv6.so for type 1 and libffmpegx86.so for anything else.
                        fileOutputStream = VideoEditorApplication
                                .getInstance().openFileOutput(libSo,
                                        Context.MODE_PRIVATE);
                        byte[] buffer = new byte[1024];
                        int bufferlength = 0;
                        int total = 0;
                        // Reads 1024-byte chunks until read returns -1, so the last partial chunk
                        // is written with its real length.
                        while ((bufferlength = is.read(buffer)) != -1) {
                            total += bufferlength;
                            // Example: with 2,000,000 declared bytes and 500,000 read so far, the
                            // float division gives 0.25, which becomes progress 25.
                            downloadProgressValue = (int) ((float) total
                                    / filelength * 100);
                            // One Runnable is posted per chunk; each adds 1 and then sets the
                            // absolute value, and the absolute value decides what the bar shows.
                            finishHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    downloadProgressBar.incrementProgressBy(1);
                                    downloadProgressBar
                                            .setProgress(downloadProgressValue);
                                }
                            });
                            fileOutputStream.write(buffer, 0, bufferlength);
                        }
                        // The success work is posted to the UI thread; dismissing is guarded so a
                        // dialog whose activity is finishing is left alone.
                        finishHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null
                                        && progressDialog.isShowing()
                                        && topActivity != null
                                        && !topActivity.isFinishing()) {
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                ToastUtil.show(getResources().getString(
                                        R.string.download_so_success),
                                        -1, 0);
                                // The v6 library falls back to the bundled "ffmpeg" on a load
                                // failure, the same way initFfmpegLibrary does; the x86 load has
                                // no fallback.
                                if (type == 1) {
                                    try {
                                        System.load(StoragePaths.getSoFilePath(type));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        MobclickAgent.onEvent(VideoEditorApplication.getAppContext(), "LOAD_LIB_FFMPEGV6_ERROR",
                                                logTag);
                                        try {
                                            System.loadLibrary("ffmpeg");
                                        } catch (Throwable e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                } else {
                                    System.load(StoragePaths
                                            .getSoFilePath(type));
                                }
                                // Setting is_download is what lets initFfmpegLibrary and onCreate
                                // accept the downloaded file on later launches.
                                SharedPreferences download_pref = getSharedPreferences(
                                        "so_info", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = download_pref.edit();
                                editor.putBoolean("is_download", true);
                                editor.commit();
                                HashMap<String, String> tag = new HashMap<String, String>();
                                tag.put("device", DeviceUtil.getModel());
                                String soType = "v6";
                                if (type == 1) {
                                    soType = "v6";
                                } else {
                                    soType = "x86";
                                }
                                tag.put("type", soType);
                                if (type == 1) {
                                    MobclickAgent.onEvent(context,
                                            "SO_DOWNLOAD_SUCCESS_INTO_APP_V6",
                                            tag.toString());
                                } else {
                                    MobclickAgent.onEvent(context,
                                            "SO_DOWNLOAD_SUCCESS_INTO_APP",
                                            tag.toString());
                                }
                            }
                        });
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        is.close();
                    }
                } catch (Exception e) {
                    // Any exception dismisses the dialog, shows the failure toast and opens the
                    // download prompt again with the same type.
                    e.printStackTrace();
                    finishHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null
                                    && progressDialog.isShowing()
                                    && topActivity != null
                                    && !topActivity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                            ToastUtil.show(getResources().getString(
                                    R.string.download_fail_try_again),
                                    -1, 0);
                            showSoDownloadDialog(type);
                        }
                    });
                } finally {
                    // Closes whatever was opened even when the copy threw; on success both streams
                    // were already closed, and the null checks cover a connection that failed
                    // before opening them.
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Checks that the UMENG_CHANNEL manifest meta-data fits the build. Beta needs VIDEOSHOWLABS,
     * lite needs VIDEOSHOWLITE, and every other build must have a value that is neither of these
     * and not null. A mismatch shows a toast and returns false, which makes startup finish the
     * activity.
     */
    private boolean checkUmengChannel() {
        String channelId = "VIDEOSHOWLABS";
        // For beta and lite, the expected channel is also passed as the default value to
        // getMetaData.
        if (VideoEditorApplication.isBetaVersion()) {
            channelId = "VIDEOSHOWLABS";
            String umengChannel = FileUtil.getMetaData(context,
                    "UMENG_CHANNEL", channelId);
            if (umengChannel == null
                    || !umengChannel.equalsIgnoreCase(channelId)) {
                ToastUtil
                        .show("Umeng_channel is wrong,please check it!");
                return false;
            }
        } else if (VideoEditorApplication.isLiteVersion()) {
            // Lite builds accept only VIDEOSHOWLITE, compared without regard to case.
            channelId = "VIDEOSHOWLITE";
            String umengChannel = FileUtil.getMetaData(context,
                    "UMENG_CHANNEL", channelId);
            if (umengChannel == null
                    || !umengChannel.equalsIgnoreCase(channelId)) {
                ToastUtil
                        .show("Umeng_channel is wrong,please check it!");
                return false;
            }
        } else {
            // For full builds, the LABS value only serves as the default passed to getMetaData; a
            // result equal to LABS or LITE is rejected.
            channelId = "VIDEOSHOWLABS";
            String umengChannel = FileUtil.getMetaData(context,
                    "UMENG_CHANNEL", channelId);
            // Here the test is the reverse of the two branches above: matching one of the known
            // channels is the failure case.
            if (umengChannel == null
                    || umengChannel.equalsIgnoreCase(channelId)
                    || umengChannel.equalsIgnoreCase("VIDEOSHOWLITE")) {
                ToastUtil
                        .show("Umeng_channel is wrong,please check it!");
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the temp folder and copies the raw elements resource to its JSON path the first time
     * only; a copy error is printed, and startup continues without the file.
     */
    private void prepareAssets() {
        String mTempFolder = StoragePaths
                .getTempDir();
        File mTempFile = new File(mTempFolder);
        if (!mTempFile.exists()) {
            mTempFile.mkdirs();
        }

        // The existence test makes this a one-time copy, so later edits to the file on disk are
        // not overwritten.
        String jsonPath = StoragePaths.getElementsJsonPath();
        if (!new File(jsonPath).exists()) {
            try {
                copyRawFile(jsonPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the update API for the latest version and stores name, URL, code and need_update in the
     * "update_info" preferences. A newer server version can show the settings badge and, unless
     * another startup dialog is already up, the upgrade dialog.
     */
    private void checkUpdate() {
        UpdateApi.requestUpdateInfo(context, new LoadCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The callback result is expected to be the JSON text returned by the update API.
                final String resultStr = (String) obj;
                LogUtil.info(logTag, "initUpdateInfo:" + resultStr);
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    String version_name = resultJson
                            .getString("version_name");
                    String app_down_url = resultJson
                            .getString("app_down_url");
                    final String versionUpdateInfo = resultJson
                            .getString("version_info");
                    final int version_code = resultJson.getInt("version_code");

                    // Only versionCode is read from the package info; the flags value passed here
                    // does not affect that.
                    PackageInfo packageInfo = getApplicationContext()
                            .getPackageManager().getPackageInfo(
                                    getPackageName(), 16384);

                    SharedPreferences update_info_pref = getSharedPreferences(
                            "update_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = update_info_pref.edit();
                    editor.putString("version_name", version_name);
                    editor.putString("app_down_url", app_down_url);
                    editor.putInt("version_code", version_code);

                    // Example: installed versionCode 120 and server version_code 125 set
                    // need_update true; 125 installed against 125 sets it to false.
                    if (packageInfo.versionCode < version_code) {
                        editor.putBoolean("need_update", true);
                        // The badge and the dialog are each shown only when PrefUtil allows it for
                        // this version_code, and they are posted through finishHandler so the view
                        // work runs on the UI thread.
                        if (PrefUtil.shouldShowUpdateBadge(context, version_code)) {
                            finishHandler.post(new Runnable() {
                                public void run() {
                                    settingReadIcon
                                            .setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        // updateDialogShown is true when the changelog or lite unlock dialog was
                        // opened during startup; in that case the upgrade dialog is skipped.
                        if (!updateDialogShown && PrefUtil.shouldShowUpdateDialog(context, version_code)) {
                            finishHandler.post(new Runnable() {
                                public void run() {
                                    showUpgradeDialog(versionUpdateInfo);
                                }
                            });
                        }
                    } else {
                        // An installed version equal to or newer than the server's clears the
                        // need_update flag.
                        editor.putBoolean("need_update", false);
                    }
                    // If a key is missing or the package lookup fails, an exception is thrown
                    // before this commit, so none of the fields from this response are saved.
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                // A failed request records need_update as false, so an old true value does not
                // stay behind.
                SharedPreferences update_info_pref = getSharedPreferences(
                        "update_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = update_info_pref.edit();
                editor.putBoolean("need_update", false);
                editor.commit();
            }
        });
    }

    /**
     * Copies the raw elements resource to the given path in 32 KB blocks. The nested finally
     * blocks close the output first and the input even if closing the output throws.
     */
    private void copyRawFile(String jsonFile) throws IOException {
        BufferedOutputStream os = new BufferedOutputStream(
                new FileOutputStream(jsonFile));
        BufferedInputStream is = new BufferedInputStream(getResources()
                .openRawResource(R.raw.elements));

        try {
            // 32768 bytes is the block size; the loop stops when read returns -1 at end of stream.
            int size = 32768;
            byte[] bs = new byte[size];
            int count = 0;
            while ((count = is.read(bs)) > 0) {
                os.write(bs, 0, count);
            }
            os.flush();
        } finally {
            // Closing the buffered output also flushes it, and the inner finally makes sure the
            // resource stream is closed as well.
            try {
                os.close();
            } finally {
                is.close();
            }
        }
    }

    /**
     * Registered in onResume only while null, so one receiver instance lasts for the whole
     * activity and onDestroy unregisters it.
     */
    private AuthReceiver authReceiver;


    /**
     * Runs on every return to the home screen: it registers the receivers, logs the page visit,
     * reloads the interstitial, resumes the banner where needed and shows the main tips.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info(logTag, "====>onResume");
        MemoryLogUtil.log("MainActivity onResume before:");
        MobclickAgent.onResume(this);

        // Registered with LocalBroadcastManager, so only broadcasts sent from inside this app
        // reach it.
        if (authReceiver == null) {
            authReceiver = new AuthReceiver();
            IntentFilter filter = new IntentFilter(requestAuthAction);
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    authReceiver, filter);
        }

        // firstResume is read before it is set to true, so the first call skips the event and
        // every later call sends it, unless the language is zh-CN.
        boolean isFirstInMainPage = firstResume;
        if (isFirstInMainPage) {
            LogUtil.info(logTag, "isFirstInMainPage");
            if (!VideoEditorApplication.currentLangCountry.equals("zh-CN")) {
                MobclickAgent.onEvent(this, "INTO_MAINPAGE");
            }
        }
        firstResume = true;

        // Loads a new interstitial on each resume with show flag 0, within the rules checked in
        // initInterstitialAd.
        initInterstitialAd(this, 0);
        IntentFilter intentFilter = new IntentFilter();
        // The language receiver listens for "SETTING_LANGUAGE_BROADER" with an ordinary, not
        // local, registration.
        intentFilter.addAction("SETTING_LANGUAGE_BROADER");
        registerReceiver(languageReceiver, intentFilter);

        // The banner gets resume, pause and destroy calls only for non-pro builds whose system
        // language is not zh-CN; onPause and onDestroy use the same rule.
        if (!VideoEditorApplication.isProVersion() && !VideoEditorApplication.systemLanguage.equals("zh-CN")) {
            BannerDoubleClickAd.getInstace().onResume();
        }
        showTips2();
        MemoryLogUtil.log("MainActivity onResume after:");
        LogUtil.info("onresume endTime", "" + System.currentTimeMillis());
    }

    /**
     * On a language-change broadcast, the home screen is rebuilt: this instance finishes and a new
     * one starts with FLAG_ACTIVITY_CLEAR_TOP, so its layout and strings are inflated again.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.info(logTag, "SETTING_LANGUAGE_BROADER=====<<>>");
            // finish is called before the restart, so the new instance does not sit on top of this
            // one.
            MainActivity2.this.finish();
            Intent i = new Intent();
            i.setClass(context, MainActivity2.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainActivity2.this.startActivity(i);
        }
    };

    /**
     * Shows the main-page tips through AdTrafficControl only when the application-wide
     * showMainTips flag is on.
     */
    private void showTips2() {
        if (VideoEditorApplication.showMainTips) {
            AdTrafficControl.getInstace().showTips(context, "MAIN");
            VsCommunityKeySharedPreferences.get(context, "xvideoshoweditor_maindefulticon");
        }
    }

    /**
     * Marks the screen as not resumed so any pending bonus tip is dropped, and pauses the banner
     * under the same rule as onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The Runnable posted from onWindowFocusChanged checks this flag before showing the tip.
        resumed = false;
        Log.i(logTag, "=====>onPause");
        MobclickAgent.onPause(this);
        // Same condition as in onResume, so every banner resume is matched by a pause.
        if (!VideoEditorApplication.isProVersion() && !VideoEditorApplication.systemLanguage.equals("zh-CN")) {
            BannerDoubleClickAd.getInstace().onPause();
        }

        MemoryLogUtil.log("MainActivity onPause after:");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.info(logTag, "=====>onStart");
        MemoryLogUtil.log("MainActivity onStart after:");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.info(logTag, "=====>onStop");
        MemoryLogUtil.log("MainActivity onStop after:");
    }

    /**
     * Sets VideoEditorApplication.adsRemoved when the billing manager reports the ad-removal SKU.
     * The cached result is checked first, and if that fails and setup is allowed, billing setup
     * starts and checks again in its callback.
     */
    private void checkAdFreePurchase() {

        // Nothing is checked once ads are already removed or billing is disabled.
        if (!VideoEditorApplication.adsRemoved && IabManager.isEnabled()) {
            String removeAdSkuPriceFromGoogle = IabManager
                    .getInstance()
                    .loadSku(this,
                            "android.xvideostdio.billing.wipeoffad");

            // Ads count as removed when loadSku returns exactly the SKU ID that was passed in; any
            // other return value leaves ads on.
            if (removeAdSkuPriceFromGoogle
                    .equals("android.xvideostdio.billing.wipeoffad")) {
                VideoEditorApplication.adsRemoved = true;
            } else if (VideoEditorApplication.iabSetupAllowed) {
                // The Handler is created on the UI thread here, so the second check runs there
                // after setup signals completion.
                IabManager.getInstance().startSetup(this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        String removeAdSkuPriceFromGoogle = IabManager
                                .getInstance()
                                .loadSku(MainActivity2.this,
                                        "android.xvideostdio.billing.wipeoffad");

                        if (removeAdSkuPriceFromGoogle
                                .equals("android.xvideostdio.billing.wipeoffad")) {
                            VideoEditorApplication.adsRemoved = true;
                        }

                    }
                }, 4);
            }
        }
    }

    /**
     * Reads the export flags left by ExportCrashUtil. Any export_state other than "idle" counts as
     * a crash in the previous run: the stored crash info is turned into analytics events and a
     * crashInfo.txt report, the flags are reset, and log capture is restarted, with an optional
     * upload of logs and sample media.
     */
    private void reportExportCrash() {
        ExportCrashInfo exportCrashInfo = null;
        // All values are strings from ExportCrashUtil's flag map; progress is parsed to an int
        // further down.
        HashMap<String, String> flagMap = ExportCrashUtil.getInstance().getFlags();
        String go_to_export_flag = flagMap.get("export_state");
        final String debug_log_path = flagMap.get("debug_log_path");
        String crash_data_path = flagMap.get("crash_data_path");
        final String current_exporting_clip_path = flagMap.get("current_exporting_clip_path");
        final String current_exporting_clip_type = flagMap.get("current_exporting_clip_type");
        final String crash_progress = flagMap.get("exporting_progress");
        String crash_runnnig_on_bg = flagMap.get("exporting_running_on_background");
        String isHWEncoding = flagMap.get("exporting_with_hwencoding");
        boolean isExportCrash = false;
        String crash_type = null;
        LogUtil.info("ExportCrashUtil", "export_flag:" + go_to_export_flag);
        // "idle" is compared without regard to case; any other state means the last export never
        // finished.
        if (!go_to_export_flag.equalsIgnoreCase("idle")) {
            isExportCrash = true;
            LogUtil.info("ExportCrashUtil", "debug_log_path:" + debug_log_path);
            LogUtil.info("ExportCrashUtil", "crash_data_path:" + crash_data_path);
            LogUtil.info("ExportCrashUtil", "current_exporting_clip_type:" + current_exporting_clip_type);
            LogUtil.info("ExportCrashUtil", "current_exporting_clip_path:" + current_exporting_clip_path);
            LogUtil.info("ExportCrashUtil", "crash_progress:" + crash_progress);
            LogUtil.info("ExportCrashUtil", "crash_runnnig_on_bg:" + crash_runnnig_on_bg);
            LogUtil.info("ExportCrashUtil", "isHWEncoding:" + isHWEncoding);
            // Without stored crash data, no events or report are produced, but the flags are still
            // reset below.
            exportCrashInfo = ExportCrashUtil.getInstance().loadCrashInfo(crash_data_path);
            if (exportCrashInfo != null) {
                // The export type is turned into an event name: 1 to 3 are the OpenGL variants
                // (normal, fast, copy) and 4 to 7 the tool exports (trim, multi-trim, compress,
                // MP3); any other value leaves crash_type null, and then no events are sent.
                switch (exportCrashInfo.exportType) {
                    case 1:
                        crash_type = "EXPORT_VIDEO_ERROR_OPENGL";
                        break;
                    case 2:
                        crash_type = "EXPORT_VIDEO_ERROR_OPENGL_FAST";
                        break;
                    case 3:
                        crash_type = "EXPORT_VIDEO_ERROR_OPENGL_COPY";
                        break;
                    case 4:
                        crash_type = "EXPORT_VIDEO_ERROR_TOOLS_TRIM";
                        break;
                    case 5:
                        crash_type = "EXPORT_VIDEO_ERROR_TOOLS_TRIM_MULTI";
                        break;
                    case 6:
                        crash_type = "EXPORT_VIDEO_ERROR_TOOLS_COMPRESS";
                        break;
                    case 7:
                        crash_type = "EXPORT_VIDEO_ERROR_TOOLS_MP3";
                        break;
                }

                // The report starts with the device info from ConfigInfo and then adds one section
                // each for theme, music, voice and clips.
                String crash_info = ConfigInfo.getDeviceInfo(this);
                crash_info += "\n\nexportCrashInfo:\ncrashType:" + crash_type;
                // Everything from here to the file write runs only for a recognised export type.
                if (crash_type != null) {
                    LogUtil.info("ExportCrashUtil", "umId:" + crash_type);
                    HashMap<String, String> umHash = new HashMap<String, String>();
                    String osVerInfo = DeviceUtil.getOsVersion() + "(" + DeviceUtil.getSdkVersion() + ")";
                    String appVerInfo = DeviceUtil.getVersionName(this) + "(" + DeviceUtil.getVersionCode(this) + ")";
                    String modelInfo = DeviceUtil.getModel() + "(" + DeviceUtil.getManufacturer() + ")";
                    String totalDuration = exportCrashInfo.mediaTotalTime + "";
                    umHash.put("osVer", osVerInfo);
                    umHash.put("appVer", appVerInfo);
                    umHash.put("model", modelInfo);
                    umHash.put("totalDuration", totalDuration);
                    umHash.put("crashProgress", crash_progress);
                    umHash.put("crash_runnnig_on_bg", crash_runnnig_on_bg);
                    umHash.put("isHWEncoding", isHWEncoding);

                    crash_info += "\ncrash_runnnig_on_bg:" + crash_runnnig_on_bg + "\nisHWEncoding:" + isHWEncoding + "\ncrashProgress:" + crash_progress + "\ntotalDuration:" + totalDuration;

                    // Theme ID 1 is written as "fade", other positive IDs keep their theme path,
                    // and zero or negative IDs are written as "none".
                    if (exportCrashInfo.fxThemeU3DEntity != null) {
                        int fxThemeId = exportCrashInfo.fxThemeU3DEntity.fxThemeId;
                        String startPath = exportCrashInfo.fxThemeU3DEntity.u3dThemePath;
                        if (fxThemeId == 1) {
                            startPath = "fade";
                        } else if (fxThemeId > 0) {
                        } else {
                            startPath = "none";
                        }
                        crash_info += "\nu3dThemeInfo{" + fxThemeId + ","
                                + startPath + "}";
                    } else {
                        crash_info += "u3dThemeInfo{null}";
                    }

                    // Each music clip adds a report line with path, duration, trim range, timeline
                    // range and file size; only the last clip also goes into umHash.
                    if (exportCrashInfo.musicList != null) {
                        int musicCnt = exportCrashInfo.musicList.size();
                        String musicInfo = "";
                        for (int i = 0; i < musicCnt; i++) {
                            MusicClip curMusic = exportCrashInfo.musicList.get(i);
                            String curInfo = "path:" + curMusic.srcPath + ",duration:" + curMusic.musicDuration + ",trimTime["
                                    + curMusic.trimStartTime + "," + curMusic.trimEndTime + "],gVideoTime["
                                    + curMusic.gVideoStartTime + "," + curMusic.gVideoEndTime + "]";
                            // The event map stores a single "music" entry, so with three clips
                            // only index 2 is kept.
                            if (i == musicCnt - 1) {
                                umHash.put("music", i + ":" + curInfo);
                            }
                            musicInfo += "\n" + i + " : " + curInfo + " fileSize:"
                                    + FileUtil.formatSize(FileUtil.getFileSize(curMusic.srcPath), 1073741824L);
                        }
                        if (musicInfo.length() == 0) {
                            crash_info += "\nmusic = null";
                        } else {
                            crash_info += "\nmusic = " + musicInfo;
                        }
                    }

                    if (exportCrashInfo.voiceList != null) {
                        int voiceCnt = exportCrashInfo.voiceList.size();
                        String voiceInfo = "";
                        for (int i = 0; i < voiceCnt; i++) {
                            VoiceClip curVoice = exportCrashInfo.voiceList.get(i);
                            String curInfo = "path:" + curVoice.srcPath + ",duration:" + curVoice.voiceDuration + ",trimTime["
                                    + curVoice.trimStartTime + "," + curVoice.trimEndTime + "],gVideoTime["
                                    + curVoice.gVideoStartTime + "," + curVoice.gVideoEndTime + "]";
                            if (i == voiceCnt - 1) {
                                umHash.put("voice", i + ":" + curInfo);
                            }
                            voiceInfo += "\n" + i + ":" + curInfo + " fileSize:"
                                    + FileUtil.formatSize(FileUtil.getFileSize(curVoice.srcPath), 1073741824L);
                        }
                        if (voiceInfo.length() == 0) {
                            crash_info += "\nvoice = null";
                        } else {
                            crash_info += "\nvoice = " + voiceInfo;
                        }
                    }

                    String clipCnt = null;
                    // Counts clips as images or videos by MediaType; for example, 3 images and 2
                    // videos give "imageCnt:3,videoCnt:2". If there is no list, clipsCnt stays
                    // null in the report.
                    if (exportCrashInfo.mediaClipsList != null) {
                        int totalCntTemp = exportCrashInfo.mediaClipsList.size();
                        crash_info += "\nclipsInfo:";
                        String curInfo = "";
                        int imageCntTemp = 0;
                        int videoCntTemp = 0;
                        for (int i = 0; i < totalCntTemp; i++) {
                            MediaClip2 curClip = exportCrashInfo.mediaClipsList
                                    .get(i);
                            // Anything that is not MediaType.Image is counted as video.
                            if (curClip.type == MediaType.Image) {
                                imageCntTemp++;
                            } else {
                                videoCntTemp++;
                            }
                            curInfo = "duration:" + curClip.duration
                                    + ",trimTime[" + curClip.trimStartTime
                                    + "," + curClip.trimEndTime + "],gVideoTime["
                                    + curClip.gVideoClipStartTime
                                    + ","
                                    + curClip.gVideoClipEndTime + "]";
                            // When a clip has a cached image, that path and its size are reported
                            // instead of the source path.
                            if (curClip.cacheImagePath == null) {
                                crash_info += "\n" + i + ":" + "path:"
                                        + curClip.path + "," + curInfo + ",fileSize:"
                                        + FileUtil.formatSize(FileUtil.getFileSize(curClip.path), 1073741824L);
                            } else {
                                crash_info += "\n" + i + ":" + "cacheImgPath:"
                                        + curClip.cacheImagePath + "," + curInfo
                                        + ",fileSize:"
                                        + FileUtil.formatSize(FileUtil.getFileSize(curClip.cacheImagePath), 1073741824L);
                            }
                        }
                        // The count string goes into both the event map and the report line below.
                        clipCnt = "imageCnt:" + imageCntTemp + ",videoCnt:"
                                + videoCntTemp;
                        umHash.put("clipsCnt", clipCnt);
                    }
                    crash_info += "\nclipsCnt:" + clipCnt;

                    // A progress that cannot be parsed stays 0, so it is handled as a crash at
                    // zero progress.
                    int crash_progressValue = 0;
                    try {
                        crash_progressValue = Integer.parseInt(crash_progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // For OpenGL exports the branches are tested in order: exactly 80, then 92 to
                    // 93, then anything above 80, then exactly 0. For example, 85 gives the 8099
                    // event, 93 the 93 event, and 50 (1 to 79) adds the current clip path to the
                    // report instead of sending an event.
                    if (exportCrashInfo.exportType == 1) {
                        // 80 is tested before the general "above 80" case so it gets its own
                        // event.
                        if (crash_progressValue == 80) {
                            MobclickAgent.onEvent(this,
                                    "EXPORT_VIDEO_ERROR_OPENGL_80_NEW");
                        } else if (crash_progressValue >= 92
                                && crash_progressValue <= 93) {
                            MobclickAgent.onEvent(this,
                                    "EXPORT_VIDEO_ERROR_OPENGL_93_NEW");
                        } else if (crash_progressValue > 80) {
                            MobclickAgent.onEvent(this,
                                    "EXPORT_VIDEO_ERROR_OPENGL_8099_NEW");
                        } else if (crash_progressValue == 0) {
                            MobclickAgent.onEvent(this,
                                    "EXPORT_VIDEO_ERROR_OPENGL_0_NEW");
                        } else {
                            umHash.put("curClip", current_exporting_clip_path);
                            crash_info += "\ncurExportingClip:" + current_exporting_clip_path;
                        }
                    } else {
                        // Non-OpenGL exports only tell apart zero progress and progress above
                        // zero.
                        if (crash_progressValue == 0) {
                            MobclickAgent.onEvent(this,
                                    "EXPORT_VIDEO_ERROR_NOT_OPENGL_0_NEW");
                        } else {
                            MobclickAgent.onEvent(this,
                                    "EXPORT_VIDEO_ERROR_NOT_OPENGL_ABOVE_0_NEW");
                        }
                    }

                    LogUtil.info("ExportCrashUtil", "umHash:" + umHash);
                    // The per-type event carries the "_NEW" suffix, and EXPORT_VIDEO_ERROR_ALL_NEW
                    // is sent for every recognised crash.
                    MobclickAgent.onEvent(this, crash_type + "_NEW");

                    LogUtil.info("ExportCrashUtil", "crashInfo:" + crash_info);
                    MobclickAgent.onEvent(this, "EXPORT_VIDEO_ERROR_ALL_NEW");
                    // The report is written into the debug log folder, so the zip step below
                    // includes it.
                    if (debug_log_path != null) {
                        FileUtil.writeText(debug_log_path + "crashInfo.txt",
                                crash_info, false);
                    }
                }
            }
            // Resetting the flags makes sure the same crash is not reported again on the next
            // launch.
            ExportCrashUtil.getInstance().reset();
        }

        // Nothing from here on runs unless logging is enabled in ConfigInfo.
        if (ConfigInfo.isLogEnabled(this)) {
            if (isExportCrash) {
                if (VideoEditorApplication.isCrashLogUploadEnabled(this)) {
                    // Drives the upload: message 4 carries the zip path and starts uploadZip;
                    // MSG_UPLOAD_END deletes the uploaded file, clears and restarts log capture on
                    // a thread, and shows the debug tip in debug mode. Messages 1 and 3 from the
                    // worker thread are not handled.
                    exportHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Created on the UI thread, so the upload steps and the debug tip run
                            // there.
                            switch (msg.what) {
                                // 4 is the "zip finished" message the worker sends with the zip
                                // path in obj.
                                case 4:
                                    LogUtil.info("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_ZIP_END");
                                    if (msg.obj != null) {
                                        String zipFileName = (String) msg.obj;
                                        ConfigInfo.uploadZip(exportHandler, zipFileName, crash_progress);
                                    }
                                    break;
                                // After the upload case, execution falls through to default, which
                                // only breaks.
                                case ConfigInfo.MSG_UPLOAD_END:
                                    LogUtil.info("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_UPLOAD_END");
                                    try {
                                        if (msg.obj != null) {
                                            FileUtil.deleteFile((String) msg.obj);
                                        }
                                        // Deleting and restarting the logs is file work, so it
                                        // runs on a separate thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                FileUtil.deleteFile(ConfigInfo.getLogFilePath(MainActivity2.this));
                                                ConfigInfo.clearLogs();
                                                ConfigInfo.getInstance(MainActivity2.this).start();
                                            }
                                        }).start();
                                        // The debug tip needs the UI thread, which this handler
                                        // runs on.
                                        if (Tools.isDebugMode(MainActivity2.this)) {
                                            showDebugModeTip();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                // Catches messages 1 and 3 and any other value.
                                default:
                                    break;
                            }
                        }
                    };
                    // A final copy is needed so the worker thread's Runnable can read the crash
                    // info.
                    final ExportCrashInfo exportCrashInfo_Copy = exportCrashInfo;
                    ConfigInfo.getInstance(this);
                    // If the flags have no debug log path, nothing is zipped or uploaded and
                    // exportHandler just stays idle.
                    if (debug_log_path != null) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Sends message 1 first as a start signal; the handler has no case
                                // for it.
                                if (exportHandler != null) {
                                    exportHandler
                                            .sendEmptyMessage(1);
                                }
                                // Running total of bytes copied into the log folder, shared by the
                                // music, voice and image steps and capped at 10485760 bytes (10
                                // MB).
                                long filesSize = 0;
                                if (null != exportCrashInfo_Copy) {
                                    if (exportCrashInfo_Copy.musicList != null) {
                                        int musicCnt = exportCrashInfo_Copy.musicList
                                                .size();
                                        HashMap<String, String> musicMapTemp = new HashMap<String, String>();
                                        for (int i = 0; i < musicCnt; i++) {
                                            MusicClip curMusic = exportCrashInfo_Copy.musicList.get(i);
                                            // Each source path is copied once even if several
                                            // clips use it; the map records which paths were
                                            // taken.
                                            if (!musicMapTemp
                                                    .containsKey(curMusic.srcPath)) {
                                                long fileSize = FileUtil.getFileSize(curMusic.srcPath);
                                                LogUtil.info("ExportCrashUtil",
                                                        "music copyFileSize:"
                                                                + FileUtil.formatSize(
                                                                filesSize, 1073741824L)
                                                                + " fileSize:"
                                                                + FileUtil.formatSize(
                                                                fileSize, 1073741824L)
                                                                + " allSize:"
                                                                + FileUtil.formatSize(
                                                                filesSize + fileSize,
                                                                1073741824L));
                                                // A file is copied only if it fits in the remaining
                                                // budget. Example: 6 MB of music already copied
                                                // leaves about 4 MB, so a 5 MB voice file is
                                                // skipped, but a later 3 MB file is still copied.
                                                if (filesSize + fileSize <= 10485760L) {
                                                    filesSize += fileSize;
                                                    musicMapTemp.put(
                                                            curMusic.srcPath, i
                                                                    + "");
                                                    FileUtils.copyFile(
                                                            curMusic.srcPath,
                                                            debug_log_path
                                                                    + "music_" + i
                                                                    + "_"
                                                                    + FileUtil.getFileName(curMusic.srcPath));
                                                }
                                            }
                                        }
                                    }
                                    if (exportCrashInfo_Copy.voiceList != null) {
                                        int voiceCnt = exportCrashInfo_Copy.voiceList.size();
                                        HashMap<String, String> voiceMapTemp = new HashMap<String, String>();
                                        for (int i = 0; i < voiceCnt; i++) {
                                            VoiceClip curVoice = exportCrashInfo_Copy.voiceList.get(i);
                                            if (!voiceMapTemp.containsKey(curVoice.srcPath)) {
                                                long fileSize = FileUtil.getFileSize(curVoice.srcPath);
                                                LogUtil.info("ExportCrashUtil",
                                                        "voice copyFileSize:"
                                                                + FileUtil.formatSize(
                                                                filesSize, 1073741824L)
                                                                + " fileSize:"
                                                                + FileUtil.formatSize(
                                                                fileSize, 1073741824L)
                                                                + " allSize:"
                                                                + FileUtil.formatSize(
                                                                filesSize + fileSize,
                                                                1073741824L));
                                                if (filesSize + fileSize <= 10485760L) {
                                                    filesSize += fileSize;
                                                    voiceMapTemp.put(curVoice.srcPath, i + "");
                                                    FileUtils.copyFile(
                                                            curVoice.srcPath,
                                                            debug_log_path
                                                                    + "voice_" + i
                                                                    + "_"
                                                                    + FileUtil.getFileName(curVoice.srcPath));
                                                }
                                            }
                                        }
                                    }
                                }
                                // The clip being exported when the crash happened is added,
                                // prefixed "pre_", only if it was an image and fits in what is
                                // left of the budget.
                                if (current_exporting_clip_type != null
                                        && current_exporting_clip_type
                                        .equalsIgnoreCase("clip_image")
                                        && current_exporting_clip_path != null) {
                                    long fileSize = FileUtil.getFileSize(current_exporting_clip_path);
                                    LogUtil.info("ExportCrashUtil", "image copyFileSize:"
                                            + FileUtil.formatSize(filesSize, 1073741824L)
                                            + " fileSize:" + FileUtil.formatSize(fileSize, 1073741824L)
                                            + " allSize:"
                                            + FileUtil.formatSize(filesSize + fileSize, 1073741824L));
                                    if (filesSize + fileSize <= 10485760L) {
                                        filesSize += fileSize;
                                        FileUtils.copyFile(
                                                current_exporting_clip_path,
                                                debug_log_path
                                                        + "pre_"
                                                        + FileUtil.getFileName(current_exporting_clip_path));
                                    }
                                }
                                // Zips the whole debug folder into ConfigInfo's zip path and
                                // passes that path to the handler as message 4; a zip failure
                                // sends message 3 instead.
                                String zipFilesPath = ConfigInfo.getZipFilePath(MainActivity2.this);
                                try {
                                    // An empty debug folder produces no zip and no message, so no
                                    // upload happens.
                                    if (ConfigInfo.hasFiles(debug_log_path)) {
                                        ZipUtil.zip(debug_log_path, zipFilesPath);
                                        if (exportHandler != null) {
                                            Message newMsg = new Message();
                                            newMsg.what = 4;
                                            newMsg.obj = zipFilesPath;
                                            exportHandler.sendMessage(newMsg);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Message 3 reports a zip failure to the handler, which only
                                    // lets it fall to default.
                                    if (exportHandler != null) {
                                        exportHandler
                                                .sendEmptyMessage(3);
                                    }
                                }
                            }
                        }).start();

                    }
                } else {
                    // A crash with upload turned off still clears the old logs and restarts
                    // capture, on a worker thread.
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (ConfigInfo.isLogEnabled(MainActivity2.this)) {
                                    ConfigInfo.clearLogs();
                                    ConfigInfo.getInstance(MainActivity2.this).start();
                                }

                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With no crash, the previous log file is deleted and capture starts again on a
                // worker thread.
                try {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            FileUtil.deleteFile(ConfigInfo.getLogFilePath(MainActivity2.this));
                            if (ConfigInfo.isLogEnabled(MainActivity2.this)) {
                                ConfigInfo.getInstance(MainActivity2.this).start();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void noOpSetup() {
    }

    /**
     * Called by onTabChanged and on the first focus to show the current page's title.
     */
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Computed at the end of initMainViews as the screen width split by tabCount minus the drawer
     * padding on both sides.
     */
    private int tabWidth = 0;
    private ImageView tabImage;
    private LinearLayout tabLayout;
    private RelativeLayout tabContainer;
    private String[] titles;
    private RelativeLayout helpItemNew;
    private RelativeLayout settingItem;
    /**
     * Red dot on the settings item; checkUpdate shows it for a newer version, and tapping settings
     * hides it again.
     */
    private ImageView settingReadIcon;
    private RelativeLayout helpItem;

    /**
     * Connects the tab buttons, toolbar items and pager settings, and decides the layout from the
     * device language: zh-CN and Arabic get one page with the drawer locked, and all other
     * languages get three swipeable pages.
     */
    private void initMainViews() {
        // The ad-free check runs first so VideoEditorApplication.adsRemoved can already be set
        // when ads are loaded later.
        checkAdFreePurchase();
        noOpSetup();
        // onTabChanged indexes this array, so it needs at least as many titles as there are pages.
        titles = getResources().getStringArray(R.array.main_tab_titles);

        helpItemNew = (RelativeLayout) findViewById(R.id.action_item_help_new);
        settingItem = (RelativeLayout) findViewById(R.id.action_item_setting);
        settingReadIcon = (ImageView) findViewById(R.id.iv_setting_read);
        helpItem = (RelativeLayout) findViewById(R.id.action_item_help);
        // Shared tab-button listener: it marks the tapped button selected, records selectedTab and
        // moves the pager. The contest tab also hides its "new" marker and turns off PrefUtil's
        // show-contest-new flag.
        OnClickListener tabListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton tab = (ImageButton) v;
                setSelectedTab(tab);
                int index = 0;
                switch (v.getId()) {
                    case R.id.main_nav_home:
                        selectedTab = 0;
                        index = 0;
                        break;
                    case R.id.main_nav_contest:
                        // The "new" marker stays hidden after this, since the preference is
                        // cleared for later launches.
                        selectedTab = 1;
                        tabImage.setVisibility(View.GONE);
                        PrefUtil.setShowContestNew(context, false);
                        index = 1;
                        break;
                    case R.id.main_nav_featured:
                        selectedTab = 2;
                        index = 2;
                        break;
                    case R.id.main_nav_appstore:
                        selectedTab = 3;
                        index = 3;
                        break;
                }

                onTabChanged(index);
            }
        };
        // Only these three buttons get the listener, so the app-store case in the switch is
        // reached only if another view shares the listener.
        homeTabButton = (ImageButton) findViewById(R.id.main_nav_home);
        tabButton = (ImageButton) findViewById(R.id.main_nav_contest);
        featuredTabButton = (ImageButton) findViewById(R.id.main_nav_featured);
        tabImage = (ImageView) findViewById(R.id.main_nav_contest_new);
        // All three tabs share one listener, which tells them apart by view ID.
        for (View tab : new View[]{homeTabButton, tabButton, featuredTabButton}) {
            tab.setOnClickListener(tabListener);
        }

        if (DeviceUtil.isTablet(this)) {
        }

        // viewPager is found here but gets its adapter only in onWindowFocusChanged.
        viewPager = (MyViewPager) findViewById(R.id.viewPager);

        langCountry = DeviceUtil.getLanguage(context);

        // Uses the first two characters as the language code, for example "zh-CN" gives "zh", so
        // the language string must be at least two characters long.
        langCode = langCountry.substring(0, 2);

        LogUtil.info("langCountry", langCountry);
        // Published on the application object so other screens can read the locale the home screen
        // detected.
        VideoEditorApplication.currentLangCountry = langCountry;
        VideoEditorApplication.languageCode = langCode;

        if (!langCountry.equals("zh-CN") && !langCode.equals("ar")
                && requestCode != 3 && requestCode == 1) {
        }

        // Opening settings also clears the update badge and passes the stored server version_code
        // (0 when none was saved) to setUpdateBadge with false.
        settingItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_SETTING");
                ActivityLauncher.openSettings(context);
                // The preference is touched only when the badge was actually showing.
                if (settingReadIcon.getVisibility() == View.VISIBLE) {
                    settingReadIcon.setVisibility(View.GONE);
                    SharedPreferences update_info_pref = context.getSharedPreferences(
                            "update_info", Context.MODE_PRIVATE);
                    int is_update_sttus = update_info_pref.getInt("version_code",
                            0);
                    PrefUtil.setUpdateBadge(context, is_update_sttus, false);
                }

            }
        });

        // The pro-upsell entries are shown only in non-pro builds.
        if (!VideoEditorApplication.isProVersion()) {
            helpItem.setVisibility(View.VISIBLE);
            helpItemNew.setVisibility(View.VISIBLE);
        } else {
            helpItem.setVisibility(View.GONE);
            helpItemNew.setVisibility(View.GONE);
        }

        // Both language branches open the same purchase dialog and then apply the scale-and-fade
        // transition.
        helpItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_PRO");

                if ("zh-CN".equals(VideoEditorApplication.systemLanguage)) {
                    showProPurchaseDialog();
                } else {
                    showProPurchaseDialog();
                }
                overridePendingTransition(R.anim.anim_scale_alpha_in,
                        R.anim.anim_alpha_out);
            }
        });
        helpItemNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_PRO");

                if ("zh-CN".equals(VideoEditorApplication.systemLanguage)) {
                    showProPurchaseDialog();
                } else {
                    showProPurchaseDialog();
                }
                overridePendingTransition(R.anim.anim_scale_alpha_in,
                        R.anim.anim_alpha_out);
            }
        });
        // zh-CN and Arabic get the single-page layout: drawer locked closed, app bar hidden, the
        // home bar shown, and tabCount 1.
        if (langCountry.equals("zh-CN") || langCode.equals("ar")) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            appBarLayout.setVisibility(View.GONE);
            homeBarLayout.setVisibility(View.VISIBLE);
            setTabCount(1);
        } else {
            // Other languages get the drawer and app bar, an offscreen limit of 2 that keeps all
            // three pages alive, swiping enabled, and tabCount 3.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            appBarLayout.setVisibility(View.VISIBLE);
            homeBarLayout.setVisibility(View.GONE);
            if (PrefUtil.hasUploadedVideo(context)) {
            }
            // With three pages and a limit of 2, a page two steps away from the current one is
            // still kept in memory.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCanScroll(true);
            setTabCount(3);
        }

        // Index 0 of getScreenSize is taken as the width.
        int screenWidth = Tools.getScreenSize(this)[0];
        // Example: a 1080 px screen with 3 tabs and 16 px padding gives 1080 / 3 − 32 = 328; with
        // one tab it gives 1048.
        tabWidth = screenWidth / getTabCount() - paddingPx * 2;
    }

    /**
     * Set by the tab listener; it records the last tapped tab and does not move the pager by
     * itself.
     */
    int selectedTab = 0;

    /**
     * Clears all three tab buttons before selecting the given one, so exactly one of them appears
     * selected.
     */
    private void setSelectedTab(ImageButton tab) {
        homeTabButton.setSelected(false);
        tabButton.setSelected(false);
        featuredTabButton.setSelected(false);
        // The argument should be one of the three tab buttons; any other button would be selected
        // while all tabs are cleared.
        tab.setSelected(true);
    }

    /**
     * Opens a URL in whatever app handles ACTION_VIEW; a null URL is ignored.
     */
    private void openUrl(String url) {
        if (url != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * The three getters below create their fragment the first time and then return the same cached
     * instance.
     */
    private BaseFragment getSecondaryFragment() {
        if (fragmentSecond == null) {
            fragmentSecond = new RecommendVideosNewFragment();
        }
        return fragmentSecond;
    }

    private BaseFragment getThirdFragment() {
        if (fragmentFourth == null) {
            fragmentFourth = new AppStoreFragment();
        }

        return fragmentFourth;
    }

    private BaseFragment getFourthFragment() {
        if (fragmentThird == null) {
            fragmentThird = new ContestFragment();
        }

        return fragmentThird;
    }

    /**
     * Only request code 3, the one AuthReceiver uses, is handled; a non-OK result there calls
     * onAuthRequestFailed, and every other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (resultCode != RESULT_OK) {
                    onAuthRequestFailed();
                }
                break;
            default:
                break;
        }
    }

    private void onAuthRequestFailed() {
    }

    /**
     * Supplies the pager pages from the cached fragments; the count is tabCount, so with one tab
     * only the home page exists.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Index 0 is home, 1 contest (held in fragmentThird), 2 recommended videos
         * (fragmentSecond) and 3 the app store (fragmentFourth); any other index returns null.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;

            if (i == 0) {
                if (fragmentHome == null) {
                    fragmentHome = new HomeItemFragment();
                }

                fragment = fragmentHome;
            } else if (i == 1) {
                fragment = getFourthFragment();
            } else if (i == 2) {
                fragment = getSecondaryFragment();
            } else if (i == 3) {
                fragment = getThirdFragment();
            }

            return fragment;
        }

        /**
         * Must agree with tabCount when the adapter is attached; ViewPager reads it again on
         * notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return getTabCount();
        }
    }

    /**
     * Receives the local auth-request broadcast and starts the wrapped Intent for result with
     * request code 3, so onActivityResult can handle the outcome.
     */
    private class AuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(requestAuthAction)) {
                Log.d(logTag,
                        "Request auth received - executing the intent");
                // The extra must be a Parcelable Intent; the sender supplies it under
                // requestAuthParam.
                Intent unlockIntent = (Intent) intent.getParcelableExtra(requestAuthParam);
                startActivityForResult(unlockIntent, 3);
            }
        }
    }

    /**
     * Replaces the static finishHandler with one bound to this instance; message 0 finishes it. It
     * is created on the UI thread during startup, so Runnables posted to it run there.
     */
    public void initFinishHandler() {
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Sets how much the window behind the dialog is darkened, from 0 for none to 1 for full; the
     * changed attributes must be applied again with setAttributes to take effect.
     */
    public static void setDialogDimAmount(Dialog dialog, float dimAmount) {
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.dimAmount = dimAmount;
        // Setting dimAmount on the copy alone does nothing until the window gets the attributes
        // back here.
        dialog.getWindow().setAttributes(attributes);
    }

    /**
     * Simple dialog with one OK button that closes it; shown after a crash-log upload in debug
     * mode.
     */
    public void showDebugModeTip() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_debug_mode_tip, null);
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.setContentView(view);
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A back press first closes an open drawer, and only otherwise goes to the default handling.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * When true, a short toast names the exit-ad network being shown; it is false here, so those
     * toasts never appear.
     */
    private boolean debugToast = false;
    /**
     * 0 means no earlier press; a second press within 2000 ms of this time exits the app.
     */
    long lastBackPressTime = 0;

    /**
     * Every back key-down goes to handleExitPress, and the method returns false for all keys
     * without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DeviceUtil.getLanguage(context);
            handleExitPress();
        }
        return false;
    }

    /**
     * Static, saved in onSaveInstanceState and restored in onCreate, so its value is shared by all
     * instances.
     */
    private static boolean admobFlag;
    /**
     * Static reference used by the download dialog callbacks to make sure the activity is not
     * finishing before they dismiss it.
     */
    private static Activity topActivity = null;

    /**
     * Chooses between showing an exit ad, asking for a second press, and exiting at once. Without
     * a shuffle response, or with an exit-choose status other than 1, the app exits immediately.
     * Otherwise an ad may be shown, and when none is, a press within 2000 ms of the last one
     * exits. Exiting clears the open activities and ads, marks the app as not running, stops the
     * renderer and calls System.exit(0).
     */
    private void handleExitPress() {
        ShuffleAdResponse shuffleAdResponse = AdTrafficControl.getInstace().getmShuffleAdResponse();
        LogUtil.debug("MainActivity", "shuffleAdResponse.getExitappChooseStatus()"
                + (shuffleAdResponse != null ? shuffleAdResponse.getExitappChooseStatus() : null));
        // With no shuffle response at all, the app skips the double-press rule and exits right
        // away.
        if (shuffleAdResponse != null) {
            // A status of 1 turns on the ad and double-press handling; any other status exits
            // directly.
            if (shuffleAdResponse.getExitappChooseStatus() == 1) {
                // Exit ads are tried only once per screen, and only for non-pro builds, outside
                // zh-CN, while the activity is not finishing.
                if (!adShownOnExit && !VideoEditorApplication.isProVersion() && !DeviceUtil.getLanguage(context).equals("zh-CN") && !isFinishing()) {
                    if (!VideoEditorApplication.adsRemoved) {
                        // The ad timestamp is updated when this branch is entered, even if no
                        // network has an ad loaded.
                        AdTrafficControl.ad_show_time = System.currentTimeMillis();
                        // MOBVISTA shows its native ad only when one is loaded; otherwise it falls
                        // to the double-press branch at the end of this chain.
                        if (adNetwork.equals("MOBVISTA")
                                && MobVistaNativeAdExitHome.getInstace().isLoaded()) {
                            if (debugToast) {
                                Toast.makeText(this, "mob", Toast.LENGTH_SHORT).show();
                            }

                            MobclickAgent.onEvent(context, "SHOW_EXIT_HOME_MOBVISTA_AD");
                            MobVistaNativeAdExitHome.getInstace().show(context);
                        } else if (adNetwork.equals("FACEBOOK")) {
                            if (FacebookAdExitHome.getInstance().isLoaded()) {
                                if (debugToast) {
                                    Toast.makeText(this, "fb", Toast.LENGTH_SHORT).show();
                                }

                                MobclickAgent.onEvent(context, "SHOW_EXIT_HOME_FACEBOOK_AD");
                                FacebookAdExitHome.getInstance().show(context);
                            } else if (PingStartUtilAdExitHome.getInstace().isLoaded()) {
                                if (debugToast) {
                                    Toast.makeText(this, "solo", Toast.LENGTH_SHORT).show();
                                }

                                MobclickAgent.onEvent(context, "SHOW_EXIT_HOME_SOLO_AD");
                                PingStartUtilAdExitHome.getInstace().show(context);
                            } else {
                                // Example: a first press at time t shows the exit toast and stores
                                // t; a second press at t + 1500 ms exits, while one at t + 2500 ms
                                // shows the toast again and stores the new time.
                                if (lastBackPressTime > 0
                                        && System.currentTimeMillis() - lastBackPressTime <= 2000) {
                                    VideoEditorApplication.getOpenActivities().clear();
                                    AdTrafficControl.getInstace().adClear();
                                    PrefUtil.setAppRunning(context, "false");
                                    RenderView.exitRender();
                                    LogUtil.info(logTag, "exitRender");
                                    // System.exit ends the whole process, so no activity lifecycle
                                    // callbacks such as onDestroy run after it.
                                    System.exit(0);
                                } else {
                                    lastBackPressTime = System.currentTimeMillis();
                                    ToastUtil.show(
                                            context.getResources()
                                                    .getString(R.string.app_exit_toast_tips)
                                            , -1, 0);
                                }
                            }
                        } else if (adNetwork.equals("PINGSTART")
                                && PingStartUtilAdExitHome.getInstace().isLoaded()) {
                            // PINGSTART shows its ad only when one is loaded; otherwise the
                            // double-press branch below applies.
                            MobclickAgent.onEvent(context, "SHOW_EXIT_HOME_SOLO_AD");

                            if (debugToast) {
                                Toast.makeText(this, "solo", Toast.LENGTH_SHORT).show();
                            }

                            PingStartUtilAdExitHome.getInstace().show(context);
                        } else {
                            // Reached when the chosen network has no ad ready or the network
                            // string matches none of the three.
                            if (lastBackPressTime > 0
                                    && System.currentTimeMillis() - lastBackPressTime <= 2000) {
                                VideoEditorApplication.getOpenActivities().clear();
                                AdTrafficControl.getInstace().adClear();
                                PrefUtil.setAppRunning(context, "false");
                                RenderView.exitRender();
                                LogUtil.info(logTag, "exitRender");
                                System.exit(0);
                            } else {
                                lastBackPressTime = System.currentTimeMillis();
                                ToastUtil.show(
                                        context.getResources().getString(
                                                R.string.app_exit_toast_tips), -1,
                                        0);
                            }
                        }
                    } else {
                        // With ads removed, only the double-press rule applies.
                        if (lastBackPressTime > 0
                                && System.currentTimeMillis() - lastBackPressTime <= 2000) {
                            VideoEditorApplication.getOpenActivities().clear();
                            AdTrafficControl.getInstace().adClear();
                            PrefUtil.setAppRunning(context, "false");
                            RenderView.exitRender();
                            LogUtil.info(logTag, "exitRender");
                            System.exit(0);
                        } else {

                            lastBackPressTime = System.currentTimeMillis();
                            ToastUtil.show(
                                    context.getResources().getString(R.string.app_exit_toast_tips), -1,
                                    0);
                        }
                    }
                } else {
                    // Pro builds, zh-CN, a finishing activity or an ad already shown all go to the
                    // double-press rule.
                    if (lastBackPressTime > 0
                            && System.currentTimeMillis() - lastBackPressTime <= 2000) {
                        VideoEditorApplication.getOpenActivities().clear();
                        AdTrafficControl.getInstace().adClear();
                        PrefUtil.setAppRunning(context, "false");
                        RenderView.exitRender();
                        LogUtil.info(logTag, "exitRender");
                        System.exit(0);
                    } else {
                        lastBackPressTime = System.currentTimeMillis();
                        ToastUtil.show(
                                context.getResources().getString(R.string.app_exit_toast_tips), -1,
                                0);
                    }
                }
            } else {
                // Any status other than 1 exits on the first press.
                VideoEditorApplication.getOpenActivities().clear();
                AdTrafficControl.getInstace().adClear();
                PrefUtil.setAppRunning(context, "false");
                RenderView.exitRender();
                LogUtil.info(logTag, "exitRender");
                System.exit(0);
            }
        } else {
            // A missing shuffle response also exits on the first press.
            VideoEditorApplication.getOpenActivities().clear();
            AdTrafficControl.getInstace().adClear();
            PrefUtil.setAppRunning(context, "false");
            RenderView.exitRender();
            LogUtil.info(logTag, "exitRender");
            System.exit(0);
        }


    }

    /**
     * On the first focus it fades out the splash, attaches the pager adapter and selects the
     * starting page from requestCode. On every focus change it sets resumed and may schedule the
     * upload-bonus tip.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // launchAnimating is cleared at once, so the fade and the adapter setup happen only on the
        // first focus.
        if (launchAnimating && hasFocus) {
            launchAnimating = false;
            // Fades the splash from fully opaque to transparent over 300 ms; the end listener then
            // sets it to GONE so it stops covering the pager.
            AlphaAnimation aa = new AlphaAnimation(1.0F, 0F);
            aa.setDuration(300L);
            layoutScreen.setAnimation(aa);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // Without GONE the splash would return to full opacity once the animation ends,
                // since it is not set to keep its final state.
                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutScreen.setVisibility(View.GONE);
                }
            });

            aa.startNow();
            // The adapter is created here, after initMainViews has set tabCount, so getCount
            // returns the final page count.
            viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

            // Request code 0 opens page 0 with its title. Codes 3 and 1 open pages 1 and 2, but
            // only in three-page locales, since zh-CN and Arabic have a single page. Any other
            // code keeps page 0 without setting a title here.
            if (requestCode == 0) {
                viewPager.setCurrentItem(0);
                setToolbarTitle(titles[0]);
                onTabChanged(0);
            } else if (requestCode == 3) {
                // In single-page locales, requestCode 3 leaves the pager on page 0 and does
                // nothing.
                if (langCountry.equals("zh-CN") || langCode.equals("ar")) {
                } else {
                    viewPager.setCurrentItem(1);
                    setToolbarTitle(titles[1]);
                    setSelectedTab(tabButton);
                    onTabChanged(1);
                }
            } else if (requestCode == 1) {
                if (langCountry.equals("zh-CN") || langCode.equals("ar")) {
                } else {
                    viewPager.setCurrentItem(2);
                    setToolbarTitle(titles[2]);
                    onTabChanged(2);
                }
            }

            // The page listener is added after the first selection, so these programmatic moves do
            // not also trigger onPageSelected.
            viewPager.setOnPageChangeListener(this);
        }
        // Set to true on any focus change, including losing focus; onPause is what sets it back to
        // false.
        resumed = true;
        // The tip is scheduled at most once per instance and only when PrefUtil allows it; it
        // appears 500 ms later, anchored on the home tab.
        if (!bonusShown && PrefUtil.shouldShowUploadBonusTip(this)) {
            startupHandler.postDelayed(new Runnable() {
                public void run() {
                    // Checked again when the Runnable runs, since the activity may have paused or
                    // started finishing during the 500 ms wait.
                    if (MainActivity2.this.isFinishing() || !resumed) {
                        return;
                    }
                    bonusShown = true;
                    TipPopup.show(MainActivity2.this, homeTabButton, R.string.upload_video_get_bonus,
                            0, 0, 1, null);
                }
            }, 500);
        }
    }

    /**
     * Overridden only to log; it is also reached through finishHandler message 0 and the language
     * receiver.
     */
    @Override
    public void finish() {
        super.finish();
        LogUtil.info(logTag, "=====>finish");
    }

    /**
     * Releases what onCreate and onResume set up: EventBus listeners, log capture, DAO, billing,
     * both receivers and the banner. It also marks the app as not running and calls the superclass
     * last.
     */
    @Override
    protected void onDestroy() {
        // Must mirror registerEventListeners so the EventBus singleton keeps no reference to this
        // activity.
        unregisterEventListeners();
        if (ConfigInfo.isLogEnabled(this)) {
            ConfigInfo.getInstance(this).stop();
        }
        // Balances the DaoManager.init call made during startup.
        DaoManager.release();

        if (IabManager.isEnabled()) {
            IabManager.getInstance().dispose();
        }
        // Null when onResume never ran, in which case there is nothing to unregister.
        if (authReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    authReceiver);
        }
        if (languageReceiver != null) {
            unregisterReceiver(languageReceiver);
        }
        PrefUtil.setAppRunning(context, "false");
        LogUtil.info(logTag, "onDestroy()");
        // Written as !(pro || zh-CN), which is the same rule that onResume and onPause use for the
        // banner.
        if (!(VideoEditorApplication.isProVersion() || VideoEditorApplication.systemLanguage
                .equals("zh-CN"))) {
            BannerDoubleClickAd.getInstace().onDestroy();
        }

        // The superclass call comes after all releases.
        super.onDestroy();
    }

    /**
     * admobFlag is written after the superclass call, and onCreate reads it back when the bundle
     * is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.info(logTag, "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
        outState.putBoolean("admobFlag", admobFlag);
    }
    /**
     * Shows the pro upsell. The message is the base text, plus an extra paragraph when
     * EditorConfig.showExtraProTip is on, plus the watermark text. OK logs an event and opens the
     * purchase flow with the fixed campaign parameter, and cancel has no handler of its own.
     */
    public void showProPurchaseDialog()
    {
        final String okText = getString(R.string.setting_purchase);
        final   String title = getString(R.string.app_pro_version);
        // String concatenation order decides paragraph order: base tip, then the optional extra,
        // then the watermark line.
        final  String tip = getString(R.string.buy_pro_tip_content_new)
                + (EditorConfig.showExtraProTip ? getString(R.string.buy_pro_tip_content_new_2)
                : "")+getString(R.string.buy_pro_tip_content_new_water);

        // The buttons are looked up by bt_dialog_ok and bt_dialog_cancel, so the dialog
        // DialogHelper creates must contain those IDs.
        Dialog dialog = DialogHelper.showCancelableTipsDialog(this, title, tip, true, false,
                new OnClickListener() {
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_PRO_BUY");
                        String src = "utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro";
                        VideoEditorApplication.openProPurchase(context,src);
                    }
                }, null);
        // The OK button's text is replaced after the dialog is created, because the helper call
        // does not take a button label.
        Button btn_ok =(Button)dialog.findViewById(R.id.bt_dialog_ok) ;
        btn_ok.setText(okText);

        Button btn_cancel = (Button)dialog.findViewById(R.id.bt_dialog_cancel);

        btn_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }
    /**
     * Shows the "what's new" list once per app version code for non-pro builds. The first row is
     * the pro promotion text, then the parsed changelog follows. Dismissing it sets the
     * show-first-page preference and posts event 22.
     */
    private void showProFunctionList() {
        if (!VideoEditorApplication.isProVersion()) {
            // PrefUtil keeps one flag per version code, and the flag is cleared at the end of this
            // block, so the list appears once after each update.
            if (PrefUtil.shouldShowChangelog(context, DeviceUtil.getVersionCode(context))) {
                // Set before the dialog is built, so checkUpdate's callback does not stack the
                // upgrade dialog on top of it.
                updateDialogShown = true;
                ArrayList<AppInfo> infs = new ArrayList<AppInfo>();
                // This first entry is the pro text built the same way as in showProPurchaseDialog,
                // with a trailing newline.
                AppInfo appInfo = new AppInfo();
                appInfo.info = getString(R.string.pro_function_dialog_content);
                appInfo.info += (EditorConfig.showExtraProTip ? getString(R.string.buy_pro_tip_content_new_2)
                        : "");
                appInfo.info += getString(R.string.buy_pro_tip_content_new_water) + "\n";
                infs.add(appInfo);
                // Reads the changelog for the current language first; an empty result triggers a
                // second read from the fallback path, selected with true.
                String languageStr = Tools.getChangelogPath(context, false);
                LogUtil.info(logTag, "filePath======" + languageStr);
                String jsonstr = Tools.readChangelog(context, languageStr);
                // Only an empty string triggers the fallback; other content is parsed as it is.
                if ("".equals(jsonstr)) {
                    String languageStrTemp = Tools.getChangelogPath(context, true);
                    jsonstr = Tools.readChangelog(context, languageStrTemp);
                }
                // get(0) assumes the parsed changelog has at least one entry.
                List<AppInfo> infs2 = Tools.parseAppInfoList(jsonstr);
                // The first changelog entry gets appID -1 and the changelog_setting string in
                // ImageUrl before it is handed to AppInfoAdapter.
                infs2.get(0).appID = -1;
                infs2.get(0).ImageUrl = getString(R.string.changelog_setting);
                infs.addAll(infs2);
                LogUtil.info(logTag, "infs======" + infs.size());
                AppInfoAdapter adapter = new AppInfoAdapter(context, infs);
                BaseDialog warpDialog = (BaseDialog) DialogHelper
                        .showListDialog(context, getString(R.string.app_name) + " " + DeviceUtil.getVersionName(context), adapter,
                                null);
                BaseDialog wrapDialog = warpDialog;
                wrapDialog.setOutsideCancelable(wrapDialog, false);
                // Closing the list marks the first page for display and posts EventBus event 22;
                // this class registers no listener for that type.
                wrapDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        UserPrefs.setShowFirstPage(context, Boolean.valueOf(true));
                        EventBus.getInstance().post(22, null);
                    }
                });
                // Clears the flag for this version code, so the list is not shown again until the
                // version code changes.
                PrefUtil.setShowChangelog(context, DeviceUtil.getVersionCode(context), false);
            }
        }

    }

    /**
     * Non-cancelable dialog for lite and beta builds, with a message that depends on which one is
     * running. OK logs an event and opens the full app's store page, and the other button moves on
     * to showProFunctionList.
     */
    public void showLiteUnlockDialog() {
        // Set first so the asynchronous update check does not also open its dialog.
        updateDialogShown = true;
        final String okText = getString(R.string.lite_unlocker_pro_dialog_ok);
        final String title = getString(R.string.lite_unlocker_pro_dialog_title);
        final String beta_tip = getString(R.string.beta_unlocker_pro_dialog_info);
        // Lite builds get the lite text; any other build that reaches this method gets the beta
        // text.
        Dialog dialog = DialogHelper.showVerticalOkTipsDialog(this, title, VideoEditorApplication.isLiteVersion() ? getString(R.string.lite_unlocker_pro_dialog_info_new)
                        : beta_tip
                , true, new OnClickListener() {
                    public void onClick(View v) {
                        if (VideoEditorApplication.isLiteVersion()) {
                            MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_LITE_TO_NORMALVERSION");
                        } else {
                            MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_BETA_TO_NORMALVERSION");
                        }
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");

                        // When the Play Store is installed, the Intent is sent to its activity
                        // explicitly; otherwise any handler for the https URL may open it.
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        }
                        String uri = "https://play.google.com/store/apps/details?id=com.midadex.videoslide&referrer=utm_source%3Dlite%26utm_medium%3Dbanner%26utm_term%3Dlite%26utm_campaign%3Dlite%26anid%3Dadmob";
                        intent.setData(Uri.parse(uri));
                        context.startActivity(intent);
                    }
                }, new OnClickListener() {
                    // Turning down the unlock moves on to the changelog dialog, which checks its
                    // own conditions.
                    public void onClick(View v) {
                        showProFunctionList();
                    }
                }, null);
        // Back and outside taps do not close it, so one of the two buttons has to be chosen.
        dialog.setCancelable(false);
        Button btn_ok =(Button)dialog.findViewById(R.id.bt_dialog_ok) ;
        btn_ok.setText(okText);
        Button btn_cancel = (Button)dialog.findViewById(R.id.bt_dialog_cancel);

        btn_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Shows the server's version text with update and later buttons. Update opens the app_down_url
     * saved by checkUpdate, using VideoEditorApplication.marketUrl when none was saved; later only
     * closes the dialog as far as the helper does.
     */
    public void showUpgradeDialog(String tip) {
        final String okText = getString(R.string.tip_app_upgrad_dialog_ok);
        final String cancelText = getString(R.string.tip_app_upgrad_dialog_cancel);
        final String title = getString(R.string.editor_text_dialog_title);
        Dialog dialog = DialogHelper.showVerticalOkTipsDialog(this, title, tip, true, new OnClickListener() {
            public void onClick(View v) {
                // The URL is read when the button is pressed, so it uses whatever checkUpdate last
                // stored.
                final String downloadUrl = context.getSharedPreferences("update_info", Context.MODE_PRIVATE).getString("app_down_url",
                        VideoEditorApplication.marketUrl);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");

                // The Play Store activity is targeted only when the store is installed and the URL
                // starts with the Play Store prefix; other URLs open in the default viewer.
                if (VideoEditorApplication.isGooglePlayInstalled()
                        && downloadUrl.startsWith(VideoEditorApplication.googlePlayUrlPrefix)) {
                    intent.setClassName("com.android.vending",
                            "com.android.vending.AssetBrowserActivity");
                }
                intent.setData(Uri.parse(downloadUrl));
                context.startActivity(intent);
            }
        }, new OnClickListener() {
            public void onClick(View v) {
            }
        }, null);
        Button btn_ok =(Button)dialog.findViewById(R.id.bt_dialog_ok) ;
        btn_ok.setText(okText);

        Button btn_cancel = (Button)dialog.findViewById(R.id.bt_dialog_cancel);
        btn_cancel.setText(cancelText);
    }

    /**
     * Advances the daily login-reward counter stored in PrefUtil. Counter -1 (never run) starts
     * day 1; from 1 or 2, a visit on the next calendar day moves up one, the same day changes
     * nothing, and any other gap resets to 1. At 3, the reward stays active for 30 days from the
     * last recorded date. A successful step sets EditorConfig.loginRewardsProActive.
     */
    public void checkLoginRewards(boolean fromPush) {
        LogUtil.info(null, "checkLoginRewards fromPush:" + fromPush);
        // -1 is the default that means the counter has never been written.
        int counter = PrefUtil.getLoginRewardsDays(this.context, -1);
        String this_date = TimeUtil.getCurrentDate("yyyy-MM-dd");
        LogUtil.info(null,
                "checkLoginRewards " + TimeUtil.daysBetween("2016-01-25", this_date, "yyyy-MM-dd") + ","
                        + TimeUtil.daysBetween("2016-01-26", this_date, "yyyy-MM-dd") + ","
                        + TimeUtil.daysBetween("2016-01-27", this_date, "yyyy-MM-dd"));
        LogUtil.info(null, "checkLoginRewards counter:" + counter);
        // Cleared first so that only the day-3 and active-period branches below can turn the
        // reward on for this launch.
        EditorConfig.loginRewardsProActive = false;
        if (fromPush) {
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH");
        }
        // First run: the closed flag is set before showLoginRewardsDialog is called, so that call
        // returns at its first check, and the counter, last date and first login date are recorded
        // as day 1.
        if (counter == -1) {
            // Setting the closed flag also makes every later call to showLoginRewardsDialog return
            // without showing anything while it stays true.
            PrefUtil.setLoginRewardsClosed(this, true);
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_FIRST_TIME_CLOSE_GET_PRO");
            LogUtil.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_CLOSE_GET_PRO");
            // Day 1 dialog; the counter is written right after whatever showLoginRewardsDialog
            // does.
            showLoginRewardsDialog(this, 1, fromPush);
            PrefUtil.setLoginRewardsDays(this, 1);
            PrefUtil.setLoginRewardsLastDate(this, this_date);
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_FIRST_TIME");
            if (fromPush) {
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_1");
            }
            PrefUtil.setFirstLoginDate(this.context, this_date);
        } else if (counter == 1) {
            // A missing last date resets the counter to day 1 with today's date.
            String last_date = PrefUtil.getLoginRewardsLastDate(this, "");
            if (last_date != null && last_date.length() != 0) {
                // daysBetween compares the stored date with today in yyyy-MM-dd, so times of day
                // do not matter.
                long days = TimeUtil.daysBetween(last_date, this_date, "yyyy-MM-dd");
                // Same day: only the repeat-visit event is logged and the counter stays at 1.
                if (days == 0L) {
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_NOT_FIRST_TIME");
                } else if (days == 1L) {
                    showLoginRewardsDialog(this, 2, fromPush);
                    PrefUtil.setLoginRewardsDays(this, 2);
                    PrefUtil.setLoginRewardsLastDate(this, this_date);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_FIRST_TIME");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_2_CONTINUOUS");
                    }
                } else if (days > 1L || days < 0L) {
                    // A gap of two or more days, or a last date in the future, restarts the streak
                    // at day 1.
                    showLoginRewardsDialog(this, 1, fromPush);
                    PrefUtil.setLoginRewardsDays(this, 1);
                    PrefUtil.setLoginRewardsLastDate(this, this_date);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_NOT_CONTINUOUS_AND_RESET_FIRST_DAY");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_2_NOT_CONTINUOUS");
                    }
                }
            } else {
                // Without a stored date the streak cannot be measured, so it restarts at day 1.
                showLoginRewardsDialog(this, 1, fromPush);
                PrefUtil.setLoginRewardsDays(this, 1);
                PrefUtil.setLoginRewardsLastDate(this, this_date);
            }
        } else if (counter == 2) {
            // Day 2 follows the same pattern as day 1, but the next-day step reaches day 3 and may
            // turn on the pro reward.
            String last_date = PrefUtil.getLoginRewardsLastDate(this, "");
            if (last_date != null && last_date.length() != 0) {
                long days = TimeUtil.daysBetween(last_date, this_date, "yyyy-MM-dd");
                if (days == 0L) {
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_NOT_FIRST_TIME");
                } else if (days == 1L) {
                    // The reward becomes active on day 3 only while the closed flag is false;
                    // otherwise the "cannot get" event is logged and the counter still moves to 3.
                    if (!PrefUtil.isLoginRewardsClosed(this, false)) {
                        EditorConfig.loginRewardsProActive = true;
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_GET_PRO");
                        LogUtil.info(null,
                                "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_GET_PRO");
                    } else {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_CANNOT_GET_PRO");
                        LogUtil.info(null,
                                "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_CANNOT_GET_PRO");
                    }
                    showLoginRewardsDialog(this, 3, fromPush);
                    PrefUtil.setLoginRewardsDays(this, 3);
                    PrefUtil.setLoginRewardsLastDate(this, this_date);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME");
                    PrefUtil.setLoginRewardsLastDate(this, this_date);
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_3_CONTINUOUS");
                    }
                } else if (days > 1L || days < 0L) {
                    showLoginRewardsDialog(this, 1, fromPush);
                    PrefUtil.setLoginRewardsDays(this, 1);
                    PrefUtil.setLoginRewardsLastDate(this, this_date);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_NOT_CONTINUOUS_AND_RESET_FIRST_DAY");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_3_NOT_CONTINUOUS");
                    }
                }
            } else {
                showLoginRewardsDialog(this, 1, fromPush);
                PrefUtil.setLoginRewardsDays(this, 1);
                PrefUtil.setLoginRewardsLastDate(this, this_date);
            }
        } else if (counter == 3) {
            // At day 3 the counter no longer moves, and the last date stays at the day the reward
            // was earned.
            String last_date = PrefUtil.getLoginRewardsLastDate(this, "");
            if (last_date != null && last_date.length() != 0) {
                long days = TimeUtil.daysBetween(last_date, this_date, "yyyy-MM-dd");
                // Active window: 0 to 29 days after that date. For example, 29 days later the
                // reward is still on, but after 30 days, or with a future date, it expires.
                if (days >= 0L && days < 30L) {
                    if (!PrefUtil.isLoginRewardsClosed(this, false)) {
                        EditorConfig.loginRewardsProActive = true;
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE");
                        LogUtil.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE");
                    } else {
                        LogUtil.info(null,
                                "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE_CLOSE");
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE_CLOSE");
                    }
                } else {
                    // Expiry sets the closed flag, so the expired dialog requested next returns at
                    // its first check and the counter stays at 3.
                    PrefUtil.setLoginRewardsClosed(this, true);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_DEACTIVE_CLOSE_GET_PRO");
                    showLoginRewardsDialog(this, 255, fromPush);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_DEACTIVE");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_HAS_GETTEN_PROFUNC_DEACTIVE");
                    }
                }
            } else {
                // With no stored date, today is recorded so the 30-day window starts counting now.
                PrefUtil.setLoginRewardsLastDate(this, this_date);
            }
        }
    }

    /**
     * @param context
     * @param rewardType 1:1days;2:2days;3:3days;255:expired
     * @param fromPush
     */
    public void showLoginRewardsDialog(final Context context, int rewardType,
                                       boolean fromPush) {
        // Nothing is shown while the rewards are marked closed; the rest builds the text slots for
        // the type and wires the buttons, radio group and checkbox to rewardsExpiredChoice and
        // pushCloseChoice.
        if (PrefUtil.isLoginRewardsClosed(this, false)) {
            LogUtil.info(null, "MainActivity.showDialogLoginRewards return");
            return;
        }
        // Reset so that only the expired type, which presets 0, starts with an expiry choice; the
        // other types fall through to the push-choice handling when OK is pressed.
        rewardsExpiredChoice = -1;
        String title = null;
        String tip = null;
        String from_push_tip = null;
        String yes_no_tip = null;
        String unlock_successful_tip = null;
        String login_triple_events_tip = null;
        String continuous_tip = null;
        // Shared click handler: the purchase link dismisses the dialog and opens the pro purchase
        // dialog, and OK dismisses it and then acts on whichever choice is set.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // loginRewardsDialog is set to null after dismissal, so a second tap does not
                    // act on a closed dialog.
                    case R.id.tv_login_rewards_purchase_pro_tip:
                        if (loginRewardsDialog != null) {
                            loginRewardsDialog.dismiss();
                        }
                        loginRewardsDialog = null;

                        showProPurchaseDialog();
                        break;
                    // OK applies the expiry choice when there is one; otherwise it applies the
                    // push choice; with neither set, it only closes the dialog.
                    case R.id.bt_login_rewards_ok:
                        if (loginRewardsDialog != null) {
                            loginRewardsDialog.dismiss();
                        }
                        loginRewardsDialog = null;
                        LogUtil.info(null,
                                "showDialogLoginRewards login_rewards_expired_checked_index:"
                                        + rewardsExpiredChoice
                                        + " login_rewards_close_push_state:"
                                        + pushCloseChoice);
                        // A value other than -1 exists only for the expired type, set by the
                        // preset or by the radio group.
                        if (rewardsExpiredChoice != -1) {
                            switch (rewardsExpiredChoice) {
                                // Choosing to renew shows a toast built with the value "2" and
                                // restarts the counter at day 1 with today's date.
                                case 0:
                                    ToastUtil.show(String.format(
                                                    context.getString(R.string.login_rewards_expired_again),
                                                    "2")
                                            , Gravity.BOTTOM, 6000);
                                    String this_date = TimeUtil.getCurrentDate("yyyy-MM-dd");
                                    PrefUtil.setLoginRewardsDays(context, 1);
                                    PrefUtil
                                            .setLoginRewardsLastDate(context,
                                                    this_date);
                                    break;
                                // Choosing the other option opens the pro purchase dialog instead
                                // of renewing.
                                case 1:
                                    showProPurchaseDialog();
                                    break;
                            }
                        } else {
                            // Only for non-expired dialogs: 0 re-enables reward pushes, and 1
                            // disables them and may cancel the business alarm.
                            if (pushCloseChoice != -1) {
                                switch (pushCloseChoice) {
                                    case 0:
                                        // Writing false turns the reward push back on for later
                                        // pushes.
                                        PrefUtil.setLoginRewardsPushClosed(
                                                context, false);
                                        break;
                                    case 1:
                                        PrefUtil.setLoginRewardsPushClosed(
                                                context, true);
                                        // The alarm is cancelled only when the business alarm
                                        // state is 2.
                                        if (PrefUtil
                                                .getBusinessAlarmState(context) == 2) {
                                            Intent intent = new Intent(
                                                    MainActivity2.this,
                                                    BusinessTimeTaskReceiver.class);
                                            // AlarmManager.cancel removes any alarm whose
                                            // PendingIntent matches this broadcast Intent to
                                            // BusinessTimeTaskReceiver with request code 0.
                                            PendingIntent pendingIntent = PendingIntent
                                                    .getBroadcast(
                                                            MainActivity2.this,
                                                            0, intent, 0);
                                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                            alarmManager
                                                    .cancel(pendingIntent);
                                        }
                                        break;
                                }
                            }
                        }
                        break;
                }
            }
        };
        // Each type fills the helper's text slots with a real string, an empty string or null;
        // only type 3 uses localized title and tip resources, and only type 255 uses the expired
        // tip.
        switch (rewardType) {
            case 1:
                title = "";
                tip = null;
                from_push_tip = null;
                yes_no_tip = null;
                unlock_successful_tip = "";
                login_triple_events_tip = "";
                continuous_tip = "";
                break;
            case 2:
                title = null;
                tip = null;
                from_push_tip = null;
                yes_no_tip = "";
                unlock_successful_tip = "";
                login_triple_events_tip = "";
                // When a day-2 dialog comes from a push, the checkbox choice starts from the
                // stored push-closed setting: 1 if pushes are already closed, otherwise 0.
                if (fromPush) {
                    if (PrefUtil.isLoginRewardsPushClosed(context, false)) {
                        pushCloseChoice = 1;
                        continuous_tip = null;
                    } else {
                        pushCloseChoice = 0;
                        continuous_tip = null;
                    }
                } else {
                    continuous_tip = "";
                }
                break;
            case 3:
                title = context
                        .getString(R.string.login_rewards_congratulations_tip);
                tip = getString(R.string.login_rewards_unlock_successful_tip);
                from_push_tip = null;
                yes_no_tip = "";
                unlock_successful_tip = "";
                login_triple_events_tip = "";
                continuous_tip = "";
                break;
            // The expired type presets rewardsExpiredChoice to 0, so pressing OK without touching
            // the radio group renews the rewards.
            case 255:
                title = "";
                tip = context.getString(R.string.login_rewards_expired_tip);
                from_push_tip = "";
                yes_no_tip = "";
                unlock_successful_tip = null;
                login_triple_events_tip = null;
                continuous_tip = "";
                // This preset is what sends OK into the expiry branch instead of the push branch.
                rewardsExpiredChoice = 0;
                break;
        }

        // The helper creates and shows the dialog; the radio group and checkbox are then looked up
        // inside it by ID.
        loginRewardsDialog = DialogHelper.showLoginRewardsDialog(context, null, title,
                tip, from_push_tip, yes_no_tip, unlock_successful_tip,
                login_triple_events_tip, continuous_tip, null,
                onClickListener);
        // Selecting the yes button sets 0 and any other selection sets 1, which decides whether OK
        // renews or opens the purchase dialog.
        RadioGroup rgExpired = (RadioGroup) loginRewardsDialog
                .findViewById(R.id.rg_login_rewards_expired);
        // The listener fires only on changes, so leaving the preset untouched keeps the value set
        // by the switch above.
        rgExpired.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_login_rewards_expired_yes) {
                    rewardsExpiredChoice = 0;
                } else {
                    rewardsExpiredChoice = 1;
                }
            }
        });
        // Checked means close pushes (1) and unchecked means keep them (0); OK reads the value
        // only when there is no expiry choice.
        CheckBox cbCloseNoti = (CheckBox) loginRewardsDialog
                .findViewById(R.id.cb_login_rewards_close_push);
        cbCloseNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    pushCloseChoice = 1;
                } else {
                    pushCloseChoice = 0;
                }
            }
        });
    }

    /**
     * Loads an interstitial with the given show flag, unless the context is null, ads are removed
     * or disabled, or the device language is zh-CN. A pending skip flag in LanguageUtil skips one
     * load and is cleared. Any exception is logged and the screen continues without the ad.
     */
    public static void initInterstitialAd(Context context, int showFlag) {
        if (context != null && !VideoEditorApplication.adsRemoved
                && VideoEditorApplication.isAdsEnabled()) {
            try {
                // The skip is used up here, so the following call loads normally.
                if (LanguageUtil.shouldSkipInterstitial(context)) {
                    LanguageUtil.setSkipInterstitial(context, false);
                } else {
                    String countryName = DeviceUtil
                            .getLanguage(context);
                    // The language comes from DeviceUtil, not from
                    // VideoEditorApplication.systemLanguage, which the banner checks use.
                    if (!countryName.equals("zh-CN")) {
                        InterstitialAdUtil.getInstance(context).loadAds(showFlag);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.info("MainActivity",
                        "MainActivity.initAdMode init failed~");
            }

        }
    }

    /**
     * Handles the results of the camera permission request (code 1) and the
     * kill-background-processes request (code 4); an empty grantResults array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.info(
                null,
                "onRequestPermissionsResult requestCode:"
                        + requestCode
                        + " permissions:"
                        + LogUtil.arrayToString(permissions)
                        + " grantResults:"
                        + LogUtil.arrayToString(grantResults));
        // Other request codes are only logged.
        switch (requestCode) {
            case 1:
                // A granted camera permission still opens CameraActivity only when the device has
                // a camera; otherwise the no-camera toast is shown.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(MainActivity2.this, CameraActivity.class);
                    intent.setAction("com.midadex.videoslide.intent.action.CAMERA");
                    if (CameraUtil.hasCamera(this)) {
                        startActivity(intent);
                    } else {
                        ToastUtil.show(R.string.camera_util_no_camera_tip);
                    }
                } else {
                    ToastUtil
                            .show(R.string.user_refuse_permission_camera_tip);
                }
                break;
            // Once granted, background processes are killed, the same step onCreate takes when the
            // permission is already held.
            case 4:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    BackgroundProcessUtil.getInstance().killBackgroundProcesses(this);
                }
                break;
        }
    }

    /**
     * Moves the pager and sets the title together; index must be below the length of titles, or
     * the array lookup throws.
     */
    private void onTabChanged(int index) {
        viewPager.setCurrentItem(index);
        setToolbarTitle(titles[index]);
    }
}
