/*
 * Opens a project handed in as serializableImgData, or taken from a draft box entity, and turns
 * its clips, music and voices into a timeline in seconds for RenderView, which drives both the
 * preview and the export. The renderer reports back through the handler: the play button state,
 * the time readout, and export failure or completion. Completion closes the loading dialog and
 * opens the share screen with the file. mediaDatabase is the editable project that child screens
 * receive and return and that every pause saves as a draft. renderDatabase is rebuilt from it by
 * loadProject after each change, and themeRatio follows its videoMode whenever that is set.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.TestClass;
import com.midadex.videoslide.VideoCreator;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.effect.EffectClip;
import com.midadex.videoslide.effect.MediaClip2;
import com.midadex.videoslide.effect.MediaDatabase2;
import com.midadex.videoslide.effect.MusicClip;
import com.midadex.videoslide.effect.ThemeInfo;
import com.midadex.videoslide.effect.VoiceClip;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.view.StoryBoardView;

import hl.productor.fxlib.MediaType;
import hl.productor.render.RenderView;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxThemeEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.util.ArrayList;

/**
 * The editor: previews the project (serializableImgData) through RenderView, plays and pauses it,
 * adds clips through the clip chooser, and exports it with RenderView and VideoCreator into the
 * output folder, then opens ShareActivity with the exported file. Leaving it saves the project
 * as a draft.
 */
public class EditorActivity extends BaseActivity implements StoryBoardView.OnDeleteClipListener {
    /** The open editor, or null. */
    public static Activity instance;
    /** The longest output side that the renderer's buffers are made for. */
    public static int maxSize = 1280;
    /** The project's frame ratio: squareRatio for square videos, 0 otherwise. */
    public static int themeRatio = 0;
    public static final int squareRatio = 1;

    /**
     * The editable project: replaced by a returned result, handed to the chooser, settings and
     * share screens, and saved as a draft on every pause.
     */
    private MediaDatabase mediaDatabase;
    /**
     * The renderer's timeline derived from mediaDatabase; loadProject builds a new one each time,
     * so anything set only here is lost on the next reload.
     */
    private MediaDatabase2 renderDatabase;
    private RenderView renderView;
    private StoryBoardView storyBoard;
    private TextView playButton;
    private TextView timeText;
    private Dialog exportDialog;
    /**
     * True from startExport until a failure or done message arrives; it blocks a second export and
     * keeps onPause from pausing the render during output.
     */
    private boolean exporting = false;

