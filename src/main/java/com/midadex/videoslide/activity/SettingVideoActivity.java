/*
 * Lets the user pick a project's aspect mode (0 widescreen, 1 square, 2 vertical) and background
 * (1 white, 2 black, 3 blur) for a MediaDatabase passed in as a serializable extra. onCreate reads
 * the screen width and language, then the intent extras, then builds the views, and each step
 * depends on the one before it. The two choice dialogs write the aspect mode into the project and
 * the background into the static EditorConfig fields and preferences. On leaving, finishSetting
 * either returns result code 13 with the chosen mode to the editor, or adds a default theme and
 * music and starts EditorActivity for a new project.
 */
package com.midadex.videoslide.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.DialogHelper;
import hl.productor.fxlib.EditorConfig;

import java.io.File;
import java.util.Map;

import org.xvideo.videoeditor.database.MediaDatabase;

public class SettingVideoActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private RelativeLayout resolutionLayout;
    private RelativeLayout backgroundLayout;
    private RelativeLayout backLayout;
    private TextView backgroundLabel;
    private TextView resolutionLabel;
    /**
     * First entry of the project's clip-type array; only the value 2 offers the vertical option in
     * the aspect dialog.
     */
    private int clipType;
    private TextView titleView;
    private String[] ratioModes;
    private int backgroundIndex = 0, ratioIndex = 0;
    private int screenWidth, glViewWidth, glViewHeight;
    private MediaDatabase mediaDatabase;
    /**
     * Mode shown and chosen on this screen. It can differ from mediaDatabase.videoMode for themed
     * projects until finishSetting puts the project value back.
     */
    private int videoMode = 0;
    /**
     * Selects the exit path: return a result to the caller, or launch the editor with the prepared
     * project.
     */
    private boolean isFromEditor = false;
    private boolean blurBackground = false;
    private String language;
    private boolean isFromEditorChoose;
    private String loadType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting);
        context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        language = DeviceUtil.getLanguage(context);
        // Must run after screenWidth is set, because screenWidth is the fallback for the GL view
        // size extras.
        readIntentExtras();
        initViews();
    }

    /**
     * 读取关键的配置信息
     */
    private void readIntentExtras() {
        // Absent extra means the screen was opened while creating a new project, not from the
        // editor.
        isFromEditor = getIntent().getBooleanExtra("is_from_editoractivity", false);

        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        videoMode = mediaDatabase.videoMode;
        System.out.println("SettingVideo--->" + videoMode);
        // Themed projects (theme id above 1) in square or vertical mode show a mode based on the
        // editor's current theme ratio. For example, a project with videoMode 2 and themeRatio
        // equal to squareRatio is shown as 1 (square), and any other ratio is shown as 0.
        if (mediaDatabase != null && (mediaDatabase.videoMode == 2 || mediaDatabase.videoMode == 1) &&
                mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            if (EditorActivity.themeRatio == EditorActivity.squareRatio)
                videoMode = 1;
            else
                videoMode = 0;
            System.out.println("SettingVideo2--->" + videoMode);
        }
        blurBackground = EditorConfig.blurBackground;

        // Only the new-project path needs the load type and chooser flag, which it forwards to
        // EditorActivity. Only the editor path carries the GL view size, which falls back to the
        // screen width in both dimensions.
        if (!isFromEditor) {
            loadType = getIntent().getStringExtra("load_type");
            isFromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
        } else {
            glViewWidth = getIntent().getIntExtra("glViewWidth", screenWidth);
            glViewHeight = getIntent().getIntExtra("glViewHeight", screenWidth);
        }
        clipType = (Integer) mediaDatabase.getClipType()[0];

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause paired in every activity that is
        // measured.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.video_setting));
        resolutionLayout = (RelativeLayout) findViewById(R.id.setting_resolution);
        backgroundLayout = (RelativeLayout) findViewById(R.id.setting_background);
        backgroundLabel = (TextView) findViewById(R.id.label_background);
        resolutionLabel = (TextView) findViewById(R.id.label_resolution);
        resolutionLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        //设置默认分辨率与当前工程匹配
        String ratioTag = "";
        switch (videoMode) {
            case 0:
                ratioTag = getString(R.string.video_setting_widescreen_mode);
                break;
            case 1:
                ratioTag = getString(R.string.video_setting_square_mode);
                break;
            case 2:
                ratioTag = getString(R.string.video_setting_vertical_mode);
                break;
            default:
                ratioTag = getString(R.string.video_setting_widescreen_mode);

        }
        resolutionLabel.setText(ratioTag);
        String backgroundTag = "";
        // Copies the project's stored background into the global EditorConfig, so the editor
        // renders what the label shows. A value other than 1, 2 or 3 leaves EditorConfig untouched
        // and the label empty.
        if (mediaDatabase.background_color == 1) {
            EditorConfig.blurBackground = false;
            EditorConfig.backgroundColor = 1;
            backgroundTag = getString(R.string.setting_video_background_white);

        } else if (mediaDatabase.background_color == 2) {
            EditorConfig.blurBackground = false;
            EditorConfig.backgroundColor = 2;
            backgroundTag = getString(R.string.setting_video_background_black);

        } else if (mediaDatabase.background_color == 3) {
            EditorConfig.blurBackground = true;
            EditorConfig.backgroundColor = 3;
            backgroundTag = getString(R.string.setting_video_background_gause);

        }
        backgroundLabel.setText(backgroundTag);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key reports the result only when opened from the editor. On the
                // new-project path it just closes the screen, without building a theme or starting
                // the editor as the back button does.
                if (isFromEditor) {
                    finishSetting();
                }
                finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设定完成
     */
    private void finishSetting() {
        if (isFromEditor) {
            if (language.equals("zh-CN")) {
            }
            // Analytics record the final aspect mode and background when leaving toward the
            // editor.
            if (videoMode == 0) {//视频分辨率
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
            } else if (videoMode == 1) {
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_SQUARE");
            } else if (videoMode == 2) {
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_VERTICAL");
            }

            if (EditorConfig.backgroundColor == 1) {//白色
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
            } else if (EditorConfig.backgroundColor == 2) {//黑色
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
            } else if (EditorConfig.backgroundColor == 3) {//模糊背景
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
            }
            // Restores the project's real mode for themed projects, whose local videoMode was
            // replaced in readIntentExtras by the theme-ratio value.
            if (mediaDatabase != null && (mediaDatabase.videoMode == 2 || mediaDatabase.videoMode == 1) &&
                    mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)
                videoMode = mediaDatabase.videoMode;
            Intent intent = new Intent();
            intent.putExtra("is_complete_setting_video", true);
            intent.putExtra("videoMode", videoMode);
            // The caller detects this screen's result by code 13 and the is_complete_setting_video
            // flag.
            setResult(13, intent);
        } else {
            if (language.equals("zh-CN")) {
            }
            // New project: apply the default theme in the chosen mode before the editor opens.
            mediaDatabase.addThemeDefault(false, videoMode, "video");
            Map<String, String> musicInfo = VideoEditorApplication.getMusicMap().get("music_new_york_love.aac");
            if (musicInfo != null) {
                String mMusicPath = StoragePaths.getMusicDir() + musicInfo.get("fileName");
                File musicFile = new File(mMusicPath);
                // Attaches the bundled track as clip audio over the project's full span, from 0 to
                // totalDuration.
                if (musicFile.exists()) {
                    int dura = Integer.valueOf(musicInfo.get("duration"));
                    int totalDuration = mediaDatabase.getTotalDuration();
                    mediaDatabase.addClipAudio(musicInfo.get("musicName"), mMusicPath, 0, dura,
                            dura, true, 0, totalDuration, false, true);
                } else {
                    // The music file is missing, so the copied-assets flag is cleared for this app
                    // version and materials are reloaded so the assets are copied again. This
                    // project still opens without music.
                    PrefUtil.setAssetsCopied(context, false, DeviceUtil.getVersionName(SettingVideoActivity.this.context));
                    ((VideoEditorApplication) getApplicationContext()).loadMaterials(true, false, false, false);
                }
            }
            Intent intent = new Intent(context, EditorActivity.class);
            intent.putExtra("load_type", loadType);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("is_from_editor_choose", true);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finishSetting();
                finish();
                break;
            case R.id.rl_next:
                finish();
                break;
            case R.id.setting_resolution:
                String dialogTitle = getString(R.string.video_setting_ratio);
                // The dialog preselects the option whose position equals the current mode.
                int index = videoMode;
                // Themed projects are offered widescreen only. Unthemed projects get widescreen
                // and square, plus vertical when clipType is 2.
                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    ratioModes = new String[]{getString(R.string.video_setting_widescreen_mode)};
                } else {

                    if (clipType != 2)
                        ratioModes = new String[]{getString(R.string.video_setting_widescreen_mode),
                                getString(R.string.video_setting_square_mode)
                        };
                    else
                        ratioModes = new String[]{
                                getString(R.string.video_setting_widescreen_mode),
                                getString(R.string.video_setting_square_mode),
                                getString(R.string.video_setting_vertical_mode)};
                }

                // Each radio id sets the mode and its list position together, so ratioIndex picks
                // the matching label from ratioModes. The change is written into the project at
                // once, with no confirm step.
                RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_0:
                                videoMode = 0;
                                ratioIndex = 0;
                                break;
                            case R.id.rb_1:
                                videoMode = 1;
                                ratioIndex = 1;
                                break;
                            case R.id.rb_2:
                                videoMode = 2;
                                ratioIndex = 2;
                                break;

                            default:
                                break;
                        }
                        mediaDatabase.videoMode = videoMode;
                        resolutionLabel.setText(ratioModes[ratioIndex]);
                    }
                };

                DialogHelper.showSingleOptionDialog(this, dialogTitle, ratioModes,
                        index, listener);
                break;
            case R.id.setting_background:
                String backGrouddialogTitle = getString(R.string.video_setting_backgroundcolor);
                final String[] backgrounds = new String[]{
                        getString(R.string.setting_video_background_white),
                        getString(R.string.setting_video_background_black),
                        getString(R.string.setting_video_background_gause),};
                RadioGroup.OnCheckedChangeListener backgroundListener = new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        switch (checkedId) {
                            case R.id.rb_0:
                                backgroundIndex = 0;
                                break;

                            case R.id.rb_1:
                                backgroundIndex = 1;
                                break;
                            case R.id.rb_2:
                                backgroundIndex = 2;
                                break;

                            default:
                                break;
                        }

                        // The list position maps to the stored value position+1. For example,
                        // choosing the third option (rb_2) stores 3, turns blur on and sets
                        // backgroundColor to 3, both in preferences and in EditorConfig.
                        switch (backgroundIndex) {
                            case 0:
                                PrefUtil.setVideoBackground(context, 1);
                                EditorConfig.blurBackground = false;
                                EditorConfig.backgroundColor = 1;
                                break;
                            case 1:
                                PrefUtil.setVideoBackground(context, 2);
                                EditorConfig.blurBackground = false;
                                EditorConfig.backgroundColor = 2;
                                break;
                            case 2:
                                PrefUtil.setVideoBackground(context, 3);
                                EditorConfig.blurBackground = true;
                                EditorConfig.backgroundColor = 3;
                                break;

                            default:
                                break;
                        }
                        backgroundLabel.setText(backgrounds[backgroundIndex]);
                    }
                };
                // The stored value is 1-based and defaults to 3 (blur) when unset, so subtracting
                // 1 gives the 0-based option to preselect: 3 becomes 2.
                int defaultBackground = PrefUtil.getVideoBackground(context, 3);
                DialogHelper.showSingleOptionDialog(this, backGrouddialogTitle, backgrounds, defaultBackground - 1,
                        backgroundListener);
                break;

            default:
                break;
        }
    }

}
