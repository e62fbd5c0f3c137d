/*
 * Builds and runs the settings screen. onCreate sets the shared context field, reads the analytics
 * channel from manifest metadata and calls initViews. initViews looks up each row, shows or hides
 * rows by version, language, debug mode, login and device checks, and attaches listeners. The
 * small listener classes in this package receive this activity and read its context, tag,
 * sendAppLayout and logoutLayout fields. Rows that open a choice set the static settingMode, and
 * showSettingOptionDialog then builds the options and one listener that stores the pick according
 * to that mode. A language pick is broadcast, and the receiver registered in onResume finishes
 * this screen.
 */
package com.midadex.videoslide.activity;

import app.main.MainActivity2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.ads.AdTrafficControl;
import com.midadex.videoslide.tool.BaseDialog;
import com.midadex.videoslide.tool.LanguageUtil;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.util.LoginStateUtil;
import com.obsavel.log.ConfigInfo;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.EditorConfig;

import java.util.Locale;

import org.xvideo.videoeditor.database.ConfigServer;

public class SettingActivity extends BaseActivity implements android.view.View.OnClickListener {
    /**
     * Log tag, also read by ChangelogClickListener.
     */
    final String tag = "SettingActivity";
    /**
     * Package-private because LogoutClickListener hides the split line inside it.
     */
    LinearLayout sendAppLayout;
    private RelativeLayout pushLayout;
    private ImageView updateBadge;
    private LinearLayout feedbackLayout;
    private LinearLayout languageLayout;
    private LinearLayout pathLayout;
    private LinearLayout watermarkLayout;
    private LinearLayout editorLayout;
    private LinearLayout exportModeLayout;
    private SwitchButton pushSwitch;
    private SwitchButton hardwareAccSwitch;
    private SwitchButton fileScanSwitch;
    private LinearLayout squareModeLayout;
    private TextView probetaText;
    private LinearLayout buyProBetaLayout;
    private LinearLayout wipeoffWatermarkLayout;
    private LinearLayout videoBackgroundLayout;
    private Button colorEggButton;
    private LinearLayout aboutLayout;
    private RelativeLayout backLayout;
    private TextView titleText;
    private LinearLayout groupBuyLayout;
    private LinearLayout shuffleLayout;
    private LinearLayout editGuideLayout;
    /**
     * Package-private because LogoutClickListener hides it after logging out.
     */
    LinearLayout logoutLayout;
    private RelativeLayout hardwareAccLayout;
    private TextView qualitySubtitle;
    private TextView exportSubtitle;
    /**
     * Created in onCreate and handed to AdTrafficControl by the shuffle test dialog.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        handler = new Handler();
        // Must be set before initViews runs and before any listener class reads activity.context.
        context = this;

        // 友盟埋点
        PushAgent.getInstance(context).onAppStart();
        // 友盟渠道获取
        try {
            // initViews later calls umengChannel.equals, so the UMENG_CHANNEL metadata key must be
            // present. A NameNotFoundException is only printed.
            ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            umengChannel = applicationInfo.metaData.getString("UMENG_CHANNEL");

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Registered on each resume; the catch keeps a registration failure from stopping the
        // screen.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SETTING_LANGUAGE_BROADER");
            registerReceiver(languageReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs once from onCreate after setContentView. Each findViewById cast depends on
     * R.layout.setting_activity holding that id with that view type.
     */
    public void initViews() {

        // back
        OnClickListener backClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefUtil.getMainStarted(context).equals("false")) {
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity2.class);
                    startActivity(intent);
                }
                finish();
            }
        };

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(backClickListener);

        // The shared title bar shows its back arrow and hides its next button on this screen.
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_next).setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getText(R.string.setting));

        colorEggButton = (Button) findViewById(R.id.btn_color_egg);
        colorEggButton.setVisibility(Button.VISIBLE);
        // Two taps within 2000 ms show a long toast of build and device details. A first tap, or a
        // tap more than 2000 ms after the stored time, only records the time. For example, taps at
        // 0 and 1500 ms show the toast, while taps at 0 and 2500 ms just restart the window at
        // 2500. The stored time is not moved by a toast, so a third tap at 1800 ms shows it again.
        colorEggButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastColorEggClick <= 0) {
                    lastColorEggClick = System.currentTimeMillis();
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                if ((currentTimeMillis - lastColorEggClick) <= 2000) {
                    try {
                        // The channel defaults to GOOGLEPLAY when the metadata lacks it.
                        String message = "umeng:" + FileUtil.getMetaData(context, "UMENG_CHANNEL", "GOOGLEPLAY");
                        String packagename = DeviceUtil.getPackageName(context);
                        message += "\npackagename:" + packagename;

                        String phoneModel = DeviceUtil.getModel();
                        String product = DeviceUtil.getProduct();
                        message += "\nphoneModel:" + phoneModel + "\nProduct:" + product;

                        String brandHW = DeviceUtil.getBrand();

                        message += "\nbrandHW:" + brandHW;
                        String AndroidId = DeviceUtil.getAndroidId(context);
                        message += "\nAndroidId:" + AndroidId;

                        String androidOS = DeviceUtil.getOsVersion() + "(" + DeviceUtil.getSdkVersion() + ")";

                        message += "\nAndroidOS:" + androidOS;
                        // Screen size is filled in here if either dimension is still 0, so the
                        // size line below does not read 0*0.
                        if ((DeviceUtil.getScreenHeight(context)) == 0
                                || (DeviceUtil.getScreenWidth(context)) == 0) {
                            DeviceUtil.initScreenSize(context);
                        }

                        int width = DeviceUtil.getScreenWidth(context);
                        int height = DeviceUtil.getScreenHeight(context);

                        message += "\nwidthHeight=" + width + "*" + height;

                        String curCpuName = DeviceUtil.getCpuName();

                        int coreNum = DeviceUtil.getCpuCoreCount();

                        message = message +
                                "\ncurCpuName:" + curCpuName +
                                "\ncoreNum:" + coreNum;

                        boolean command = DeviceUtil.getCommand();
                        int maxCpu = DeviceUtil.getMaxCpuFreq();
                        int minCpu = DeviceUtil.getMinCpuFreq();
                        int curCpu = DeviceUtil.getCurCpuFreq();
                        message = message +
                                "\ncommand=" + command +
                                "\nmaxCpu:" + maxCpu +
                                "\nminCpu:" + minCpu +
                                "\ncurCpu:" + curCpu;

                        // ConfigInfo appends its own device block to the same message.
                        message = message + ConfigInfo.getDeviceInfo(context);
                        String phoneNet = DeviceUtil.getNetworkType(context);
                        message += "\nphoneNet=" + phoneNet + "\n";
                        // Shown with a 10000 ms duration argument. Any exception while collecting
                        // details is swallowed, and then nothing is shown.
                        ToastUtil.showToast(message, -1, 10000);
                    } catch (Exception e) {
                    }
                } else {
                    lastColorEggClick = System.currentTimeMillis();
                }
            }
        });

        TextView aboutText = (TextView) findViewById(R.id.text_about);
        TextView openConnRelUrlText = (TextView) findViewById(
                R.id.setting_open_conn_rel_url);

        groupBuyLayout = (LinearLayout) findViewById(R.id.ln_setting_group_buy);
        buyProBetaLayout = (LinearLayout) findViewById(R.id.ln_setting_buyprobeta);

        probetaText = (TextView) findViewById(R.id.tex_setting_probeta);
        wipeoffWatermarkLayout = (LinearLayout) findViewById(R.id.ln_wipeoff_watermark);
        watermarkLayout = (LinearLayout) findViewById(R.id.ln_setting_watermark);
        videoBackgroundLayout = (LinearLayout) findViewById(R.id.ln_setting_video_background);

        // Language tag, reused below for the buy rows, the update URL default and
        // EvaluateClickListener.
        String country = DeviceUtil.getLanguage(context);

        // The proState set here decides which dialog showProUpgradeDialog builds. Only the free
        // version on a language other than "zh-CN" shows the buy rows. If no version check
        // matches, proState stays 0.
        if (VideoEditorApplication.isFreeVersion()) {
            proState = STATE_NOT_PRO_VERSION;
            probetaText.setText(R.string.setting_pay);
            setGroupBuyVisible(!country.equals("zh-CN"));
        } else if (VideoEditorApplication.isProVersion()) {
            proState = STATE_PRO_VERSION;
            probetaText.setText(R.string.setting_updateto_normal_version);
            setGroupBuyVisible(false);
        } else if (VideoEditorApplication.isNormalVersion()) {
            proState = STATE_NORMAL_VERSION;
            setGroupBuyVisible(false);
        } else {
            setGroupBuyVisible(false);
        }

        // The watermark-removal row starts hidden, and nothing below makes it visible again.
        wipeoffWatermarkLayout.setVisibility(View.GONE);

        shuffleLayout = (LinearLayout) findViewById(R.id.ln_setting_shuffle);
        // With the shuffle row gone, showShuffleTestDialog cannot be opened from this layout.
        shuffleLayout.setVisibility(View.GONE);
        editGuideLayout = (LinearLayout) findViewById(R.id.ln_setting_edit_guide);
        editorLayout = (LinearLayout) findViewById(R.id.ln_setting_editor);
        exportModeLayout = (LinearLayout) findViewById(R.id.ln_setting_export_mode);
        // The export-mode row stays visible only when background export is enabled in EditorConfig
        // or reported as supported for this device.
        if ((EditorConfig.backgroundExportEnabled || EditorConfig.isBackgroundExportSupported(this))) {
        } else {
            exportModeLayout.setVisibility(View.GONE);
        }
        qualitySubtitle = (TextView) findViewById(R.id.tv_setting_quality_subtitle);
        exportSubtitle = (TextView) findViewById(R.id.tv_setting_export_subtitle);

        // Labels indexed by the stored export quality, so that value must lie in 0..3. The same
        // lookup is repeated after a change in showSettingOptionDialog.
        String[] qualityModes = {
                getString(R.string.export_mode_manual),
                getString(R.string.export_mode_fast),
                getString(R.string.export_mode_hd),
                getString(R.string.export_mode_1080p)
        };

        int savedMode = PrefUtil.getExportQuality(context, 0);
        qualitySubtitle.setText(qualityModes[savedMode]);

        pathLayout = (LinearLayout) findViewById(R.id.ln_setting_path);
        String result[] = getResources()
                .getStringArray(R.array.set_path_list);
        // Likewise, the stored export path must be a valid index into R.array.set_path_list.
        int exportPath = PrefUtil.getExportPath(context, 0);
        exportSubtitle.setText(result[exportPath]);

        languageLayout = (LinearLayout) findViewById(R.id.ln_setting_language);

        updateBadge = (ImageView) findViewById(R.id.iv_need_update_setting);

        aboutLayout = (LinearLayout) findViewById(R.id.ln_setting_about);

        squareModeLayout = (LinearLayout) findViewById(R.id.ln_square_mode);

        //设置推送
        pushLayout = (RelativeLayout) findViewById(R.id.ln_setting_push_z);

        // Debug builds only: a long press on the release-URL text flips the static
        // ConfigServer.isConnRelUrl and toasts the new state. Returning false leaves the long
        // press unconsumed.
        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            openConnRelUrlText
                    .setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ConfigServer.isConnRelUrl = !ConfigServer.isConnRelUrl;
                            ToastUtil.showToast(ConfigServer.isConnRelUrl ? "Release URL Open!" : "Release URL Close!");

                            return false;
                        }
                    });
        }

        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            // Debug builds only: a long press on the about text inverts the UserPrefs show-solo
            // flag and toasts a message for the new setting.
            aboutText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean value = UserPrefs.isShowSolo(context);
                    if (value) {
                        UserPrefs.setShowSolo(context, false);
                        ToastUtil.showToast("展示facebook广告，获取不到时再展示solo广告");
                    } else {
                        UserPrefs.setShowSolo(context, true);
                        ToastUtil.showToast("屏蔽facebook广告，只展示solo广告");
                    }
                    return false;
                }
            });
        }

        pushSwitch = (SwitchButton) findViewById(R.id.bt_setting_push_switch);
        fileScanSwitch = (SwitchButton) findViewById(R.id.bt_setting_file_scan);
        hardwareAccLayout = (RelativeLayout) findViewById(R.id.rl_setting_hardware_acceleration);
        hardwareAccSwitch = (SwitchButton) findViewById(R.id.bt_setting_hardware_acceleration);

        if ("zh-CN".equals(DeviceUtil
                .getLanguage(SettingActivity.this))) {
        }

        feedbackLayout = (LinearLayout) findViewById(R.id.ln_setting_feekback);
        sendAppLayout = (LinearLayout) findViewById(R.id.ln_setting_sendapp);
        logoutLayout = (LinearLayout) findViewById(R.id.ln_setting_logout);

        //如果没有登录就隐藏分割线
        if (LoginStateUtil.getLoginState() == 0) {
            sendAppLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);
            logoutLayout.setVisibility(View.GONE);
        }
        // Each listener class gets this activity and reads its fields only when clicked. They are
        // attached whether or not their rows are visible.
        logoutLayout.setOnClickListener(new LogoutClickListener(this));
        findViewById(R.id.ln_setting_evaluate).setOnClickListener(new EvaluateClickListener(this, country));
        findViewById(R.id.ln_setting_faq).setOnClickListener(new FaqClickListener(this));
        findViewById(R.id.ln_setting_terms).setOnClickListener(new TermsClickListener(this));
        findViewById(R.id.ln_setting_market).setOnClickListener(new MarketClickListener(this));
        findViewById(R.id.ln_setting_reset_tutorial).setOnClickListener(new ResetTutorialListener(this));
        findViewById(R.id.ln_setting_changelog).setOnClickListener(new ChangelogClickListener(this));
        hardwareAccLayout.setOnClickListener(new EmptyClickListener(this));

        // proState is read at click time, so the dialog follows the version branch taken above.
        buyProBetaLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showProUpgradeDialog(proState);
            }
        });

        editGuideLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.startActivity(context, EditGuideActivity.class);
            }
        });

        sendAppLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shared download link depends on the language tag: one page for "zh-CN",
                // another for every other language. The text is sent through a chooser.
                String URL = DeviceUtil.getLanguage(context).equals("zh-CN") ? "http://a.app.qq.com/o/simple.jsp?pkgname=com.midadex.videoslide"
                        : "http://app-download.example/get";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friend_prefix) + URL);
                startActivity(Intent.createChooser(intent, getString(R.string.setting_recommend_to_friend)));
            }
        });


        // The feedback row is always hidden; feedback mail is reached through the evaluate dialog.
        feedbackLayout.setVisibility(View.GONE);

        // Shared by all option rows: the clicked view id sets the static settingMode, which
        // showSettingOptionDialog then reads. The push row returns before the dialog, so for it
        // only the mode changes. An unknown id keeps the previous mode.
        OnClickListener settingLayoutClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_setting_editor:
                        settingMode = modeEditor;
                        break;
                    case R.id.ln_setting_path:
                        settingMode = modePath;
                        break;
                    case R.id.ln_setting_language:
                        settingMode = modeLanguage;
                        break;
                    case R.id.ln_setting_watermark:
                        settingMode = modeWatermark;
                        break;
                    case R.id.ln_setting_video_background:
                        settingMode = modeVideoBackground;
                        break;
                    case R.id.ln_setting_push_z:
                        settingMode = modePush;
                        return;
                    case R.id.ln_square_mode:
                        settingMode = modeSquare;
                        break;
                    case R.id.ln_setting_export_mode:
                        settingMode = modeExport;
                        break;
                    default:
                        break;
                }
                showSettingOptionDialog();
            }
        };

        shuffleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showShuffleTestDialog();
            }
        });

        editorLayout.setOnClickListener(settingLayoutClickListener);

        exportModeLayout.setOnClickListener(settingLayoutClickListener);

        watermarkLayout.setOnClickListener(settingLayoutClickListener);

        videoBackgroundLayout.setOnClickListener(settingLayoutClickListener);

        pathLayout.setOnClickListener(settingLayoutClickListener);


        squareModeLayout.setOnClickListener(settingLayoutClickListener);
        pushLayout.setOnClickListener(settingLayoutClickListener);

        // The switch shows the stored push flag and writes each change straight back. The push
        // choice in showSettingOptionDialog writes the same preference.
        pushSwitch.setChecked(PrefUtil.isPushEnabled(this));

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                PrefUtil.setPushEnabled(context, isChecked);
            }
        });

        // Camera size stays 0x0 unless cameraMaxSize holds at least two entries.
        int videoWidth = 0;
        int videoHeight = 0;
        if (VideoEditorApplication.cameraMaxSize != null
                && VideoEditorApplication.cameraMaxSize.length >= 2) {
            videoWidth = VideoEditorApplication.cameraMaxSize[0];
            videoHeight = VideoEditorApplication.cameraMaxSize[1];
        }

        int screenWidth = DeviceUtil.getScreenWidth(context);
        int screenHeight = DeviceUtil.getScreenHeight(context);
        int showVideoPixel = screenWidth * screenHeight;
        int videoPixel =  videoWidth * videoHeight;
        // The hardware acceleration row is hidden in three cases: the camera pixel count is under
        // 384000, the SDK is below 18, or the screen pixel count is at most 384000 and equals the
        // camera count. For example, a 1080x1920 screen (2073600) with a 1280x720 camera (921600)
        // shows the row, while a 640x480 camera (307200) hides it.
        if (!(showVideoPixel > 384000 || showVideoPixel != videoPixel) || videoPixel < 384000 ||
                DeviceUtil.getSdkVersion() < 18) {
            hardwareAccLayout.setVisibility(View.GONE);
        } else {
            hardwareAccLayout.setVisibility(View.VISIBLE);
            // When EditorConfig forces the setting, its value wins and is also written to
            // preferences. Otherwise the switch shows the stored preference.
            if (EditorConfig.hwAccForced) {
                hardwareAccSwitch.setChecked(EditorConfig.hwAccEnabled);
                PrefUtil.setHwAccEnabled(context, EditorConfig.hwAccEnabled);
            } else {
                hardwareAccSwitch.setChecked(PrefUtil.isHwAccEnabled(this));
            }
        }
        // Attached even when the row is hidden. A change updates both the preference and the live
        // EditorConfig flag, then shows one of two toasts.
        hardwareAccSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                PrefUtil.setHwAccEnabled(context, isChecked);
                EditorConfig.hwAccEnabled = isChecked;
                if (isChecked) {
                    ToastUtil.showToast(R.string.setting_hw_acc_toast_2);
                } else {
                    ToastUtil.showToast(R.string.setting_hw_acc_toast_1);
                }

            }
        });
        // Policy 0 hides the row. Any other value shows it, with the switch on only for 1.
        // Toggling stores 1 for on and 2 for off, so the row never returns to the hidden state
        // from here.
        int fileScanPolicy = PrefUtil.getFileScanPolicy(this);
        RelativeLayout fileScanLayout = (RelativeLayout) findViewById(R.id.rl_setting_file_scan);
        if (fileScanPolicy == 0) {
            fileScanLayout.setVisibility(View.GONE);
        } else {
            fileScanSwitch.setChecked(fileScanPolicy == 1);
            fileScanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        PrefUtil.setFileScanPolicy(context, 1);
                    } else {
                        PrefUtil.setFileScanPolicy(context, 2);
                    }
                }
            });
        }
        // The language row gets the shared listener only when language setting is enabled;
        // otherwise it is hidden and never wired.
        if (LanguageUtil.isLanguageSettingEnabled()) {
            languageLayout.setOnClickListener(settingLayoutClickListener);
        } else {
            languageLayout.setVisibility(View.GONE);
        }

        // Update data comes from the "update_info" preferences. The default download URL differs
        // by language, and the badge appears only when need_update is stored as true.
        SharedPreferences sharedPref = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
        String updateUrl = "";
        if (country.equals("zh-CN")) {
            String defaultUrl = ConfigServer.SERVER_URL + "/download/X-VideoEditor_latest.apk";
            updateUrl = sharedPref.getString("app_down_url", defaultUrl);
        } else {
            String defaultUrl = VideoEditorApplication.marketUrl;
            updateUrl = sharedPref.getString("app_down_url", defaultUrl);
        }
        Boolean needUpdate = sharedPref.getBoolean("need_update", false);
        if (needUpdate) {
            updateBadge.setVisibility(View.VISIBLE);
        }

        // Each tap builds and shows a new AboutDialog with the fade style.
        aboutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new AboutDialog(context,
                        R.style.fade_dialog_style);
                dialog.show();
            }
        });

        if (country.equals("zh-CN")) {
        }

        // For the CHUANYIN channel, the watermark-removal and buy rows are hidden last, overriding
        // the version checks above.
        if (umengChannel.equals("CHUANYIN")) {
            wipeoffWatermarkLayout.setVisibility(View.GONE);
            setGroupBuyVisible(false);
        }

    }

    /**
     * Shows or hides the group-buy and buy-pro rows together.
     */
    private void setGroupBuyVisible(boolean visible) {
        if (!visible) {
            groupBuyLayout.setVisibility(View.GONE);
            buyProBetaLayout.setVisibility(View.GONE);
        } else {
            buyProBetaLayout.setVisibility(View.VISIBLE);
            groupBuyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a test dialog whose buttons ask AdTrafficControl for ad data. One button fetches the
     * shuffle ad type, and each other button calls initAdData with a fixed source name. Every
     * button passes this activity and the shared handler, then dismisses the dialog.
     */
    private void showShuffleTestDialog() {
        VideoEditorApplication.getAppPreferences();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then set as the dialog content, so the button lookups below
        // search that view.
        View viewContent = inflater.inflate(R.layout.dialog_shuffle_test, null);

        final Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(viewContent);

        final Button fromServerButton = (Button) dialog.findViewById(R.id.bt_dialog_from_server);
        fromServerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTrafficControl.getInstace().getShuffleAdType(SettingActivity.this, handler);
                dialog.dismiss();
            }
        });
        final Button mobvistaButton = (Button) dialog.findViewById(R.id.bt_dialog_mobvista);
        mobvistaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, "MOBVISTA");
                dialog.dismiss();
            }
        });

        final Button glispaButton = (Button) dialog.findViewById(R.id.bt_dialog_glispa);
        glispaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, "GLISPANEWAPI");
                dialog.dismiss();
            }
        });

        final Button ironsourceButton = (Button) dialog.findViewById(R.id.bt_dialog_ironsource);
        ironsourceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, "MOBILECORE");
                dialog.dismiss();
            }
        });

        final Button soloButton = (Button) dialog.findViewById(R.id.bt_dialog_solo);
        soloButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, "PINGSTART");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a tips dialog for the given version state. The free version gets purchase text, with
     * the extra 1080p paragraph only when EditorConfig.support1080p is set. The pro version gets
     * the move-to-normal text. Any other state leaves the title, message and OK label empty, and
     * its OK button does nothing.
     */
    private void showProUpgradeDialog(final int type) {
        String title = "";
        String message = "";
        String okString = "";
        switch (type) {
            case STATE_NOT_PRO_VERSION:
                MobclickAgent.onEvent(this, "SETTING_BUY_PRO_VERSION");
                title = getString(R.string.app_pro_version);
                okString = getString(R.string.setting_purchase);
                String secondString = EditorConfig.support1080p ? (getString(R.string.buy_pro_tip_content_new_2)) : "";
                message = getString(R.string.buy_pro_tip_content_new) + secondString + getString(R.string.buy_pro_tip_content_new_water);
                break;
            case STATE_PRO_VERSION:
                MobclickAgent.onEvent(this, "SETTING_UPDATE_TO_NORMAL_VERSION");
                title = getString(R.string.setting_updateto_normal_version_title);
                message = getString(R.string.setting_updateto_normal_version_content);
                okString = getString(R.string.setting_updateto_normal_version_ok);
                break;
        }

        OnClickListener dialogOkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK opens proVersionUrl for the free version and marketUrl for the pro version,
                // both through openStoreUrl, after logging an analytics event.
                if (type == STATE_NOT_PRO_VERSION) {
                    MobclickAgent.onEvent(SettingActivity.this, "SETTING_BUY_PRO_VERSION_OK");
                    openStoreUrl(VideoEditorApplication.proVersionUrl);
                } else if (type == STATE_PRO_VERSION) {
                    MobclickAgent.onEvent(SettingActivity.this, "SETTING_UPDATE_TO_NORMAL_VERSION_OK");
                    openStoreUrl(VideoEditorApplication.marketUrl);
                }
            }
        };

        Dialog proUpdateDialog = DialogHelper.showTipsDialog(this, title, message, true, dialogOkListener);

        // The dialog layout must contain bt_dialog_ok and bt_dialog_cancel; the OK label is
        // replaced and the cancel text is recoloured.
        Button ok_dialog = (Button) proUpdateDialog.findViewById(R.id.bt_dialog_ok);
        ok_dialog.setText(okString);

        Button cancel_dialog = (Button) proUpdateDialog.findViewById(R.id.bt_dialog_cancel);
        cancel_dialog.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Opens the URL with a view intent aimed at the Google Play browser activity when Play is
     * installed. A null URL is ignored, and any exception from startActivity is swallowed.
     */
    private void openStoreUrl(String url) {
        if (url != null) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                if (VideoEditorApplication.isGooglePlayInstalled()) {
                    intent.setClassName("com.android.vending",
                            "com.android.vending.AssetBrowserActivity");
                }
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Works in two parts keyed on the static settingMode. First, a listener maps the checked radio
     * id rb_0..rb_3 to index 0..3 and stores it in the matching preference. Then a switch picks
     * the title, the option labels and the checked index to show. The listener assumes option i
     * carries the id rb_i.
     */
    private void showSettingOptionDialog() {

        RadioGroup.OnCheckedChangeListener optionListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int index) {
                switch (settingMode) {
                    case modePath:
                        switch (index) {
                            case R.id.rb_0:
                                PrefUtil.setExportPath(context, 0);
                                break;
                            case R.id.rb_1:
                                PrefUtil.setExportPath(context, 1);
                                break;
                            case R.id.rb_2:
                                PrefUtil.setExportPath(context, 2);
                                break;
                            default:
                                break;
                        }
                        // After a path change, the export path is refreshed, the directories are
                        // created, the material-scanned flag is cleared for this version name and
                        // all materials are reloaded. The subtitle is then re-read from
                        // preferences.
                        VideoEditorApplication.getInstance().refreshExportPath();
                        VideoEditorApplication application = (VideoEditorApplication) getApplicationContext();
                        com.midadex.videoslide.media.StoragePaths.createDirs();
                        PrefUtil.setMaterialScanned(context, false, DeviceUtil.getVersionName(context));
                        application.loadMaterials(true, true, true, true);
                        String result[] = getResources()
                                .getStringArray(R.array.set_path_list);
                        int exportPath = PrefUtil.getExportPath(context, 0);
                        exportSubtitle.setText(result[exportPath]);

                        break;
                    case modeLanguage:
                        switch (index) {
                            case R.id.rb_0:
                                // Index 0 is automatic and 1 is English, matching the label order
                                // below. Only picking 1 reports the default locale to analytics.
                                LanguageUtil.setLanguage(context, 0);
                                break;
                            case R.id.rb_1:
                                LanguageUtil.setLanguage(context, 1);
                                reportLanguageSetting();
                                break;
                            default:
                                break;
                        }
                        // Sent for any check in the language dialog; languageReceiver finishes
                        // this screen when it arrives.
                        sendBroadcast(new Intent("SETTING_LANGUAGE_BROADER"));
                        break;
                    case modePush:
                        switch (index) {
                            case R.id.rb_0:
                                PrefUtil.setPushEnabled(context, true);
                                MobclickAgent.onEvent(context, "SETTING_RECEIVE_NOTIFICATIONS_ON");
                                break;
                            case R.id.rb_1:
                                PrefUtil.setPushEnabled(context, false);
                                MobclickAgent.onEvent(context, "SETTING_RECEIVE_NOTIFICATIONS_OFF");
                                break;
                            default:
                                break;
                        }
                        break;
                    case modeSquare:
                        switch (index) {
                            case R.id.rb_0:
                                // The stored index follows the label order: manual, crop, fit.
                                PrefUtil.setSquareMode(context, 0);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_MANUALLY");
                                break;
                            case R.id.rb_1:
                                PrefUtil.setSquareMode(context, 1);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_ON");
                                break;
                            case R.id.rb_2:
                                PrefUtil.setSquareMode(context, 2);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_OFF");
                                break;
                            default:
                                break;
                        }
                        break;
                    case modeWatermark:
                        switch (index) {
                            case R.id.rb_0:
                                // 0 stores watermark open and 1 closed, matching the label order.
                                PrefUtil.setWatermarkMode(context, 0);
                                MobclickAgent.onEvent(context, "SETTING_WATERMARK_ON");
                                break;
                            case R.id.rb_1:
                                PrefUtil.setWatermarkMode(context, 1);
                                MobclickAgent.onEvent(context, "SETTING_WATERMARK_OFF");
                                break;
                            default:
                                break;
                        }
                        break;
                    case modeVideoBackground:
                        switch (index) {
                            // Backgrounds are stored one-based: rb_0..rb_2 store 1..3, which is
                            // mirrored into EditorConfig.backgroundColor. Only 3 turns on
                            // blurBackground. The read further down subtracts 1 to get the checked
                            // index.
                            case R.id.rb_0:
                                PrefUtil.setVideoBackground(context, 1);
                                EditorConfig.blurBackground = false;
                                EditorConfig.backgroundColor = 1;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_WHITE");
                                break;
                            case R.id.rb_1:
                                PrefUtil.setVideoBackground(context, 2);
                                EditorConfig.blurBackground = false;
                                EditorConfig.backgroundColor = 2;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_BLACK");
                                break;
                            case R.id.rb_2:
                                PrefUtil.setVideoBackground(context, 3);
                                EditorConfig.blurBackground = true;
                                EditorConfig.backgroundColor = 3;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_GAUSE");
                                break;
                            default:
                                break;
                        }
                        break;
                    case modeEditor:
                        switch (index) {
                            case R.id.rb_0:
                                PrefUtil.setExportQuality(context, 0);
                                break;
                            case R.id.rb_1:
                                PrefUtil.setExportQuality(context, 1);
                                break;
                            case R.id.rb_2:
                                PrefUtil.setExportQuality(context, 2);
                                break;
                            case R.id.rb_3:
                                PrefUtil.setExportQuality(context, 3);
                                break;
                            default:
                                break;
                        }
                        // The subtitle is re-read after the write, so the stored quality must
                        // index this four-label array.
                        String[] qualityModes = {
                                getString(R.string.export_mode_manual),
                                getString(R.string.export_mode_fast),
                                getString(R.string.export_mode_hd),
                                getString(R.string.export_mode_1080p)
                        };

                        int savedMode = PrefUtil.getExportQuality(context, 0);
                        qualitySubtitle.setText(qualityModes[savedMode]);
                        break;
                    case modeExport:
                        switch (index) {
                            case R.id.rb_0:
                                PrefUtil.setExportMode(context, 0);
                                break;
                            case R.id.rb_1:
                                PrefUtil.setExportMode(context, 1);
                                break;
                            case R.id.rb_2:
                                PrefUtil.setExportMode(context, 2);
                                break;
                            default:
                                break;
                        }
                        switch (settingMode) {
                            case modeLanguage:
                                Intent intent = new Intent("SETTING_LANGUAGE_BROADER");
                                sendBroadcast(intent);
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        int checkId = 0;
        String title = "";
        String options[] = new String[]{};
        switch (settingMode) {
            case modePath:
                int path = PrefUtil.getExportPath(this, 0);
                String str4 = getString(R.string.export_output_set);
                String[] mDatas4 = getResources().getStringArray(R.array.set_path_list);
                int length2 = mDatas4.length;
                // Without external storage, only the first path is offered and the checked index
                // is forced to 0 whatever is stored.
                if (!VideoEditorApplication.hasExternalStorage()) {
                    length2 = 1;
                }
                if (length2 == 1) {
                    path = 0;
                    options = new String[]{mDatas4[0]};
                } else {
                    options = mDatas4;
                }

                checkId = path;
                title = str4;
                break;
            case modeLanguage:
                int language = LanguageUtil.getLanguage(this);
                String str6 = getString(R.string.setting_language);
                String[] mDatas6 = new String[]{
                        getString(R.string.setting_language_auto),
                        getString(R.string.setting_language_english)};

                checkId = language;
                title = str6;
                options = mDatas6;
                break;
            case modePush:

                checkId = 0;

                break;
            case modeSquare:
                int square = PrefUtil.getSquareMode(this);
                String str2 = getString(R.string.setting_edit_mode);
                String[] mDatas2 = new String[]{
                        getString(R.string.setting_edit_mode_manually),
                        getString(R.string.setting_edit_mode_crop),
                        getString(R.string.setting_edit_mode_fit)};

                checkId = square;
                title = str2;
                options = mDatas2;
                break;
            case modeWatermark:
                int watermark = PrefUtil.getWatermarkMode(this);
                String str3 = getString(R.string.set_watermark);
                String[] mDatas3 = new String[]{
                        getString(R.string.setting_watermark_open),
                        getString(R.string.setting_watermark_close)};

                checkId = watermark;
                title = str3;
                options = mDatas3;
                break;
            case modeVideoBackground:
                // The stored value defaults to 3, which gives checked index 2, the last option.
                int videoBackground = PrefUtil.getVideoBackground(this, 3) - 1;
                String str5 = getString(R.string.set_video_background);
                String[] mDatas5 = new String[]{
                        getString(R.string.setting_video_background_white),
                        getString(R.string.setting_video_background_black),
                        getString(R.string.setting_video_background_gause),
                };

                checkId = videoBackground;
                title = str5;
                options = mDatas5;
                break;
            case modeEditor:
                int quality = PrefUtil.getExportQuality(this, 0);
                String str1 = getString(R.string.set_quality_info1);
                // The 1080p option is offered only when EditorConfig supports 1080p, HD export is
                // supported and the shorter screen side is at least 1080. For example, a 1080x1920
                // screen qualifies and 720x1280 does not. The stored quality is the checked index
                // in both branches.
                if (EditorConfig.support1080p && VideoEditorApplication.isHdExportSupported()
                && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) {
                    String[] mDatas1 = new String[]{
                            getString(R.string.export_mode_manual),
                            getString(R.string.export_mode_fast),
                            getString(R.string.export_mode_hd),
                            getString(R.string.export_mode_1080p)
                    };

                    checkId = quality;
                    title = str1;
                    options = mDatas1;
                } else {
                    String[] mDatas1 = new String[]{
                            getString(R.string.export_mode_manual),
                            getString(R.string.export_mode_fast),
                            getString(R.string.export_mode_hd)
                    };

                    checkId = quality;
                    title = str1;
                    options = mDatas1;
                }

                break;
            case modeExport:
                int export = PrefUtil.getExportMode(this, 0);
                String str7 = getString(R.string.set_export_mode);
                String[] mDatas7 = new String[]{
                        getString(R.string.export_mode_background),
                        getString(R.string.export_mode_foreground)
                };

                checkId = export;
                title = str7;
                options = mDatas7;
                break;
        }
        // One listener instance serves every mode. It reads settingMode when a box is checked, and
        // that still holds the mode set by the row click.
        DialogHelper.showSingleOptionDialog(this, title, options, checkId, optionListener);
    }

    /**
     * 汇报语言设置
     */
    private void reportLanguageSetting() {
        // Sends the default locale as language_country, for example en_US, with the analytics
        // event.
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        MobclickAgent.onEvent(context, "SETTING_LANGUAGE_DEFAULT", language + "_" + country);
    }

    /**
     * Unlike openStoreUrl, this sets no store activity; a null URL does nothing.
     */
    private void openUrl(String url) {
        if (url != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the result; no request code is acted on.
        LogUtil.debug("onActivityResult", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Same check as the title-bar back button: MainActivity2 is started when the main screen
        // is not marked as started, and the key still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && PrefUtil.getMainStarted(context).equals("false")) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity2.class);
            startActivity(intent);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Time of the color-egg tap that opened the current window; 0 means no tap yet.
     */
    private long lastColorEggClick = 0;
    Context context;
    /**
     * Mode constants compared against settingMode in both switches of showSettingOptionDialog. As
     * final ints with constant values, they can serve as case labels.
     */
    final int modeNone = 0;
    public final int modeEditor = 1;
    public final int modePath = 2;
    public final int modeLanguage = 3;
    public final int modePush = 4;
    public final int modeSquare = 5;
    public final int modeWatermark = 6;
    public final int modeVideoBackground = 7;
    public final int modeExport = 8;
    /**
     * Static, so the last chosen mode outlives this activity instance; it starts as modeEditor
     * (1).
     */
    private static int settingMode = 1;

    /**
     * Opens a chooser for a mailto: intent addressed to PrefUtil.getFeedbackEmail(), with the
     * given subject and body. EvaluateClickListener's feedback button calls it.
     */
    final void sendFeedbackEmail(String title, String messageBody) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + PrefUtil.getFeedbackEmail()));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        startActivity(Intent.createChooser(intent,
                getString(R.string.action_feedback_title)));
    }

    TextView placeholderText = null;

    /**
     * Ignores every view; row clicks are handled by the listeners set in initViews.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Finishes this screen on the broadcast sent after a language pick, so settings closes once
     * the language is chosen.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    boolean unusedFlag = false;
    /**
     * Version states stored in proState and switched on in showProUpgradeDialog; proState 0 means
     * no version check matched.
     */
    final int STATE_NOT_PRO_VERSION = 1;
    final int STATE_PRO_VERSION = 2;
    final int STATE_NORMAL_VERSION = 3;
    int proState = 0;
    /**
     * Channel name read from manifest metadata in onCreate; initViews compares it with CHUANYIN.
     */
    String umengChannel;

}