    /**
     * Created on the main thread, so its messages are handled where the views may be changed.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 puts the button back to play.
                    playButton.setText(R.string.editor_play);
                    break;
                case 3:
                    // Times arrive as float seconds and go to the formatter as milliseconds:
                    // cur_time 12.5 and total_time 60 give 12500 and 60000.
                    timeText.setText(SystemUtility.getTimeMinSecFormt((int) (msg.getData().getFloat("cur_time") * 1000))
                            + "/" + SystemUtility.getTimeMinSecFormt((int) (msg.getData().getFloat("total_time") * 1000)));
                    break;
                case 23:
                    // endExport runs first, so the dialog is gone and exporting is cleared before
                    // the toast or the share screen appears.
                    endExport();
                    ToastUtil.show(R.string.export_failed);
                    break;
                case 24:
                    endExport();
                    // The file name is read from VideoCreator only after the done message;
                    // openShare checks that the file exists.
                    openShare(VideoCreator.lastOutputPath);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_editor);
        // With neither extra the project stays null and the activity closes before any view or the
        // renderer is set up.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        if (mediaDatabase == null && getIntent().getSerializableExtra("draftboxentity") != null) {
            // a draft opened from the studio's draft box brings its project with it
            mediaDatabase = ((org.xvideo.videoeditor.draft.DraftBoxEntity) getIntent().getSerializableExtra("draftboxentity")).getMediaDatabase();
        }
        if (mediaDatabase == null) {
            finish();
            return;
        }
        // videoMode 1 gives the square ratio; every other mode gives 0.
        themeRatio = mediaDatabase.videoMode == 1 ? squareRatio : 0;
        int themeId = getIntent().getIntExtra("apply_new_theme_id", 0);
        if (themeId > 0) {
            // the theme that the caller names (1 the built-in fade; a downloaded one lies in the theme folder)
            FxThemeEntity theme = new FxThemeEntity();
            theme.fxThemeId = themeId;
            // For theme id 7 the path is the theme folder followed by "7material/"; id 1 gets no
            // path.
            theme.u3dThemePath = themeId > 1 ? StoragePaths.getThemePath() + themeId + "material/" : null;
            mediaDatabase.setThemeU3dEntity(theme);
        }
        if (!mediaDatabase.isDraft) {
            // a new project: leaving the editor saves it as a new draft
            VideoEditorApplication.getInstance().getDraftBoxDatabase().clearDraft();
        }
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.app_name);
        timeText = (TextView) findViewById(R.id.tv_editor_time);
        playButton = (TextView) findViewById(R.id.btn_editor_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderView.isRenderPlaying()) {
                    renderView.pauseRender();
                    playButton.setText(R.string.editor_play);
                } else {
                    // A preview that has reached its end restarts from 0 instead of staying at the
                    // end.
                    if (renderView.getRenderTime() >= renderDatabase.getTotalDuration()) {
                        renderView.seekTo(0f);
                    }
                    renderView.toggleRender();
                    playButton.setText(R.string.editor_pause);
                }
            }
        });
        findViewById(R.id.btn_editor_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExport();
            }
        });
        findViewById(R.id.btn_editor_add_clip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview pauses before leaving; a result with code 4 and a project replaces the
                // current one in onActivityResult.
                renderView.pauseRender();
                Intent intent = new Intent(EditorActivity.this, EditorChooseActivityNew.class);
                intent.putExtra("type", "add");
                intent.putExtra("load_type", getIntent().getStringExtra("load_type"));
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", getIntent().getStringExtra("editor_type"));
                intent.putExtra("isEditorAddClip", true);
                intent.putExtra("serializableImgData", mediaDatabase);
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.btn_editor_video_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderView.pauseRender();
                Intent intent = new Intent(EditorActivity.this, SettingVideoActivity.class);
                intent.putExtra("is_from_editoractivity", true);
                intent.putExtra("serializableImgData", mediaDatabase);
                // The settings screen gets the preview's pixel size; a result with code 13 brings
                // the chosen videoMode back.
                intent.putExtra("glViewWidth", renderView.getView().getWidth());
                intent.putExtra("glViewHeight", renderView.getView().getHeight());
                startActivityForResult(intent, 13);
            }
        });
        storyBoard = (StoryBoardView) findViewById(R.id.editor_storyboard_view);
        storyBoard.setOnDeleteClipListener(this);
        // A deletion in the storyboard reaches onDeleteClip, which renumbers the project and
        // reloads the preview.
        storyBoard.setData(mediaDatabase.getClipArray());
        // The renderer posts to handler and must exist, with its view in the preview frame, before
        // loadProject gives it a timeline.
        renderView = new RenderView(this, handler);
        ((FrameLayout) findViewById(R.id.fl_editor_preview)).addView(renderView.getView(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadProject();
    }

    /** Turns the project's clips into the renderer's timeline and shows its start. */
    private void loadProject() {
        renderDatabase = toRenderDatabase(mediaDatabase);
        renderView.setTestClass(new TestClass(renderDatabase));
        // RenderView.totalTime is static; it is cleared before the new list is loaded, and then
        // the preview is put at its start.
        RenderView.totalTime = 0f;
        renderView.resetMediaList(renderDatabase, true, 0, false);
        renderView.seekTo(0f);
    }

