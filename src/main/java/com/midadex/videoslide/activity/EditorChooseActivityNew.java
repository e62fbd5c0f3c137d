/*
 * Lets the user pick photos and videos from device folders, or capture new ones, and gathers them
 * into a MediaDatabase that is then passed to the editor or to a single-clip tool screen. Folder
 * lists are queried on worker threads and cached in MainActivity2's static selectedPath and
 * pendingItems; loadData reuses that cache, and onItemClick, the sort dialog and FolderImageTask
 * read it by index. Grid taps, gallery picks and camera results all end in handleImageSelected,
 * which either sends one video to a trim, split, MP3 or compress screen and closes, or toggles the
 * file in the database and the storyboard. A capture's output URI is kept in
 * MainActivity2.captureUri while the camera runs and across saved state, so onActivityResult and
 * onCreate can add the file if it is not already a clip. The screen is left through goToEditor or
 * returnToEditor, which both wait for the database's isPrcVideoRel to reach zero before handing
 * the database on.
 */
package com.midadex.videoslide.activity;

import app.main.MainActivity2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.FolderListAdapter;
import com.midadex.videoslide.adapter.GridViewDetailAdapter;
import com.midadex.videoslide.ads.AdTrafficControl;
import com.midadex.videoslide.ads.FaceBookNativeAdForEditorChoose;
import com.midadex.videoslide.effect.ClipFilterParams;
import com.midadex.videoslide.loader.ClipLoadTask;
import com.midadex.videoslide.network.callback.LoadCallback;
import com.midadex.videoslide.loader.ClipQueryHelper;
import com.midadex.videoslide.media.EffectFactory;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.DensityUtil;
import com.midadex.videoslide.tool.ImageDateComparator;
import com.midadex.videoslide.tool.ImageDetailInfo;
import com.midadex.videoslide.tool.ImageFolder;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.tool.TipPopup;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.CameraUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.PermissionUtil;
import com.midadex.videoslide.view.StoryBoardView;
import com.obsavel.iab.IabManager;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.EditorConfig;
import hl.productor.fxlib.FxEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Serves as the item-click listener for both the folder list and the image grid, telling them
 * apart by parent view id. It is also the delete listener registered with the storyboard and with
 * the application's shared delete listener list.
 */
public class EditorChooseActivityNew extends BaseActivity implements AdapterView.OnItemClickListener, StoryBoardView.OnDeleteClipListener {
    /**
     * Static flag set whenever the clip list is changed here: an add, a delete, a move, or forced
     * low resolution. onCreate resets it, so it only describes the current visit, and being public
     * and static it can be read after this activity has finished.
     */
    public static boolean clipsChanged = false;
    private final String logTag = "EditorChooseActivityNew";
    int startMode = 1;
    final HashMap<String, LinkedList<String>> pathMap = new HashMap<String, LinkedList<String>>();
    /**
     * The project being built. It comes from the intent or from saved state, and otherwise is a
     * new database under the output path with the application's project id. Every add, delete and
     * reorder goes through it, and it is what gets serialized to the editor.
     */
    private MediaDatabase mediaDatabase = null;
    List<Object> itemList = new ArrayList<Object>();
    /**
     * Media kind asked for by the caller: "image", "video" or "image/video". It is also the key of
     * the folder cache in MainActivity2.selectedPath, and goToEditor uses it to choose between
     * default music and camera clip audio.
     */
    private String loadType = "video";
    /**
     * Filter index used for folder queries: 0 photos, 1 photos and videos, 2 videos, as mapped in
     * readIntent and in the filter popup buttons.
     */
    private int mediaType = 1;
    private StoryBoardView storyBoard;
    private TextView titleView;
    private TextView nextButton;
    private ListView folderList;
    private FolderListAdapter folderAdapter;
    private View folderDetailView;
    private GridView imageGrid;
    private GridViewDetailAdapter imageAdapter;
    private RelativeLayout fileFilterLayout;
    /**
     * Delay before tip popups. It is read from resources late in onCreate and stays 0 before that.
     */
    private int popupDelayTime = 0;
    private TextView fileFilterLabel;
    private TextView fileFilterArrow;
    private PopupWindow filterPopup;
    private int thumbnailSize;
    private int thumbnailSpacing;
    /**
     * Folder last opened from the list. onDeleteClip compares its id with the folder it changed to
     * decide whether the visible grid must be redrawn.
     */
    private ImageFolder selectedFolder;
    private Context context;
    private String editorType;
    private String bottomShow;
    /**
     * Makes sure the file-type filter tip is shown at most once per instance of this activity.
     */
    private boolean filterTipShown;
    /**
     * Set on the first successful add in toggleClip, so the long-press-to-move tip is shown at
     * most once.
     */
    boolean storyTipShown;
    /**
     * Set when the screen starts as photos only (0) or videos only (2). From then on
     * updateTitleState keeps the filter selector hidden whenever it restores the folder list.
     */
    private boolean hideFilter;
    private ViewGroup footerView;
    /**
     * Position in MainActivity2.pendingItems of the opened folder. FolderImageTask queries that
     * folder again and writes its result back to the same position.
     */
    private int selectedIndex;
    /**
     * Window focus flag. onPause clears it, and the delayed tip runnables check it so that no tip
     * appears over another screen.
     */
    private boolean hasFocus = false;
    private int contestId;
    private boolean momentType;
    private ImageView backArrow;
    private RelativeLayout takePictureLayout, getVideoLayout, refreshLayout;
    /**
     * Number of 250 ms polls made by goToEditor or returnToEditor while waiting. The second poll
     * triggers the loading toast.
     */
    private int waitCount = 0;//等待计数
    private LoadingDialog loadingDialog;//加载中对话框
    /**
     * True when a saved capture path points at an existing file, meaning a camera capture finished
     * while this activity was gone. onCreate then adds that file, and loadData keeps the cached
     * selection marks instead of clearing them.
     */
    private boolean recordValid;
    /**
     * Append clips taken off both ends of the clip array by readIntent, or null when the end clip
     * is an ordinary one. returnToEditor puts them back at the same ends, so in between the
     * storyboard and the clip limit see only the user's clips.
     */
    private MediaClip headClip;
    private MediaClip tailClip;
    private RelativeLayout adBannerLayout;
    private RelativeLayout backLayout;
    /**
     * Main-thread handler that worker threads post to. Message 1 follows a finished draft save and
     * opens the studio list; message 2 follows the wait for cached pictures and moves on to the
     * editor.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent after the draft is saved in onBackPressed. The loading dialog is dismissed
                // before finish so it does not outlive the window.
                case 1:
                    if (loadingDialog != null && EditorChooseActivityNew.this != null && !isFinishing() && loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent(context, MyStudioActivity.class);
                    intent.putExtra("REQUEST_CODE", 1);
                    startActivity(intent);
                    finish();
                    break;
                // Sent by the next button's waiting thread, either when isCachePictrueFinished
                // turns true or when its 200 polls run out.
                case 2:
                    if (loadingDialog != null && EditorChooseActivityNew.this != null && !isFinishing() && loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Same choice as the next button makes directly: a caller from the editor gets
                    // the clips back as an activity result, while an input caller starts a new
                    // editor.
                    if (!inputMode)
                        returnToEditor();
                    else
                        goToEditor(false);
                    break;
                default:
                    break;
            }
        }
    };
    private Dialog draftDialog;
    private boolean inputMode = false;
    private RelativeLayout nextLayout;
    private boolean addClipMode;
    private int themeId;
    private boolean clipSelectionDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here so the flag only covers this visit.
        clipsChanged = false;
        setContentView(R.layout.editorchoose_activity_new);
        Tools.init();
        context = this;
        outputDir = DeviceUtil.getOutputPath();
        recordValid = false;
        // readIntent must come before initViews. It sets mediaType, editorType and bottomShow,
        // which the views read, and it fills mediaDatabase, which the storyboard shows.
        readIntent();
        String path = null;
        // On recreation, the database, capture path and load type saved by onSaveInstanceState
        // replace what readIntent just took from the intent.
        if (savedInstanceState != null) {
            mediaDatabase = (MediaDatabase) savedInstanceState.getSerializable("serializableImgData");
            //路径获取
            path = savedInstanceState.getString("recordPath");
            loadType = savedInstanceState.getString("load_type");
            if (path != null) {
                // recordValid is set only if the capture file really exists, for example when the
                // camera app wrote the photo while this activity was gone. A path that was
                // allocated but never written leaves it false.
                if (FileUtil.exists(path)) { //判断文件是否存在
                    recordValid = true;
                }
                if (loadType != null) {
                    // captureUri is only refilled if the static was lost, so getRecordPath later
                    // returns the same file.
                    if (MainActivity2.captureUri == null) {
                        setPreviewUri(path);
                    }
                }
            }
        }
        initViews();
        // Initial filter label and selector visibility for the type. Only the mixed type 1 shows
        // the selector; photos and videos hide it for good by setting hideFilter.
        switch (mediaType) {
            case 0:
                fileFilterLabel.setText(R.string.clips_photo);
                hideFilter = true;
                fileFilterLayout.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.VISIBLE);
                break;
            case 1:
                fileFilterLabel.setText(R.string.clips_all);
                fileFilterLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                break;
            case 2:
                fileFilterLabel.setText(R.string.clips_video);
                hideFilter = true;
                fileFilterLayout.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        //popuwindow初始化
        initFilterPopup();
        // The folder list and footer exist after initViews, and loadData adds the footer before
        // setting the adapter.
        loadData();
        // Passing true leaves the folder list's visibility to loadData and dismissLoading.
        updateTitleState(true);
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
        // Finishes a capture restored from saved state. It uses the same add-if-new check as
        // onActivityResult, under the same lock (the application instance), so a path already in
        // the clip array is only redrawn and never added twice.
        if (recordValid) {
            synchronized (VideoEditorApplication.getInstance()) {
                if (mediaDatabase != null) {
                    ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
                    boolean isNewClip = true;
                    if (clipArray != null && clipArray.size() > 0) {
                        for (MediaClip clip : clipArray) {
                            if (clip.path.equals(path)) {
                                isNewClip = false;
                                break;
                            }
                        }
                    }
                    if (isNewClip) {
                        clipsChanged = true;
                        addVideoByPath(path);
                    } else {
                        storyBoard.setData(mediaDatabase.getClipArray());
                    }
                }
            }
        }
        // Called once per creation, before the next button can poll isCachePictrueFinished.
        if (mediaDatabase != null) {
            mediaDatabase.clearCachePictrueFinished();
        }
    }

    /**
     * Stores a plain path as the static capture URI shared with MainActivity2, so it survives
     * while another activity is in front. A null path is ignored and the existing URI is kept.
     */
    private void setPreviewUri(String path) {
        if (path != null) {
            MainActivity2.captureUri = Uri.parse(path);
        }
    }