    /**
     * The project's clips one after another, each shown for its length, with its theme, music (and
     * the camera's sounds) and voices (times in s).
     */
    static MediaDatabase2 toRenderDatabase(MediaDatabase database) {
        MediaDatabase2 md = new MediaDatabase2();
        // Only the theme id is carried over; a project without a theme entity gives a timeline
        // with no theme info.
        if (database.getFxThemeU3DEntity() != null) {
            md.setThemeInfo(new ThemeInfo());
            md.getThemeInfo().fxThemeId = database.getFxThemeU3DEntity().fxThemeId;
        }
        for (SoundEntity sound : database.getSoundList()) {
            MusicClip music = new MusicClip();
            music.srcPath = sound.path;
            // Sound times are stored in milliseconds and become seconds: a duration of 90000
            // becomes 90.0.
            music.musicDuration = sound.duration / 1000f;
            music.trimStartTime = sound.start_time / 1000f;
            music.trimEndTime = sound.end_time / 1000f;
            music.gVideoStartTime = sound.gVideoStartTime / 1000f;
            music.gVideoEndTime = sound.gVideoEndTime / 1000f;
            // musicset_video becomes the video volume and the music gets the rest of 100: 30 gives
            // music 70 and video 30.
            music.musicVolume = 100 - sound.musicset_video;
            music.videoVolume = sound.musicset_video;
            md.getMusicList().add(music);
        }
        for (SoundEntity sound : database.getVoiceList()) {
            VoiceClip voice = new VoiceClip();
            voice.srcPath = sound.path;
            voice.voiceDuration = sound.duration / 1000f;
            voice.trimStartTime = sound.start_time / 1000f;
            voice.trimEndTime = sound.end_time / 1000f;
            voice.gVideoStartTime = sound.gVideoStartTime / 1000f;
            voice.gVideoEndTime = sound.gVideoEndTime / 1000f;
            voice.voiceVolume = 100 - sound.musicset_video;
            voice.videoVolume = sound.musicset_video;
            md.getVoiceList().add(voice);
        }
        // start adds up the clip lengths in seconds, so clips follow each other with no gap:
        // lengths 3000 and 5000 ms give spans 0 to 3 and 3 to 8.
        float start = 0f;
        for (MediaClip clip : database.getClipArray()) {
            MediaClip2 clip2 = new MediaClip2();
            clip2.type = clip.mediaType == VideoEditData.VIDEO_TYPE ? MediaType.Video : MediaType.Image;
            clip2.path = clip.path;
            clip2.width = clip.video_w_real;
            clip2.height = clip.video_h_real;
            clip2.rotation = clip.video_rotate;
            clip2.duration = clip.duration / 1000f;
            clip2.trimStartTime = clip.startTime / 1000f;
            clip2.trimEndTime = clip.endTime / 1000f;
            clip2.isAppendClip = clip.isAppendClip;
            clip2.gVideoClipStartTime = start;
            // The span comes from getClipDuration, while clip2.duration keeps the clip's own
            // duration field.
            start += clip.getClipDuration() / 1000f;
            clip2.gVideoClipEndTime = start;
            md.getClipArray().add(clip2);
            // Each clip gets one effect clip covering exactly its span, with the clip as its first
            // entity.
            EffectClip effectClip = new EffectClip();
            effectClip.clipEntity0 = clip2;
            effectClip.startTime = clip2.gVideoClipStartTime;
            effectClip.endTime = clip2.gVideoClipEndTime;
            md.getEffectClipList().add(effectClip);
        }
        return md;
    }

    private void startExport() {
        // No second export while one runs, and none for a timeline without clips.
        if (exporting || renderDatabase.getClipArray().isEmpty()) {
            return;
        }
        exporting = true;
        // Playback stops and the button shows play before the renderer switches to output.
        renderView.pauseRender();
        playButton.setText(R.string.editor_play);
        exportDialog = LoadingDialog.create(this);
        exportDialog.show();
        // Width and height 0 let export take the preview's size.
        export(renderView, renderDatabase, handler, 0, 0);
    }

    /**
     * Renders the project (already set in renderView) into the output folder at width x height (0:
     * the view's size);
     * the handler gets RenderView's and VideoCreator's messages: 22 progress, 23 failed, 24 done
     * (the file is VideoCreator.lastOutputPath).
     */
    static void export(RenderView renderView, MediaDatabase2 database, Handler handler, int width, int height) {
        // VideoCreator gets the database and handler before output starts, so its progress,
        // failure and done messages reach that handler.
        VideoCreator.init(database, handler);
        VideoCreator.setOutputType(3);
        // The output and temp folders are made first; mkdirs leaves existing folders as they are.
        new File(StoragePaths.getOutputPath(1)).mkdirs();
        new File(StoragePaths.getTempDir()).mkdirs();
        View view = renderView.getView();
        // Each side falls back from the argument to the view's measured size and then to the
        // screen width: width 0 with a 720-pixel-wide view gives 720. Both sides are then raised
        // to at least 2.
        int w = width > 0 ? width : view.getWidth() > 0 ? view.getWidth() : VideoEditorApplication.screenWidth;
        int h = height > 0 ? height : view.getHeight() > 0 ? view.getHeight() : VideoEditorApplication.screenWidth;
        renderView.startOutput(0, Math.max(w, 2), Math.max(h, 2));
    }

    private void endExport() {
        // Clearing the flag lets the next export start and lets onPause pause the render again.
        exporting = false;
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.dismiss();
        }
        // The renderer's play state is reset after output ends, on failure and on success alike.
        renderView.resetPlayState();
    }

    private void openShare(String path) {
        // A done message with no file at that path is shown as a failure instead of opening the
        // share screen.
        if (path == null || !new File(path).isFile()) {
            ToastUtil.show(R.string.export_failed);
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("exporttype", "4");
        intent.putExtra("tag", 1);
        intent.putExtra("editorType", getIntent().getStringExtra("editor_type"));
        intent.putExtra("contest_id", getIntent().getIntExtra("contest_id", 0));
        // With both path and project, ShareActivity takes the file as the editor's finished export
        // rather than rendering the project again.
        intent.putExtra("serializableImgData", mediaDatabase);
        VideoEditorApplication.exportStatus = 0;
        startActivity(intent);
    }

    @Override
    public void onDeleteClip(MediaClip clip) {
        // Indexes are renumbered and the whole timeline is rebuilt, since every clip after the
        // deleted one moves earlier.
        mediaDatabase.updateIndex();
        loadProject();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked: code 4 with a project replaces the project, the
        // storyboard's list and the timeline.
        if (resultCode == 4 && data != null && data.getSerializableExtra("serializableImgData") != null) {
            mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
            storyBoard.setData(mediaDatabase.getClipArray());
            loadProject();
        } else if (resultCode == 13 && data != null) {
            // the aspect chosen in SettingVideoActivity; its background is kept in EditorConfig
            mediaDatabase.videoMode = data.getIntExtra("videoMode", mediaDatabase.videoMode);
            themeRatio = mediaDatabase.videoMode == 1 ? squareRatio : 0;
        }
    }

    /** Leaving the editor keeps its project as the draft being edited. */
    @Override
    protected void onPause() {
        super.onPause();
        // The draft is saved on every pause, during an export too; only pausing the render is
        // skipped while exporting.
        VideoEditorApplication.getInstance().getDraftBoxDatabase().saveDraft(mediaDatabase, true);
        if (renderView != null && !exporting) {
            renderView.pauseRender();
            playButton.setText(R.string.editor_play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // instance is cleared only while it still points here, so a newer editor keeps its
        // reference.
        if (instance == this) {
            instance = null;
        }
        if (renderView != null) {
            // renderView is null when onCreate stopped early for a missing project.
            renderView.stopRender();
            renderView.releaseBackgroundView();
        }
    }

    /**
     * Offers to export to the other storage when the selected one is too full: the tip textRes, then
     * configType 1 switches to the second storage and 0 back to the built-in one.
     */
    public static void showStorageSwitchDialog(final Activity activity, int textRes, final int configType) {
        DialogHelper.showOkCancelDialog(activity, activity.getString(textRes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK stores configType as the export path choice and has the application refresh
                // its export path; cancel changes nothing.
                PrefUtil.setExportPath(activity, configType);
                VideoEditorApplication.getInstance().refreshExportPath();
            }
        }, null);
    }
}