    /**
     * Returns the file path of the pending capture, allocating a new output URI for loadType if
     * none is stored yet. It returns "" when no URI can be made, for example when external storage
     * is not mounted, or when the URI has no path.
     */
    private String getRecordPath() {
        if (MainActivity2.captureUri == null) {
            MainActivity2.captureUri = createOutputUri(loadType);
            if (MainActivity2.captureUri == null) {
                return "";
            }
        }
        return (MainActivity2.captureUri.getPath() != null) ? MainActivity2.captureUri.getPath() : "";
    }

    /**
     * Saves what onCreate needs to finish a capture after recreation. getRecordPath may allocate a
     * fresh URI here; its file does not exist yet, so on restore recordValid stays false for it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.debug(logTag, "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
        outState.putString("load_type", loadType);
        outState.putString("recordPath", getRecordPath());
        outState.putSerializable("serializableImgData", mediaDatabase);
    }

    /**
     * Builds the focusable drop-down behind the filter selector. The transparent background
     * together with outside-touchable lets a touch outside close it. Each button sets the label
     * and mediaType, then reloads the folders through loadClips with the matching type string.
     */
    private void initFilterPopup() {
        View filterView = LayoutInflater.from(this).inflate(R.layout.popup_clip_filter, null);
        Button btnAll = (Button) filterView.findViewById(R.id.popup_clips_all);
        Button btnVideo = (Button) filterView.findViewById(R.id.popup_clips_video);
        Button btnPhoto = (Button) filterView.findViewById(R.id.popup_clips_photo);
        int width = getResources().getDimensionPixelSize(R.dimen.popup_file_filter_width);
        filterPopup = new PopupWindow(filterView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopup.setAnimationStyle(R.style.file_filter_animation);
        filterPopup.setFocusable(true);
        filterPopup.setTouchable(true);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Any dismissal, including an outside touch, returns the arrow to its unselected look.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fileFilterArrow.setSelected(false);
            }
        });
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                fileFilterArrow.setSelected(true);
                filterPopup.dismiss();
                switch (v.getId()) {
                    case R.id.popup_clips_all:
                        fileFilterLabel.setText(R.string.clips_all);
                        mediaType = 1;
                        // loadClips replaces MainActivity2.selectedPath and pendingItems with the
                        // folders of the new type.
                        loadClips("image/video", mediaType);
                        break;
                    case R.id.popup_clips_video:
                        fileFilterLabel.setText(R.string.clips_video);
                        mediaType = 2;
                        loadClips("video", mediaType);
                        break;
                    case R.id.popup_clips_photo:
                        fileFilterLabel.setText(R.string.clips_photo);
                        mediaType = 0;
                        loadClips("image", mediaType);
                        break;
                    default:
                        break;
                }
                LogUtil.debug(logTag, "执行文件过滤显示");
            }
        };
        btnAll.setOnClickListener(clickListener);
        btnVideo.setOnClickListener(clickListener);
        btnPhoto.setOnClickListener(clickListener);
    }

    /**
     * Copies the caller's extras into fields and makes sure the project output directory exists.
     * When no serialized database is passed, a new one is made for the current project id.
     */
    private void readIntent() {
        contestId = getIntent().getIntExtra("contest_id", 0);
        String path = StoragePaths.getOutputPath(3);
        String time = VideoEditorApplication.getProjectId();
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        themeId = getIntent().getIntExtra("apply_new_theme_id", 0);//关联主题id
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        if (mediaDatabase == null) {
            mediaDatabase = new MediaDatabase(path, time);
        }
        String type = getIntent().getStringExtra("type");
        // A type of "input" means this screen starts a new project and later opens the editor. Any
        // other type means it was opened from the editor and will return its clips with setResult.
        if ("input".equals(type)) {
            inputMode = true;
        } else {
            inputMode = false;
            // In this mode the passed clip array is expected to hold at least one clip. Append
            // clips at either end are set aside: for example [A(append), B, C(append)] becomes [B]
            // with headClip A and tailClip C, while [B, C] stays as it is with both fields null.
            if (mediaDatabase != null) {
                ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
                tailClip = clipArray.get(clipArray.size() - 1);
                if (tailClip.isAppendClip) {
                    clipArray.remove(clipArray.size() - 1);
                } else {
                    tailClip = null;
                }
                headClip = clipArray.get(0);
                if (headClip.isAppendClip) {
                    clipArray.remove(0);
                } else {
                    headClip = null;
                }
            }
        }
        if (mediaDatabase == null) {
            mediaDatabase = new MediaDatabase(path, time);
        }
        momentType = getIntent().getBooleanExtra("momentType", false);
        addClipMode = getIntent().getBooleanExtra("isEditorAddClip", false);//判定只添加
        loadType = getIntent().getStringExtra("load_type");
        // loadType is mapped to mediaType; any other value keeps the default of 1. An editortype
        // of "editor_photo" then forces photos regardless of loadType.
        if ("video".equals(loadType)) {
            mediaType = 2;
        } else if ("image".equals(loadType)) {
            mediaType = 0;
        } else if ("image/video".equals(loadType)) {
            mediaType = 1;
        }
        bottomShow = getIntent().getStringExtra("bottom_show");
        editorType = getIntent().getStringExtra("editortype");
        if ("editor_photo".equals(editorType)) {
            mediaType = 0;
        }
    }

    /**
     * Looks up the views, wires their listeners and decides which ad source to use. It reads
     * bottomShow and editorType, which readIntent sets, so it must run after readIntent.
     */
    public void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backArrow = (ImageView) findViewById(R.id.iv_back_arrow);
        backArrow.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_next).setVisibility(View.GONE);
        findViewById(R.id.ll_get_clip_editor_choose).setVisibility(View.VISIBLE);
        takePictureLayout = (RelativeLayout) findViewById(R.id.rl_take_a_picture_editro_choose);
        getVideoLayout = (RelativeLayout) findViewById(R.id.rl_get_video_editor_choose);
        refreshLayout = (RelativeLayout) findViewById(R.id.rl_take_a_refresh_editro_choose);
        titleView = (TextView) findViewById(R.id.tv_title);
        // In debug builds, tapping the title while a folder grid is open adds that folder's files
        // in order until the clip array reaches MediaDatabase.MAX_CLIPS.
        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            // 点击标题把当前目录中的全部文件加入
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mediaDatabase == null) {
                        return;
                    }
                    if (clipSelectionDone) {
                        return;
                    }
                    if (!(null != imageAdapter && folderDetailView != null && (folderDetailView.getVisibility() == View.VISIBLE))) {
                        return;
                    }
                    List<ImageDetailInfo> imageInfos = imageAdapter.getInfos();
                    if (null != imageInfos && imageInfos.size() > 0) {
                        clipsChanged = true;
                        // clipSize starts from the current array size and grows once per attempted
                        // add, whether or not handleImageSelected accepted the file. The loop
                        // therefore makes at most MAX_CLIPS minus the starting size attempts.
                        int clipSize = mediaDatabase.getClipArray().size();
                        for (ImageDetailInfo info : imageInfos) {
                            if (clipSize >= MediaDatabase.MAX_CLIPS) {//片段数量限制
                                break;
                            }
                            handleImageSelected(info);
                            clipSize++;
                        }
                    }
                }
            });
        }
        DensityUtil densityUtil = new DensityUtil(context);
        if (densityUtil.px2dp(densityUtil.getScreenWidth()) < 360) {
        }
        storyBoard = (StoryBoardView) findViewById(R.id.choose_storyboard_view);
        nextButton = (TextView) findViewById(R.id.btn_next_editor_choose);
        fileFilterLayout = (RelativeLayout) findViewById(R.id.editor_file_filter_lay);
        fileFilterLayout.setVisibility(View.VISIBLE);
        fileFilterLabel = (TextView) findViewById(R.id.editor_file_filter_label);
        fileFilterArrow = (TextView) findViewById(R.id.editor_file_filter_arrow);
        updateFilterVisibility();
        // Registering with the application as well means deletions reported there also reach
        // onDeleteClip. onDestroy removes this registration.
        storyBoard.setOnDeleteClipListener(this);
        VideoEditorApplication.getInstance().addDeleteClipListener((StoryBoardView.OnDeleteClipListener) this);
        if (mediaDatabase.getClipArray() != null)
            storyBoard.setData(mediaDatabase.getClipArray());
        storyBoard.getSortClipGridView().setOnItemClickListener(this);
        // 已购买去水印或去广告时不显示广告
        if (!VideoEditorApplication.adsRemoved && IabManager.isEnabled()) {
            if (IabManager.getInstance().loadSku(this, "android.xvideostdio.billing.wipeoffwatermark")
                    .equals("android.xvideostdio.billing.wipeoffwatermark")) {
                VideoEditorApplication.adsRemoved = true;
            } else if (IabManager.getInstance().loadSku(this, "android.xvideostdio.billing.wipeoffad")
                    .equals("android.xvideostdio.billing.wipeoffad")) {
                VideoEditorApplication.adsRemoved = true;
            } else {
                if (VideoEditorApplication.iabSetupAllowed) {
                    IabManager.getInstance().startSetup(this, uiHandler, 4);//banner广告初始化
                }
            }
        }
        //广告开关
        if (VideoEditorApplication.isAdsEnabled() && NetworkUtil.isConnected(context) && !VideoEditorApplication.adsRemoved) {
            if (!IabManager.isEnabled() || (IabManager.isEnabled() && !IabManager.getInstance()
                    .loadSku(this, "android.xvideostdio.billing.wipeoffad").equals("android.xvideostdio.billing.wipeoffad"))) {
                if ((System.currentTimeMillis() - AdTrafficControl.ad_show_time) > AdTrafficControl.interval_time) {
                    AdTrafficControl.ad_show_time = System.currentTimeMillis();
                    if (MainActivity2.shareTarget.equals("ADMOB")) {
                        showAdmob = true;
                        showFacebook = false;
                        buildAdParams();
                    } else if (MainActivity2.shareTarget.equals("FACEBOOK")) {
                        showAdmob = false;
                        showFacebook = true;
                    }
                } else {
                    showAdmob = false;
                    showFacebook = false;
                }
            } else {
                showAdmob = false;
                showFacebook = false;
            }
        } else {
            showAdmob = false;
            showFacebook = false;
        }
        // With no clips the button only shows a hint. Otherwise, if the database is still caching
        // pictures, a worker polls isCachePictrueFinished every 100 ms for at most 200 polls
        // (about 20 seconds) while the loading dialog shows. It then sends message 2 whether or
        // not caching finished.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaDatabase.getClipArray().size() == 0) {
                    ToastUtil.show(
                            getResources().getString(R.string.addimg_ok_info), -1, 1);
                } else {
                    if (!mediaDatabase.isCachePictrueFinished()) {
                        if (loadingDialog == null) {
                            loadingDialog = LoadingDialog.create(EditorChooseActivityNew.this);
                        }
                        if (EditorChooseActivityNew.this != null && !isFinishing()) {
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int count = 0;
                                while (true) {
                                    if (mediaDatabase.isCachePictrueFinished()) {
                                        break;
                                    }
                                    count++;
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    if (count == 200) {
                                        break;
                                    }
                                }
                                uiHandler.sendEmptyMessage(2);
                            }
                        }).start();
                    } else if (!inputMode) {
                        returnToEditor();
                    } else {
                        goToEditor(false);
                    }
                }
            }
        });
        // Shared by the photo and video buttons. The output file URI is created first and stored
        // in MainActivity2.captureUri, so the path survives while the camera app runs and even if
        // this activity is recreated; without a URI nothing is launched.
        OnClickListener addClipListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri outputUri = null;
                if (v == takePictureLayout) {
                    outputUri = createOutputUri("image");
                } else if (v == getVideoLayout) {
                    outputUri = createOutputUri("video");
                }
                if (outputUri == null) {
                    ToastUtil.show(R.string.create_video_file_failed);
                    return;
                }
                setPreviewUri(outputUri.getPath());
                //-----------GaCode----------
                if (editorType != null) {
                    if (editorType.equals("editor_video")) {
                        MobclickAgent.onEvent(context,
                                "CLICK_EDITORCHOOSE_MAKE_VIDEO_RECORD");
                    } else if (editorType.equals("editor_photo")) {
                        MobclickAgent.onEvent(context,
                                "CLICK_EDITORCHOOSE_MAKE_MUSIC_PHOTOS_RECORD");
                    } else if (editorType.equals("trim")) {
                        MobclickAgent.onEvent(context,
                                "CLICK_EDITORCHOOSE_VIDEO_TRIM");
                    } else if (editorType.equals("mp3")) {
                        MobclickAgent.onEvent(context,
                                "CLICK_EDITORCHOOSE_VIDEO_TO_MP3");
                    } else if (editorType.equals("compress")) {
                        MobclickAgent.onEvent(context,
                                "CLICK_EDITORCHOOSE_VIDEO_COMPRESS");
                    }
                }
                //----------结束-------------
                Intent in = new Intent();
                try {
                    // On screens whose shorter side is below 720 px, the engine is switched to low
                    // resolution before capture and clipsChanged is set.
                    if (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) < 720) {
                        FxEngine.useLowResolution();
                        clipsChanged = true;
                    }
                    // Photos always go to the system camera with EXTRA_OUTPUT set to the prepared
                    // file, under result code 1003. Without camera permission only the request is
                    // made, with code 2, and after granting the user has to tap again.
                    if (v == takePictureLayout) {
                        if (PermissionUtil.hasPermission(EditorChooseActivityNew.this, Manifest.permission.CAMERA)) {
                            if (CameraUtil.hasCamera(context)) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                startActivityForResult(intent, 1003);
                            } else {
                                ToastUtil.show(R.string.camera_util_no_camera_tip);
                            }
                        } else {
                            ActivityCompat.requestPermissions(((Activity) context), new String[]{
                                    Manifest.permission.CAMERA}, 2);
                        }
                    } else if (v == getVideoLayout) {
                        // With bottomShow "false" the system recorder runs under result code 1002
                        // without EXTRA_OUTPUT, so the clip's location comes back in the result's
                        // data URI; permission code 3 relaunches it after a grant. Otherwise the
                        // in-app CameraActivity runs under code 2001, and permission code 1 starts
                        // it after a grant.
                        if (bottomShow.equals("false")) {// editorchoose
                            if (PermissionUtil.hasPermission(EditorChooseActivityNew.this, Manifest.permission.CAMERA)) {
                                if (CameraUtil.hasCamera(context)) {
                                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    startActivityForResult(intent, 1002);
                                } else {
                                    ToastUtil.show(R.string.camera_util_no_camera_tip);
                                }
                            } else {
                                ActivityCompat.requestPermissions((Activity) context, new String[]{
                                        Manifest.permission.CAMERA}, 3);
                            }
                        } else {// main
                            if (PermissionUtil.hasPermission(EditorChooseActivityNew.this, Manifest.permission.CAMERA)) {
                                if (CameraUtil.hasCamera(context)) {
                                    in.setClass(context, CameraActivity.class);
                                    startActivityForResult(in, 2001);
                                } else {
                                    ToastUtil.show(R.string.camera_util_no_camera_tip);
                                }
                            } else {
                                ActivityCompat.requestPermissions((Activity) context, new String[]{
                                        Manifest.permission.CAMERA}, 1);
                            }
                        }
                        //-----------GaCode-------------
                        MobclickAgent.onEvent(context, "CLICK_SHOOT_BY_FILECHOOSER");
                        //---------------END-------------------
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        getVideoLayout.setOnClickListener(addClipListener);
        takePictureLayout.setOnClickListener(addClipListener);
        fileFilterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterPopup != null && EditorChooseActivityNew.this != null && !isFinishing()) {
                    if (VideoEditorApplication.isActivityDestroyed((Activity) EditorChooseActivityNew.this)) {
                        return;
                    }
                    // Centers the popup under the selector. For a 300 px view and a 200 px popup
                    // the offset is 150 - 100 = 50 px, and the popup sits 3 px below the view.
                    // Nothing is shown once the activity is finishing or destroyed.
                    int offset = v.getWidth() / 2 - filterPopup.getWidth() / 2; //居中对齐
                    try {
                        filterPopup.showAsDropDown(v, offset, 3);
                        fileFilterArrow.setSelected(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        OnClickListener backListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        backLayout.setOnClickListener(backListener);
        // The folder list and the image grid both report to onItemClick, which tells them apart by
        // view id.
        folderList = (ListView) findViewById(R.id.editor_list);
        folderList.setOnItemClickListener(this);
        folderDetailView = findViewById(R.id.folder_detail);
        imageGrid = (GridView) findViewById(R.id.gridView2);
        imageGrid.setOnItemClickListener(this);
        storyBoard.setMoveListener(moveListener);//拖动后触发
        // In single-pick mode (bottomShow "false") the storyboard is hidden and the grid fills the
        // screen, because a single pick leaves this screen at once.
        if ("false".equals(bottomShow)) {
            storyBoard.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageGrid.setLayoutParams(lp);
        }
        // Queries the open folder again for the current mediaType; the first execute argument is
        // the media type used by the query.
        refreshLayout.setOnClickListener(new OnClickListener() {//刷新FilesDetail的GridView界面
            @Override
            public void onClick(View v) {
                switch (mediaType) {
                    case 0:
                        new FolderImageTask("image")
                                .execute(mediaType, 0);
                        break;
                    case 1:
                        new FolderImageTask("image/video")
                                .execute(mediaType, 0);
                        break;
                    case 2:
                        new FolderImageTask("video")
                                .execute(mediaType, 0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows the capture buttons and the next button according to the editor type. The video editor
     * gets both capture buttons, the photo editor only the photo button, and the single-video
     * tools only the video button with no next button. A null or other type leaves them as they
     * were, and the refresh button is always hidden because it belongs to the folder grid.
     */
    private void updateFilterVisibility() {
        refreshLayout.setVisibility(View.GONE);
        if (editorType != null) {
            if (editorType.equals("editor_video")) {
                nextButton.setVisibility(View.VISIBLE);
                getVideoLayout.setVisibility(View.VISIBLE);
                takePictureLayout.setVisibility(View.VISIBLE);
            } else if (editorType.equals("editor_photo")) {
                nextButton.setVisibility(View.VISIBLE);
                getVideoLayout.setVisibility(View.GONE);
                takePictureLayout.setVisibility(View.VISIBLE);
            } else if (editorType.equals("multi_trim") || editorType.equals(
                    "trim") || editorType.equals(
                    "mp3") || editorType.equals("compress")) {
                nextButton.setVisibility(View.GONE);
                getVideoLayout.setVisibility(View.VISIBLE);
                takePictureLayout.setVisibility(View.GONE);
            }
        }
    }

    private String outputDir;

    /**
     * Returns a file URI in the Camera folder of the export directory, or null when external
     * storage is not mounted or the export directory is unavailable. "image" gives IMG_ plus a
     * yyyyMMdd_HHmmss timestamp and .jpg; any other type, including null, gives VID_ with .mp4.
     */
    public Uri createOutputUri(String type) {
        Uri outputUri = null;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File outputFilePath = StoragePaths.getExportDir();
            if (outputFilePath != null) {
                String timeStamp = new SimpleDateFormat(
                        "yyyyMMdd_HHmmss").format(new Date());
                File outputFile;
                if ("image".equals(type)) {
                    outputFile = new File(outputFilePath.getPath() + File.separator
                            + "Camera" + File.separator + "IMG_" + timeStamp
                            + ".jpg");
                } else {
                    outputFile = new File(outputFilePath.getPath() + File.separator
                            + "Camera" + File.separator + "VID_" + timeStamp
                            + ".mp4");
                }

                try {
                    // Only the Camera folder itself is created (mkdir, not mkdirs), so the export
                    // directory must already exist. A failure here is only logged.
                    if (!outputFile.getParentFile().exists()) {
                        outputFile.getParentFile().mkdir();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The timestamp has one-second resolution, so two requests in the same second name
                // the same file. The existing file is deleted, so the capture starts from an empty
                // path.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                outputUri = Uri.fromFile(outputFile);
            }
        }
        return outputUri;
    }

    /**
     * Opens any app that can return content, under result code 1001. In single-pick mode
     * (bottomShow "false") only videos are asked for.
     */
    private void openGalleryPicker() {
        Intent intent = new Intent();
        if (bottomShow.equals("false")) {
            intent.setType("video/*");
        } else {
            intent.setType("video/*;image/*");
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1001);
    }

    /**
     * Sorts the list in place. Type 0 orders by file count, largest first: counts of 5 and 12 give
     * 12 - 5 = 7, so the 12-file folder comes first. Any other type orders by name, ascending,
     * with String.compareTo. A folder without its list or name gives -1 when it is the second
     * argument, and the result stays 1 when only the first one lacks it.
     */
    private void sortFolders(final int type, List<ImageFolder> items) {
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFolders((ImageFolder) o1, (ImageFolder) o2);
            }

            public int compareFolders(ImageFolder file1, ImageFolder file2) {
                int result = 1;
                if (type == 0) {
                    if (file2 != null && file2.imageList != null) {
                        if (file1 != null && file1.imageList != null)
                            result = file2.imageList.size() - file1.imageList.size();
                    } else
                        result = -1;
                } else {
                    if (file2 != null && file2.name != null) {
                        if (file1 != null && file1.name != null)
                            result = file1.name.compareTo(file2.name);//排序
                    } else
                        result = -1;
                }
                return result;
            }
        });
    }

    /**
     * Reuses MainActivity2.pendingItems when it was loaded for the same loadType and is not empty;
     * otherwise it queries again through loadClips. The footer is added before setAdapter, as
     * older ListView versions require.
     */
    public void loadData() {
        addFooterView();
        folderAdapter = new FolderListAdapter(context);
        folderList.setAdapter(folderAdapter);
        if (MainActivity2.selectedPath != null && MainActivity2.selectedPath.equals(loadType) && MainActivity2.pendingItems != null && MainActivity2.pendingItems.size() > 0) {
            folderList.setVisibility(View.VISIBLE);
            new Thread() {
                @Override
                public void run() {
                    // Unless a capture is being restored, the cached folders are cleaned on a
                    // worker. Inserted ad folders (type -1 with adFlag 1) are removed, walking
                    // backwards so a removal does not shift the items still to visit, and every
                    // selection count is set back to 0.
                    if (!recordValid) {
                        for (int i = MainActivity2.pendingItems.size() - 1; i >= 0; i--) {
                            ImageFolder folder = MainActivity2.pendingItems.get(i);
                            if (folder.type == -1) {
                                if (folder.adFlag == 1)
                                    MainActivity2.pendingItems.remove(folder);
                            } else {
                                for (ImageDetailInfo info : folder.imageList) {
                                    if (info.selectCount > 0) {
                                        info.selectCount = 0;
                                    }
                                }
                            }
                        }
                    }
                    //Facebook广告提示
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivity2.shareTarget.equals("FACEBOOK") && showFacebook)
                                showFacebookAd();
                            folderAdapter.setFolders(MainActivity2.pendingItems);
                        }
                    });
                }
            }.start();
        } else {
            loadClips(loadType, mediaType);
        }
    }

    /**
     * The footer row under the folder list opens the gallery picker. Its spacer is a quarter of
     * the screen height, for example 480 px on a 1920 px screen.
     */
    private void addFooterView() {
        footerView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.choose_tail_layout, null);//选择其他APP中视频的布局
        footerView.findViewById(R.id.ln_choose_manual_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //-----------GaCode----------
                MobclickAgent.onEvent(context,
                        "CLICK_CLIP_SELECT_FROM_OTHER_APP");
                //----------结束-------------
                openGalleryPicker();
            }
        });
        View childView = footerView.findViewById(R.id.ln_choose_space);
        int height = getResources().getDisplayMetrics().heightPixels;
        height = height / 4;
        childView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height));
        folderList.addFooterView(footerView);
    }

    /**
     * Shows the loading dialog and hides the footer while the folders for mediaType are queried on
     * a worker. On success the type and folders become the shared cache in MainActivity2. Both
     * callbacks run on the worker thread, so their view changes are posted to uiHandler.
     */
    private void loadClips(final String type, final int mediaType) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
        }
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }

        if (this != null && !isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
        //加载Choose列表
        queryClips(mediaType, new LoadCallback() {
            @Override
            public void onSuccess(Object result) {
                List<ImageFolder> folders = (List<ImageFolder>) result;
                // The cache is written on the worker before the post, so it already holds the new
                // folders when the list reads it.
                MainActivity2.selectedPath = type;
                MainActivity2.pendingItems = folders;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (footerView != null)
                            footerView.setVisibility(View.VISIBLE);
                        //Facebook广告提示
                        if (MainActivity2.shareTarget.equals("FACEBOOK") && showFacebook)
                            showFacebookAd();
                        folderAdapter.setFolders(MainActivity2.pendingItems);
                        dismissLoading();

                    }
                });
            }

            @Override
            public void onFailed(String error) {
                LogUtil.error(logTag, " loadExtractClipDate 查询出错！");
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }

                });
            }
        });
    }

    /**
     * Queries and then sorts on a new thread, logging how long each step took, and reports through
     * the callback on that same thread. The sort uses the stored preference, and any exception
     * from the query or the sort ends in onFailed.
     */
    public void queryClips(final int mediaType, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long queryStartTime = System.currentTimeMillis();
                    List<ImageFolder> result = ClipQueryHelper.queryFolders(
                            context, mediaType);
                    long queryEndStart = System.currentTimeMillis();
                    LogUtil.debug(logTag, "query start time==" + (queryEndStart - queryStartTime));
                    long sortStartTime = System.currentTimeMillis();
                    sortFolders(PrefUtil.getSortType(EditorChooseActivityNew.this), result);
                    long sortEndTime = System.currentTimeMillis();
                    LogUtil.debug(logTag, "sort first ==" + (sortEndTime - sortStartTime));
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailed("ERROR");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onFailed("ERROR");
                }
            }
        }).start();
    }

    /**
     * Closes the dialog only while it is showing and the activity is not finishing, and in that
     * case also reveals the folder list if it was hidden. When the dialog is not showing, the
     * list's visibility is left as it is.
     */
    private void dismissLoading() {
        if (loadingDialog != null && EditorChooseActivityNew.this != null && !isFinishing() && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                if (null != folderList && folderList.getVisibility() == View.GONE) {
                    folderList.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean showAdmob = false;
    private boolean showFacebook = false;

    private void prepareNativeAd() {
    }

    private void buildAdParams() {
        Bundle parameters = new Bundle();
        parameters.putString("color_bg", "000000"); // Background color
        parameters.putString("color_bg_top", "FFFFFF");
        parameters.putString("color_border", "000000"); // Border color
        parameters.putString("color_link", "000080"); // Link text color
        parameters.putString("color_text", "808080"); // Text color
        parameters.putString("color_url", "008000"); // URL color
    }

    /**
     * When its inner branch is not taken, it switches the ad choice to the banner: showAdmob
     * becomes true and showFacebook false.
     */
    public void showFacebookAd() {
        if (FaceBookNativeAdForEditorChoose.getInstace().material != null) {
            FaceBookNativeAdForEditorChoose.getInstace();
            if (0 != 0) {
                prepareNativeAd();
                //show facebook native ad
                int index = (int) (1 + (Math.random() * 3.0f));
                if (MainActivity2.pendingItems.size() >= 1) {
                    // The placeholder position is random: with more than 3 folders it is 1 to 4,
                    // and with 2 folders it is 1 + (int)(random * 2), that is 1 or 2.
                    index = MainActivity2.pendingItems.size() > 3 ? (int) (1 + (Math.random() * 4.0f)) : (int) (1 + (Math.random() * MainActivity2.pendingItems.size()));
                    ImageFolder folder = new ImageFolder();
                    folder.adFlag = 1;
                    folder.type = -1;
                    MainActivity2.pendingItems.add(index, folder);
                }
                return;
            }
        }
        showAdmob = true;
        showFacebook = false;
        buildAdParams();
    }

    /**
     * Switches from the folder list to the grid of one folder. It builds a new grid adapter, hides
     * the capture buttons and shows the refresh button; the filter selector is hidden in both
     * branches. updateTitleState undoes these changes.
     */
    public void showFolder(ImageFolder folder) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(folder.name);
        folderList.setVisibility(View.GONE);
        if (hideFilter) {
            fileFilterLayout.setVisibility(View.INVISIBLE);
        } else {
            fileFilterLayout.setVisibility(View.INVISIBLE);
        }
        folderDetailView.setVisibility(View.VISIBLE);
        imageAdapter = new GridViewDetailAdapter(context,
                folder);
        imageGrid.setAdapter(imageAdapter);
        takePictureLayout.setVisibility(View.GONE);
        getVideoLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        imageGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (VideoEditorApplication.isAdsEnabled() && 0 != 0 && showAdmob) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (VideoEditorApplication.isAdsEnabled() && 0 != 0 && showAdmob) {
        }
        // Clearing focus here stops the delayed tips from appearing after the user has left this
        // screen.
        hasFocus = false;
        MobclickAgent.onPause(this);
    }

    /**
     * Results are sorted by requestCode and by whether an Intent with a data URI came back: 1001
     * is the gallery picker, 1002 the system video recorder, 1003 the system photo camera and 2001
     * the in-app camera.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No data URI from the system camera, as happens when EXTRA_OUTPUT was given: the file at
        // the stored capture path is added if it exists and is not yet a clip. The check and the
        // add are synchronized on the application instance, the same lock onCreate uses.
        if (2001 != requestCode && (data == null || data.getData() == null)) {
            if (requestCode == 1002 || requestCode == 1003) {//相机拍摄
                final String path = getRecordPath();
                if (FileUtil.exists(path)) {
                    synchronized (VideoEditorApplication.getInstance()) {
                        if (mediaDatabase != null) {
                            ArrayList<MediaClip> clipArray = mediaDatabase
                                    .getClipArray();
                            boolean isNewClip = true;
                            if (clipArray != null && clipArray.size() > 0) {
                                for (MediaClip clip : clipArray) {
                                    if (clip.path.equals(path)) {
                                        isNewClip = false;
                                        break;
                                    }
                                }
                            }
                            if (isNewClip) {
                                clipsChanged = true;
                                addVideoByPath(path);
                            } else {
                                storyBoard.setData(mediaDatabase.getClipArray());
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 1001) {
            // The picked URI is converted to a file path. It is used only if it contains a
            // separator, and the name is the part after the last one, so /storage/DCIM/clip.mp4
            // gives clip.mp4.
            ImageDetailInfo info = new ImageDetailInfo();
            String videoPath = FileUtil.getPathFromUri(context, data.getData());
            if (!TextUtils.isEmpty(videoPath) && videoPath.indexOf(File.separator) >= 0) {
                info.path = videoPath;
                info.name = videoPath.substring(
                        videoPath.lastIndexOf(File.separator) + 1,
                        videoPath.length());
                handleImageSelected(info);
                clipsChanged = true;
            }
        } else if (requestCode != 1002 && requestCode != 1003) {
            // Reached for code 2001 and for other codes that return data. A non-zero resultCode
            // (RESULT_CANCELED is 0) carries three lists that share one index: paths, filter types
            // and sounds, so entry i of each belongs to the same recording.
            if (resultCode != 0) {
                Bundle bundle = data.getExtras();
                ArrayList<String> recorderPathList = bundle
                        .getStringArrayList("capture_data_path");
                ArrayList<Integer> recorderfilterList = bundle
                        .getIntegerArrayList("capture_data_filter");
                List<SoundEntity> recorderSoundList = (List<SoundEntity>) bundle
                        .getSerializable("capture_data_sound");
                for (int i = 0; i < recorderPathList.size(); i++) {
                    String fullFilename = recorderPathList.get(i);
                    MediaClip clip = mediaDatabase
                            .addClipEntity(fullFilename);
                    if (clip != null) {
                        applyFilter(clip, recorderfilterList.get(i));
                        setCameraSound(clip, recorderSoundList.get(i));
                    }
                }
                storyBoard.setData(mediaDatabase.getClipArray());
                // Clearing selectedPath makes the next loadData query again instead of reusing the
                // cache, so the new recordings appear in the folders.
                if (recorderPathList.size() > 0) {
                    MainActivity2.firstRun = true;
                    MainActivity2.selectedPath = "";
                }
            }
        } else if (data.getData() != null) {
            // A system camera that returned a data URI: its path becomes the capture URI. For a
            // photo, the thumbnail in the "data" extra is written over that path as a JPEG at
            // quality 100 before the file is added; with no extras nothing is added.
            String path = FileUtil.getPathFromUri(context, data.getData());
            setPreviewUri(path);
            if (requestCode == 1003) {
                // 把拍照返回的缩略图写入文件
                if (data.getExtras() == null) {
                    return;
                }
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            out);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (FileUtil.exists(path)) {
                addVideoByPath(path);
                clipsChanged = true;
            }
        }
    }

    /**
     * Attaches a recording's sound to its clip and marks the project as having camera audio. A
     * null sound leaves both unchanged.
     */
    private void setCameraSound(MediaClip clip, SoundEntity soundEntity) {
        if (soundEntity != null) {
            clip.videoSound = soundEntity;
            mediaDatabase.isCameraAudio = true;
        }
    }

    /**
     * Applies the recording's filter to the clip, with a range from 0.0 to 1E10. The filter id is
     * looked up from the same index that is stored in the params.
     */
    private void applyFilter(MediaClip clip, int filterType) {
        ClipFilterParams filterParam = new ClipFilterParams();
        filterParam.index = filterType;
        filterParam.startTime = 0.0F;
        filterParam.endTime = 1E10F;
        filterParam.filterId = EffectFactory.getFilterId(filterType);
        clip.setFxFilter(filterParam);
    }

    private void addVideoByPath(String videoPath) {
        if (videoPath.startsWith("content")) {
            Uri videoUri = Uri.parse(videoPath);
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = this.getContentResolver().query(videoUri,
                    proj, null, null, null);
            if (actualimagecursor.getCount() == 0) {
                actualimagecursor.close();
                return;
            } else if (actualimagecursor.getColumnCount() == 0) {
                actualimagecursor.close();
                return;
            }
            int actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            String img_path = actualimagecursor
                    .getString(actual_image_column_index);
            actualimagecursor.close();
            LogUtil.debug("VIDEOEDIT", "record video path: " + videoPath);
            LogUtil.debug("VIDEOEDIT", "real video path: " + img_path);
            videoPath = img_path;
        }
        new ClipLoadTask(this, new File(videoPath));
        ImageDetailInfo info = new ImageDetailInfo();
        info.path = videoPath;
        info.name = videoPath.substring(videoPath.lastIndexOf(File.separator) + 1,
                videoPath.length());
        handleImageSelected(info);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the default handling. The menu key opens the sort dialog only while the
        // folder list is shown, and it is reported as not handled.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (folderDetailView.getVisibility() != View.VISIBLE) {
                showSortDialog();
            }
        }
        return result;
    }

    /**
     * Handled in priority order. An open draft dialog closes first, then an open folder grid
     * returns to the list. In add-clip mode the clips go back to the editor, but only if there is
     * at least one. A caller from the editor is sent to the studio list with a draft-saved toast,
     * and the editor is closed too. An input caller with clips is asked whether to save a draft;
     * without clips the screen simply closes.
     */
    @Override
    public void onBackPressed() {
        if (draftDialog != null && draftDialog.isShowing() && !isFinishing() && !VideoEditorApplication.isActivityDestroyed((Activity) this)) {
            draftDialog.dismiss();
        } else if (folderDetailView.getVisibility() == View.VISIBLE) {
            updateTitleState(false);
        } else if (addClipMode) {
            if (mediaDatabase == null || mediaDatabase.getClipArray() == null || mediaDatabase.getClipArray().size() == 0) {
                ToastUtil.show(
                        getResources().getString(R.string.addimg_ok_info), -1, 1);
            } else {
                returnToEditor();
            }
        } else if (!inputMode) {
            ToastUtil.show(R.string.draft_saved, -1, 0);
            Intent intent = new Intent(context, MyStudioActivity.class);
            intent.putExtra("REQUEST_CODE", 1);
            startActivity(intent);
            if (EditorActivity.instance != null)
                EditorActivity.instance.finish();
            finish();
        } else {
            if (mediaDatabase != null && mediaDatabase.getClipArray() != null && mediaDatabase.getClipArray().size() > 0) {
                draftDialog = DialogHelper.showOkCancelKeyDialog(context, getString(R.string.draft_save_tipe), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EditorChooseActivityNew.this != null && !isFinishing()) {
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }
                        }
                        ToastUtil.show(R.string.draft_saved, -1, 0);
                        new Thread() {
                            @Override
                            public void run() {
                                // Any existing draft is cleared before this project is saved;
                                // message 1 then opens the studio list on the main thread.
                                VideoEditorApplication.getInstance().getDraftBoxDatabase().clearDraft();
                                VideoEditorApplication.getInstance().getDraftBoxDatabase().saveDraft(mediaDatabase, true);
                                uiHandler.sendEmptyMessage(1);
                            }
                        }.start();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining closes without saving. If the stored flag reads "false", the
                        // main screen is opened first.
                        if (PrefUtil.getMainStarted(context).equals("false")) {
                            Intent intent = new Intent();
                            intent.setClass(context, MainActivity2.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            draftDialog.dismiss();
                        }
                        return false;
                    }
                });
            } else {
                finish();
            }
        }
    }

    //设置 对话框降序升序
    private void showSortDialog() {
        // The choice is stored and then read back, so only sort types 0 and 1 re-sort. The cached
        // list is sorted in place and handed to the adapter again.
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_0:
                        PrefUtil.setSortType(
                                EditorChooseActivityNew.this, 0);
                        break;
                    case R.id.rb_1:
                        PrefUtil.setSortType(
                                EditorChooseActivityNew.this, 1);
                        break;
                    default:
                        break;
                }
                int type = PrefUtil.getSortType(EditorChooseActivityNew.this);
                switch (type) {
                    case 0:
                    case 1:
                        sortFolders(type, MainActivity2.pendingItems);
                        folderAdapter.setFolders(MainActivity2.pendingItems);
                        break;
                    default:
                        break;

                }
            }
        };
        String title = getString(R.string.sort_method);
        String[] options = new String[]{
                getString(R.string.choose_menu_text_0),
                getString(R.string.choose_menu_text_1)
        };
        DialogHelper.showSingleOptionDialog(this, title, options, PrefUtil
                .getSortType(this), listener);
    }

    /**
     * Restores the folder-list state: the title text, the filter selector according to hideFilter,
     * the capture buttons according to the editor type, and a hidden grid. With false the folder
     * list is also made visible; with true, as at creation, that is left to loadData and
     * dismissLoading.
     */
    private void updateTitleState(boolean fromFolder) {
        titleView.setText(R.string.chooseclip);
        switch (mediaType) {
            case 0:
                titleView.setVisibility(View.VISIBLE);
                break;
            case 1:
                titleView.setVisibility(View.GONE);
                break;
            case 2:
                titleView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        if (!fromFolder) {
            folderList.setVisibility(View.VISIBLE);
        }
        if (hideFilter) {
            fileFilterLayout.setVisibility(View.INVISIBLE);
        } else {
            fileFilterLayout.setVisibility(View.VISIBLE);
        }
        updateFilterVisibility();
        folderDetailView.setVisibility(View.GONE);
    }

    /**
     * Starts the editor with a new project. For photo projects, theme 1 is applied, and if the
     * default track's file is missing from the music folder, the music state is reset and the
     * materials are reloaded. Other types get the camera clip audio added instead.
     */
    private void goToEditor(boolean addTips) {
        mediaDatabase.videoMode = -1;
        if (loadType.equals("image")) {
            themeId = 1;
            //设置默认音乐
            Map music = (Map) VideoEditorApplication.getMusicMap().get("music_new_york_love.aac");
            if (music != null && !FileUtil.exists(StoragePaths.getMusicDir() + (String) music.get("fileName"))) {
                PrefUtil.saveMusicState(context, false, DeviceUtil.getVersionName(context));
                ((VideoEditorApplication) getApplicationContext()).loadMaterials(true, false, false, false);
            }
        } else {
            mediaDatabase.addCameraClipAudio();
        }
        // A non-zero isPrcVideoRel makes it wait. The runnable first runs on a worker, then
        // re-posts itself to uiHandler every 250 ms, so later checks run on the main thread. On
        // the second miss, about 250 ms after the first, a loading toast appears once; when the
        // value reaches zero, the same editor launch as above runs.
        if (mediaDatabase.isPrcVideoRel == 0) {
            Intent intent = new Intent(context, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("load_type", loadType);
            bundle.putString("editor_type", editorType);
            bundle.putInt("contest_id", contestId);
            bundle.putInt("apply_new_theme_id", themeId);
            bundle.putSerializable("serializableImgData", mediaDatabase);
            intent.putExtras(bundle);
            ArrayList<String> playlist = new ArrayList<String>();
            // Only the first clip's path goes into the playlist, with index 0 selected; an empty
            // project sends an empty list.
            if (mediaDatabase.getClipArray().size() > 0)
                playlist.add(mediaDatabase.getClipArray().get(0).path);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", playlist);
            intent.putExtra("is_from_editor_choose", true);
            startActivity(intent);
            finish();
        } else {
            waitCount = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mediaDatabase.isPrcVideoRel == 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context,
                                        EditorActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("load_type", loadType);
                                bundle.putString("editor_type", editorType);
                                bundle.putInt("contest_id", contestId);
                                bundle.putInt("apply_new_theme_id", themeId);
                                bundle.putSerializable("serializableImgData",
                                        mediaDatabase);
                                intent.putExtras(bundle);
                                ArrayList<String> playlist = new ArrayList<String>();
                                if (mediaDatabase.getClipArray().size() > 0)
                                    playlist.add(mediaDatabase.getClipArray().get(0).path);
                                intent.putExtra("selected", 0);
                                intent.putExtra("playlist", playlist);
                                intent.putExtra("is_from_editor_choose", true);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        waitCount++;
                        uiHandler.postDelayed(this, 250);
                        if (waitCount == 2) {
                            showLoadingToast();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Sends the clips back to the calling editor as result code 4 and finishes. The append clips
     * set aside in readIntent are put back first, head at index 0 and tail at the end, so [B] with
     * head A and tail C becomes [A, B, C]. Waiting on isPrcVideoRel works as in goToEditor.
     */
    private void returnToEditor() {
        if (headClip != null)
            mediaDatabase.getClipArray().add(0, headClip);
        if (tailClip != null)
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(),
                    tailClip);
        if (mediaDatabase.isPrcVideoRel == 0) {
            mediaDatabase.videoMode = -1;
            Intent intent = new Intent(context, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("load_type", loadType);
            bundle.putString("editor_type", editorType);
            bundle.putInt("apply_new_theme_id", themeId);
            bundle.putSerializable("serializableImgData", mediaDatabase);
            intent.putExtras(bundle);
            setResult(4, intent);
            finish();
        } else {
            waitCount = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mediaDatabase.isPrcVideoRel == 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mediaDatabase.videoMode = -1;
                                Intent intent = new Intent(context,
                                        EditorActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("load_type", loadType);
                                bundle.putString("editor_type", editorType);
                                bundle.putInt("apply_new_theme_id", themeId);
                                bundle.putSerializable("serializableImgData",
                                        mediaDatabase);
                                intent.putExtras(bundle);
                                setResult(4, intent);
                                finish();
                            }
                        });
                    } else {
                        waitCount++;
                        uiHandler.postDelayed(this, 250);
                        if (waitCount == 2) {
                            showLoadingToast();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Posts the toast to uiHandler, so it can be called from the polling runnables whichever
     * thread they are on.
     */
    public void showLoadingToast() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(R.string.loading);
            }
        });
    }

    /**
     * Releases the adapters' resources and removes this activity from the application's delete
     * listeners, undoing the registration made in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (0 != 0 && showAdmob) {
        }
        if (null != folderAdapter) {
            folderAdapter.release();
        }
        if (null != imageAdapter) {
            imageAdapter.clearCache();
        }
        VideoEditorApplication.getInstance().removeDeleteClipListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = true;
        // The filter tip appears after popupDelayTime only if it is enabled in preferences, the
        // selector is visible, it has not been shown yet and the filter is not hidden. Focus and
        // finishing are checked again when the delay ends.
        if (PrefUtil.isFilterTipEnabled(this)
                && fileFilterLayout.getVisibility() == View.VISIBLE
                && !filterTipShown && !hideFilter) {
            fileFilterLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && EditorChooseActivityNew.this.hasFocus) {
                        filterTipShown = true;
                        TipPopup
                                .show(
                                        EditorChooseActivityNew.this,
                                        fileFilterLayout,
                                        R.string.popup_filter_file_type_tips,
                                        0, 0,
                                        1);
                    }
                }
            }, popupDelayTime);
        }
    }


    /**
     * In the folder list, positions beyond the cached list, such as the footer row, are ignored.
     * In the grid, taps are ignored once a tool screen has been chosen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.editor_list:
                if (position < MainActivity2.pendingItems.size()) {
                    final ImageFolder folder = MainActivity2.pendingItems
                            .get(position);
                    selectedFolder = folder;
                    showFolder(folder);
                    selectedIndex = position;
                }
                break;
            case R.id.gridView2:
                if (position < 0)
                    return;
                if (mediaDatabase == null)
                    return;
                if (clipSelectionDone)
                    return;
                // The flag is set before the pick is validated, so it becomes true even if
                // handleImageSelected rejects the file.
                clipsChanged = true;
                ImageDetailInfo info = imageAdapter.getInfo(position);
                if (info != null) {
                    handleImageSelected(info);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Works in two modes chosen by bottomShow. With "false", one video is sent to a tool screen,
     * or a single clip to the editor, and this screen closes. Any other value goes to toggleClip,
     * which adds or removes the file in the multi-clip database.
     */
    private void handleImageSelected(ImageDetailInfo info) {
        if (bottomShow.equals("false")) {// editorchoose
            // Only files whose name passes the format check are treated as video; photos skip the
            // checks that follow.
            boolean videoEnable = SystemUtility.isSupVideoFormatPont(info.name);
            int[] videoInfo = null;
            if (videoEnable) {// 检测视频格式是否支持
                // Videos that fail the validity check stop here with a toast and an analytics
                // event.
                boolean checkResult = DeviceUtil.isVideoValid(info.path);
                if (!checkResult) {
                    ToastUtil.show(
                            R.string.too_big_video, -1, 1);
                    //----------GA-------
                    MobclickAgent.onEvent(context,
                            "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
                            "VIDEO_IS_SUPPORTED_OR_NOTBMP_EDITORCHOOSE");
                    return;
                }
                Tools.init();
                videoInfo = Tools.getVideoRealWidthHeight(info.path);
                if (!checkResult) {
                    if (videoInfo[0] * videoInfo[1] > (EditorConfig.maxVideoWidth + 8)
                            * (EditorConfig.maxVideoHeight + 8)) {
                        ToastUtil.show(
                                R.string.too_big_video, -1, 1);
                        //----------GA-------
                        MobclickAgent.onEvent(context,
                                "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
                                "TOO_BIG_VIDEO_EDITORCHOOSE");
                        return;
                    }
                }
                // Non-pro users cannot pick a video whose shorter side is above
                // EditorConfig.maxFreeResolution; for example 3840x2160 has a shorter side of
                // 2160.
                if (!VideoEditorApplication.isProVersion()
                        && Math.min(videoInfo[0], videoInfo[1]) > EditorConfig.maxFreeResolution) {
                    show4kProDialog();
                    return;
                }
            }
            if (editorType.equals("trim")) {//视频裁剪
                if (videoEnable) {
                    // clipSelectionDone is set before leaving, so further grid taps do nothing
                    // while the tool screen opens.
                    clipSelectionDone = true;
                    Intent intent = new Intent(context, TrimActivity.class);
                    ArrayList<String> videoList = new ArrayList<String>();
                    videoList.add(info.path);
                    intent.putExtra("editor_type", editorType);
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", videoList);
                    intent.putExtra("name", info.name);
                    intent.putExtra("path", info.path);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(R.string.unregnizeformat,
                            -1, 1);
                }
            } else if (editorType.equals("multi_trim")) {//视频拆分
                if (videoEnable) {
                    clipSelectionDone = true;
                    Intent intent = new Intent(context,
                            TrimMultiSelectClipActivity.class);
                    ArrayList<String> videoList = new ArrayList<String>();
                    videoList.add(info.path);
                    intent.putExtra("editor_type", editorType);
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", videoList);
                    intent.putExtra("name", info.name);
                    intent.putExtra("path", info.path);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(R.string.unregnizeformat,
                            -1, 1);
                }
            } else if (editorType.equals("mp3")) {//视频转MP3
                if (videoEnable) {
                    if (videoInfo == null) {
                        Tools.init();
                        videoInfo = Tools.getVideoRealWidthHeight(info.path);
                    }
                    // Uses the array from Tools.getVideoRealWidthHeight, whose entries 0 and 1
                    // serve as the dimensions above. A zero at index 4 gives the no-audio toast.
                    // Otherwise the array must have exactly five entries, or its index 5 must
                    // equal one of the two listed values, to open the trimmer in audio mode.
                    if (videoInfo[4] == 0) {
                        ToastUtil.show(R.string.mp4_noaudio_notsupport,
                                -1, 1);
                    } else if (videoInfo.length == 5 || videoInfo[5] == 86017 || videoInfo[5] == 86018) {
                        clipSelectionDone = true;
                        Intent intent = new Intent(context,
                                TrimActivity.class);
                        ArrayList<String> videoList = new ArrayList<String>();
                        videoList.add(info.path);
                        intent.putExtra("editor_type", editorType);
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", videoList);
                        intent.putExtra("name", info.name);
                        intent.putExtra("path", info.path);
                        intent.putExtra("trimaudio", 1);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.show(R.string.video_to_mp3_noaudio_tips,
                                -1, 1);
                    }
                } else {
                    ToastUtil.show(R.string.unregnizeformat,
                            -1, 1);
                }
            } else if (editorType.equals("compress")) {//压缩启动
                if (videoEnable) {
                    clipSelectionDone = true;
                    Intent intent = new Intent(context, TrimActivity.class);
                    ArrayList<String> videoList = new ArrayList<String>();
                    videoList.add(info.path);
                    intent.putExtra("editor_type", editorType);
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", videoList);
                    intent.putExtra("name", info.name);
                    intent.putExtra("path", info.path);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(R.string.unregnizeformat,
                            -1, 1);
                }
            } else {
                // addClip codes 1 to 4 each show their toast and stop. Any other value counts as
                // success and opens the editor with isone_clip set.
                int result = mediaDatabase.addClip(info.path);
                if (result == 1) {
                    ToastUtil.show(
                            R.string.too_big_video, -1, 1);
                    return;
                } else if (result == 2) {
                    ToastUtil.show(R.string.unregnizeformat,
                            -1, 1);
                    return;
                } else if (result == 3) {
                    ToastUtil.show(
                            R.string.mp4_noaudio_notsupport, -1, 1);
                    return;
                } else if (result == 4) {
                    ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                    return;
                }
                Intent intent = new Intent(context, EditorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("load_type", loadType);
                bundle.putString("editor_type", editorType);
                bundle.putInt("contest_id", contestId);
                bundle.putInt("apply_new_theme_id", themeId);
                bundle.putSerializable("serializableImgData", mediaDatabase);
                intent.putExtras(bundle);
                intent.putExtra("selected", 0);
                intent.putExtra("isone_clip", "true");
                startActivity(intent);
                finish();
            }
        } else {// main
            toggleClip(info);
        }
    }

    /**
     * A file whose selectCount is 0 is added through addClip with loadType; any other count
     * removes it and sets the count back to 0, so a second tap deselects. Both paths redraw the
     * storyboard and the grid.
     */
    private void toggleClip(ImageDetailInfo info) {
        if (info != null) {
            if (info.selectCount == 0) {
                // Codes 1 to 6 are rejections. Code 5 shows its toast only for "image" or "video"
                // loads and returns silently for mixed ones, and code 6 opens the pro dialog; any
                // other value is success.
                switch (mediaDatabase.addClip(info.path, loadType)) {
                    case 1:
                        ToastUtil.show(getResources().getString(
                                R.string.too_big_video), -1, 1);
                        return;
                    case 2:
                        ToastUtil.show(getResources().getString(
                                R.string.unregnizeformat), -1, 1);
                        return;
                    case 3:
                        ToastUtil.show(getResources().getString(
                                R.string.unregnizeformat), -1, 1);
                        return;
                    case 4:
                        ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                        return;
                    case 5:
                        if ("image".equals(loadType)) {
                            ToastUtil.show(R.string.add_video_format,
                                    -1, 1);
                        } else if ("video".equals(loadType)) {
                            ToastUtil.show(R.string.add_video_format,
                                    -1, 1);
                        }
                        return;
                    case 6:
                        show4kProDialog();
                        return;
                    default:
                }
                info.selectCount += 1;
                //设置为视频剪辑的持续时间
                if (info.duration > 0)
                    info.duration = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1).duration;
                storyBoard.setData(mediaDatabase.getClipArray());
                if (!storyTipShown) {
                    storyTipShown = true;
                    //-----------提示-------------
                    if (PrefUtil.isMoveTipEnabled(this)) {
                        storyBoard.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && hasFocus) {
                                    TipPopup.show(EditorChooseActivityNew.this, storyBoard, R.string.long_touch_to_move_position, 0, 10
                                            , 0);
                                }
                            }
                        }, getResources().getInteger(R.integer.popup_delay_time));
                    }
                }
            } else {
                info.selectCount = 0;
                mediaDatabase.deleteClip(info.path);
                storyBoard.setData(mediaDatabase.getClipArray());
            }
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the selection mark of a deleted clip in the cached folders, so the grid matches the
     * storyboard. A rotation of -999 only redraws the storyboard's adapter; any other value
     * renumbers the database indices.
     */
    @Override
    public void onDeleteClip(MediaClip clip) {
        clipsChanged = true;
        if (null != imageAdapter && clip != null && clip.path != null) {
            boolean success = false;
            if (clip.rotation == -999 && storyBoard != null && storyBoard.getSortClipAdapter() != null) {
                storyBoard.getSortClipAdapter().notifyDataSetChanged();
            } else if (mediaDatabase != null) {
                mediaDatabase.updateIndex();
            }
            ImageFolder sfolder = null;
            ImageFolder similarFolder = null;
            // The clip's folder is its path up to the last separator, so /a/Camera/x.mp4 gives
            // /a/Camera. An exact path match wins and ends the search; otherwise the last non-ad
            // folder whose name ends that path, here one named Camera, is kept as a fallback.
            final String folderStr = clip.path.substring(0, clip.path.lastIndexOf(File.separator));//视频所在目录
            for (ImageFolder folder : folderAdapter.getFolders()) {
                if (folder.type != -1) {
                    try {
                        if (folder.path.equals(folderStr)) {
                            sfolder = folder;
                            break;
                        } else if (folderStr.endsWith(folder.name)) {
                            similarFolder = folder;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (sfolder != null) {
                for (ImageDetailInfo info : sfolder.imageList) {//各文件列表中的视频列表
                    if (info.path.equals(clip.path)) {
                        if (info.selectCount > 0) {
                            info.selectCount -= 1;
                        }
                        success = true;
                        break;
                    }
                }
                // Only the open folder's grid is redrawn; any other folder shows its new counts
                // when it is next opened.
                if (success) {
                    if (sfolder.id.equals(selectedFolder.id)) {
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
            // 没有完全匹配的目录时按目录名匹配
            if (!success && similarFolder != null) {
                for (ImageDetailInfo info : similarFolder.imageList) {
                    if (info.path.equals(clip.path)) {
                        if (info.selectCount > 0) {
                            info.selectCount -= 1;
                        }
                        success = true;
                        break;
                    }
                }
                if (success) {
                    if (similarFolder.id.equals(selectedFolder.id)) {
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the pro-purchase dialog. The body adds the extra paragraph only when
     * EditorConfig.showExtraProTip is set, buying opens the purchase flow with a campaign tag, and
     * the OK button's text is replaced after the dialog is created.
     */
    public void showBuyProDialog() {
        String okButton = getString(R.string.setting_purchase);
        Dialog builder = DialogHelper.showCancelableTipsDialog(this, getString(R.string.app_pro_version), getString(R.string.buy_pro_tip_content_new) + (EditorConfig.showExtraProTip ? getString(R.string.buy_pro_tip_content_new_2) : "") + getString(R.string.buy_pro_tip_content_new_water),
                true, false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context,
                                "EDITORCHOOSE_CLICK_PRO_BUY");
                        VideoEditorApplication.openProPurchase(EditorChooseActivityNew.this
                                .context, "utm_source%3Dselectbanner%26utm_medium%3Dbanner");
                    }
                }, null);
        ((Button) builder.findViewById(R.id.bt_dialog_ok)).setText(okButton);
        ((Button) builder.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Shown when a pick is above the free resolution limit. An analytics event is logged on
     * showing and another on buying.
     */
    public void show4kProDialog() {
        MobclickAgent.onEvent(context,
                "EDITORCHOOSE_4KVIDEO_PRO_CLICK");
        String okButton = getString(R.string.setting_purchase);
        Dialog builder = DialogHelper.showCancelableTipsDialog(this, getString(R.string.choose_4k_buypro_title), getString(
                R.string.choose_4k_buypro_content), true, false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context,
                        "EDITORCHOOSE_4KVIDEO_PRO_BUY");
                VideoEditorApplication.openProPurchase(context, "utm_source%3D4kbanner%26utm_medium%3Dbanner");
            }
        }, null);
        ((Button) builder.findViewById(R.id.bt_dialog_ok)).setText(okButton);
        ((Button) builder.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.debug(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + LogUtil.arrayToString(permissions) + " grantResults:" + LogUtil.arrayToString(grantResults));
        // Codes match the requests made in addClipListener. Code 1 starts the in-app camera; code
        // 2, for photos, only shows a toast, so the user taps again; code 3 starts the system
        // video recorder.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent in = new Intent(this, CameraActivity.class);
                    in.setAction("com.midadex.videoslide.intent.action.CAMERA");
                    if (CameraUtil.hasCamera(this)) {
                        startActivityForResult(in, 2001);
                    } else {
                        ToastUtil.show(R.string.camera_util_no_camera_tip);
                    }
                } else {
                    ToastUtil.show(R.string.user_refuse_permission_camera_tip);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(R.string.user_permit_permission_take_picture_tip);
                } else {
                    ToastUtil.show(R.string.user_refuse_permission_camera_tip);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (CameraUtil.hasCamera(context)) {
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivityForResult(intent, 1002);
                    } else {
                        ToastUtil.show(R.string.camera_util_no_camera_tip);
                    }
                } else {
                    ToastUtil.show(R.string.user_refuse_permission_camera_tip);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When a banner loads it is shown, and nextLayout's click then opens the buy-pro dialog. The
     * other callbacks only call super.
     */
    class BannerAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adBannerLayout.setVisibility(View.VISIBLE);
            backArrow.setVisibility(View.VISIBLE);
            if (VideoEditorApplication.iabSetupAllowed && IabManager.isEnabled()) {
                nextLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context,
                                "EDITORCHOOSE_CLICK_CLOSE_BANNER");
                        showBuyProDialog();
                        overridePendingTransition(
                                R.anim.anim_scale_alpha_in,
                                R.anim.anim_alpha_out);
                    }
                });
            } else {
                nextLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context,
                                "EDITORCHOOSE_CLICK_CLOSE_BANNER");
                        showBuyProDialog();
                        overridePendingTransition(
                                R.anim.anim_scale_alpha_in,
                                R.anim.anim_alpha_out);
                    }
                });
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }

    /**
     * Reloads one folder's files in the background for the refresh button, and replaces the cached
     * list when the result is accepted.
     */
    private class FolderImageTask extends AsyncTask<Integer, Void, List<ImageDetailInfo>> {
        private long startTime;

        public FolderImageTask(String mediaType) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(EditorChooseActivityNew.this);
            }
        }

        @Override
        protected List<ImageDetailInfo> doInBackground(Integer... params) {
            return queryFolderImages(params);
        }

        protected List<ImageDetailInfo> queryFolderImages(Integer... params) {
            // The refresh button passes (mediaType, 0). With fewer than two params the type falls
            // back to 0.
            final int mediaType = params.length > 1 ? params[0] : 0;
            startTime = System.currentTimeMillis();
            List<ImageDetailInfo> result = null;
            try {
                // Reads the folder at selectedIndex from the shared cache.
                ImageFolder imageFolder = MainActivity2.pendingItems
                        .get(selectedIndex);
                String bucketName = imageFolder.name;
                String bucketPath = imageFolder.path;
                final int listSize = imageFolder.imageList == null ? 0 : imageFolder.imageList
                        .size();
                List<ImageFolder> ImageFolderList = ClipQueryHelper.queryFolder(context, mediaType, bucketName, bucketPath);
                if (ImageFolderList != null && ImageFolderList.size() > 0 && ImageFolderList.get(0).imageList != null) {
                    result = ImageFolderList.get(0).imageList;
                    // A result more than 20 items shorter than the cached list is discarded and
                    // the cached list stays: with 100 cached, 79 is dropped and 80 is kept.
                    if (result.size() < (listSize - 20)) {
                        result = null;
                    } else {
                        Collections.sort(result, new ImageDateComparator());
                        // In input mode, files that are already clips in this folder get a
                        // selection count of 1 if they had none, so the refreshed grid shows them
                        // as picked.
                        if (inputMode && mediaDatabase != null) {
                            if (mediaDatabase.getClipArray() != null && mediaDatabase.getClipArray().size() > 0) {
                                List<MediaClip> clipArray = mediaDatabase.getClipArray();
                                for (MediaClip clip : clipArray) {
                                    if (!bucketPath.equals(clip.path.substring(0, clip.path.lastIndexOf(File.separator)))) {
                                        continue;
                                    } else {
                                        for (ImageDetailInfo info : result) {
                                            if (info.path.equals(clip.path) && info.selectCount == 0) {
                                                info.selectCount = 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        LogUtil.debug(logTag, "query start time==" + (System.currentTimeMillis() - startTime));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (EditorChooseActivityNew.this != null && !isFinishing()) {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }
        }

        @Override
        protected void onPostExecute(List<ImageDetailInfo> result) {
            onFolderImagesLoaded(result);
        }

        /**
         * Replaces the cached folder's list and, if the grid is still open (folder list hidden),
         * the grid's contents. An empty or null result changes nothing apart from closing the
         * dialog.
         */
        protected void onFolderImagesLoaded(List<ImageDetailInfo> result) {
            dismissLoading();
            if (result != null && result.size() > 0) {
                // 更新模型缓存
                if (MainActivity2.pendingItems != null && selectedIndex < MainActivity2.pendingItems.size()) {
                    ImageFolder item = MainActivity2.pendingItems.get(selectedIndex);
                    item.imageList = result;
                }
                if (imageAdapter != null && folderList.getVisibility() == View.GONE) {
                    imageAdapter.setInfos(result);
                }
            } else {
                LogUtil.debug(logTag, "查询出错！");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissLoading();
        }

        @Override
        protected void onCancelled(List<ImageDetailInfo> result) {
            onCancelledResult(result);
        }

        /**
         * Cancellation also closes the loading dialog.
         */
        protected void onCancelledResult(List<ImageDetailInfo> result) {
            super.onCancelled(result);
            dismissLoading();
        }
    }

    /**
     * After a drag reorder on the storyboard, the database indices are renumbered and the change
     * is flagged.
     */
    private StoryBoardView.OnMoveListener moveListener = new StoryBoardView.OnMoveListener() {
        @Override
        public void onMove(int oldIndex, int newIndex) {
            if (mediaDatabase == null)
                return;
            mediaDatabase.updateIndex();
            clipsChanged = true;
        }
    };
}
