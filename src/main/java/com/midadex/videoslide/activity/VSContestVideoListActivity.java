/*
 * Shows one contest: a header with title, cover and a description web page, and below it a list
 * with two tabs, hot videos (1001) and all videos (1002), each paged by a server cursor. Contest
 * details come from the intent, from the application's cached contest list or from a server call
 * whose answer reaches the handler as message 21 or 22. Video pages are fetched by LoadVideosTask,
 * which stores the response in responseBody and posts a code; the handler parses it on the main
 * thread and fills hotList or allList. A join button leads through YouTube, login, permission and
 * account checks to the upload-choice dialog.
 */
package com.midadex.videoslide.activity;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.SignInStandInActivity;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.AppConfig;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.ContestWinVideoAdapter;
import com.midadex.videoslide.gsonentity.VSContestVideoItem;
import com.midadex.videoslide.gsonentity.VSContestVideoListResult;
import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.tool.UsageTimer;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.util.LoginStateUtil;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.PermissionUtil;
import com.midadex.videoslide.view.LoadMoreListView;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.VsCommunity.Api.VsCommunityWebView;
import com.obsavel.VsCommunity.entity.ContestDetailParam;
import com.obsavel.VsCommunity.entity.HotVideoDataparam;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VSContestVideoListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.LoadMoreListener {

    /**
     * Rows of the hot tab in adapter order; onItemClick reads index position - 1 because the list
     * header sits at position 0. It may hold a single placeholder item (status flag 101 or 102)
     * instead of videos.
     */
    private ArrayList<VSContestVideoItem> hotList;
    /**
     * Last load-more page of the hot tab; onLoadMore stops paging once it comes back empty. It is
     * null until the first load-more answer.
     */
    private ArrayList<VSContestVideoItem> hotNextList;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private ImageButton joinButton;
    private ContestWinVideoAdapter listAdapter;
    private TextView contestNameView;
    private LayoutInflater inflater;
    private View rootView;
    private View headView;
    private WebSettings webSettings;
    /**
     * Set in fillHeader and reused by the show-more toggle to restore the 30% height, so that
     * toggle relies on fillHeader having run.
     */
    private int screenHeight;
    /**
     * Rows of the all tab, kept by the same rules as hotList.
     */
    private ArrayList<VSContestVideoItem> allList;
    private ArrayList<VSContestVideoItem> allNextList;
    /**
     * Shown only while contest details are fetched, and closed through dismissLoading on message
     * 21 or 22.
     */
    private LoadingDialog loadingDialog;
    private HotVideoDataparam.ContestItem contestItem;
    /**
     * A nonzero value makes onCreate look the contest up in the application's cached list or on
     * the server, instead of relying on the intent extras alone.
     */
    private int fromType = 0;
    private ImageView shrinkIcon;
    private ImageView coverImage;
    private ImageView spreadIcon;
    private UsageTimer usageTimer;
    private TextView descView;
    private TextView contestTimeView;
    private RelativeLayout backLayout;
    private TextView titleView;
    private FrameLayout coverLayout;
    // hot_videos
    private LinearLayout hotVideosLayout;
    private View hotVideosLine;
    private TextView hotVideosText;

    // all_videos
    private LinearLayout allVideosLayout;
    private View allVideosLine;
    private TextView allVideosText;

    private LinearLayout webviewLayout;
    private RelativeLayout showMoreLayout;
    private int contestId;
    private String contestTitle;
    /**
     * Set to this in onCreate; the dismiss runnables read it through their host to check that the
     * activity is still alive.
     */
    Activity activity;
    private String contestDescription;
    private int descMode = 1;
    private String contestCover;
    private String offTime;
    /**
     * Controls the join button: 1 or 2 hides it, 0 shows it, and any other value leaves it as it
     * is. It is set from the intent, the cached contest list or the contest info response.
     */
    private int isEnd;
    /**
     * Static, so the picked account name outlives this screen; it is written from the account
     * picker result and persisted in saveAccountAndUpload.
     */
    public static String googleAccountName;
    private int pageSize = 5;
    /**
     * Server cursors sent as startId. Each response's nextStartId replaces them, and a negative
     * value makes onLoadMore stop. They are reset to 0 for a first page or a refresh.
     */
    private int hotStartId = 0;
    private int allStartId = 0;
    /**
     * Page counters are reset to 1 for a first page and raised by one per load-more; the request
     * itself carries only the startId cursor.
     */
    private int hotPage = 1;
    private int allPage = 1;
    /**
     * 0 means the pending request is a first page (handler message 10 or 12 replaces the list); 1
     * means it is an appended page (message 11 or 13).
     */
    private int hotLoadMore;
    private int allLoadMore;
    /**
     * Raw text of the latest video response. handleResult sets it on the main thread just before
     * posting the message, and the handler then parses it.
     */
    private String responseBody;
    /**
     * At most one video request is live. loadPage cancels the previous task, and a cancelled
     * AsyncTask delivers to onCancelled instead of onPostExecute, so its result never reaches
     * handleResult.
     */
    private LoadVideosTask loadTask;
    private VsCommunityWebView descWebView;
    /**
     * 1001 is the hot tab and 1002 the all tab. LoadVideosTask captures it when created, and the
     * handler redraws the list only when a result's tab matches it.
     */
    private int currentTab = 1001;
    private boolean initialLoad = true;
    /**
     * Runs on the main thread and does all list and view updates for both network paths. Codes 10
     * to 13 come from handleResult, 2 from any video failure, and 21 and 22 from the contest info
     * callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failure ends both the pull-to-refresh spinner and the load-more footer, since
                // either one may have started the request.
                case 2:
                    LogUtil.log("VSContestVideoListActivity", "get_data_failed");
                    if (refreshLayout.isShown()) {
                        refreshLayout.setRefreshing(false);
                    }
                    listView.finishLoadMore();
                    ToastUtil.showToast(R.string.network_bad, -1, 0);
                    break;
                // First hot page: it replaces hotList and resets hotPage. If the user has moved to
                // the all tab in the meantime, the list is kept and shown when they come back,
                // because its first item is then a real video rather than a placeholder.
                case 10:
                    VSContestVideoListResult hotResult = new Gson().fromJson(
                            responseBody, VSContestVideoListResult.class);
                    hotList = new ArrayList<VSContestVideoItem>();
                    hotList = hotResult.getVideolist();
                    hotPage = 1;
                    // The join button is refreshed here as well, because isEnd may have changed
                    // since onCreate through the contest info response.
                    if (isEnd == 1 || isEnd == 2) {
                        joinButton.setVisibility(View.GONE);
                    } else if (isEnd == 0) {
                        joinButton.setVisibility(View.VISIBLE);
                    }

                    if (currentTab == 1001) {
                        showHotList();
                    }
                    if (refreshLayout.isShown()) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                // Appended hot page: the new items are added to hotList, and the adapter is
                // emptied and refilled with the whole list so that its rows stay in step with the
                // hotList indexes used by onItemClick.
                case 11:
                    VSContestVideoListResult hotMoreResult = new Gson().fromJson(
                            responseBody, VSContestVideoListResult.class);
                    hotNextList = new ArrayList<VSContestVideoItem>();
                    hotNextList = hotMoreResult.getVideolist();
                    hotList.addAll(hotNextList);
                    if (currentTab == 1001) {
                        listAdapter.clear();
                        listAdapter.appendItems(hotList, false);
                    }
                    listView.finishLoadMore();
                    break;
                // First page of the all tab; same steps as message 10, drawn only if the all tab
                // is still current.
                case 12:
                    VSContestVideoListResult allResult = new Gson().fromJson(
                            responseBody, VSContestVideoListResult.class);
                    allList = new ArrayList<VSContestVideoItem>();
                    allList = allResult.getVideolist();
                    allPage = 1;
                    if (isEnd == 1 || isEnd == 2) {
                        joinButton.setVisibility(View.GONE);
                    } else if (isEnd == 0) {
                        joinButton.setVisibility(View.VISIBLE);
                    }
                    if (currentTab == 1002) {
                        showAllList();
                    }
                    if (refreshLayout.isShown()) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                // Appended page of the all tab; same steps as message 11, on allList.
                case 13:
                    VSContestVideoListResult allMoreResult = new Gson().fromJson(
                            responseBody, VSContestVideoListResult.class);
                    allNextList = new ArrayList<VSContestVideoItem>();
                    allNextList = allMoreResult.getVideolist();
                    allList.addAll(allNextList);
                    if (currentTab == 1002) {
                        listAdapter.clear();
                        listAdapter.appendItems(allList, true);
                    }

                    listView.finishLoadMore();
                    break;
                // Contest info has arrived: the handler runs the same header, placeholder, list
                // and first-page steps that onCreate runs when the details are already known.
                case 21:
                    dismissLoading();
                    fillHeader();
                    if (isEnd == 1 || isEnd == 2) {
                        joinButton.setVisibility(View.GONE);
                    } else if (isEnd == 0) {
                        joinButton.setVisibility(View.VISIBLE);
                    }
                    initHotPlaceholder();
                    showHotList();
                    loadFirstPage();

                    break;
                // The contest info request failed: the loading dialog closes, and the header and
                // list stay unfilled.
                case 22:
                    dismissLoading();
                    ToastUtil.showMessage(getString(R.string.vsc_contest_item_fail));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Endpoint path chosen in doInBackground on a worker thread, put into the request body and
     * used as the post target in the same call.
     */
    private String actionId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The content layout is inflated now so that initViews can find views in it. The loading
        // layout set next is replaced by it in initViews during this same onCreate.
        rootView = inflater.inflate(R.layout.activity_vs_contest_video_list, null);
        setContentView(R.layout.vsc_loading);
        activity = this;

        // Back closes the loading dialog, but a touch outside it does not.
        loadingDialog = LoadingDialog.create(activity);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            contestId = bundle.getInt("contest_id", 0);
            fromType = bundle.getInt("contest_detail_from_type", 0);
        }

        // These reads take the same keys from the same extras as the bundle reads above, and they
        // give the final values; a missing int becomes 0 and a missing string null.
        fromType = getIntent().getIntExtra("contest_detail_from_type", 0);
        contestId = getIntent().getIntExtra("contest_id", 0);
        contestDescription = getIntent().getStringExtra("contest_description");
        contestTitle = getIntent().getStringExtra("contest_title");
        contestCover = getIntent().getStringExtra("contest_cover");
        offTime = getIntent().getStringExtra("off_time");
        isEnd = getIntent().getIntExtra("is_end", 0);
        // Order matters: initViews makes rootView the content view that initHeaderViews searches,
        // and bindClicks needs views from both.
        initViews();
        initHeaderViews();
        bindClicks();
        initDefaults();

        // With a nonzero fromType, the server is asked for contest details when the cached contest
        // list is null or empty or AppConfig.ffmpegLoaded is true. Otherwise the cached entry with
        // this id fills the fields. Each server path returns early, and message 21 finishes the
        // setup.
        if (fromType != 0) {
            if (VideoEditorApplication.getInstance()
                    .getContestList() == null
                    || VideoEditorApplication.getInstance()
                    .getContestList().size() == 0 || AppConfig.ffmpegLoaded) {
                // Offline, setup stops here: the loading dialog was never shown, so dismissLoading
                // does nothing, and no header text or list adapter is set.
                if (NetworkUtil.isConnected(activity)) {
                    loadingDialog.show();
                    loadContestInfo();
                } else {
                    dismissLoading();
                }
                return;
            } else {
                boolean isFinded = false;
                // The loop does not stop at a match, so if several cached entries share contestId,
                // the last one wins.
                for (int i = 0; i < VideoEditorApplication.getInstance().getContestList().size(); i++) {
                    if (contestId == VideoEditorApplication.getInstance().getContestList().get(i).getId()) {
                        contestDescription = VideoEditorApplication.getInstance().getContestList().get(i).getCategory_detail();
                        contestTitle = VideoEditorApplication.getInstance().getContestList().get(i).getCategory_name();
                        contestCover = VideoEditorApplication.getInstance().getContestList().get(i).getCover();
                        offTime = VideoEditorApplication.getInstance().getContestList().get(i).getOff_time();
                        isEnd = VideoEditorApplication.getInstance().getContestList().get(i).getIs_end();
                        isFinded = true;
                    }
                }
                // The id is not in the cache, so this falls back to the server request, as above.
                if (!isFinded) {
                    if (NetworkUtil.isConnected(activity)) {
                        loadingDialog.show();
                        loadContestInfo();
                    } else {
                        dismissLoading();
                    }
                    return;
                }
            }
        }

        // The details are known at this point, so the header is filled and the hot tab starts with
        // a 101 placeholder row while its first page loads.
        if (isEnd == 1 || isEnd == 2) {
            joinButton.setVisibility(View.GONE);
        } else if (isEnd == 0) {
            joinButton.setVisibility(View.VISIBLE);
        }

        fillHeader();
        initHotPlaceholder();
        showHotList();
        loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer is created on the first resume and restarted on each resume, so onStop reports
        // the time since the latest resume.
        if (usageTimer == null) usageTimer = new UsageTimer();
        usageTimer.setStartTime(System.currentTimeMillis());
        // The upload tip opens once: the flag is cleared before the tip starts, so later resumes
        // skip it until the flag is set to true again.
        if (VideoEditorApplication.uploadStatus == 0 && VideoEditorApplication.showUploadTip) {
            VideoEditorApplication.showUploadTip = false;
            Intent intent = new Intent();
            intent.setClass(activity, VSContestVideoUploadTipDialogActivity.class);
            intent.putExtra("contestName", VideoEditorApplication.selectedContestName);
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        // Reports the time since the latest onResume under two event ids.
        usageTimer.setEndTime(System.currentTimeMillis());
        MobclickAgent.onEvent(activity, "VS_CONTEST_VIDEO_LIST", usageTimer.getDuration());
        MobclickAgent.onEvent(activity, "VS_CONTEST_ALL", usageTimer.getDuration());
        super.onStop();
    }

    private void initDefaults() {
    }

    /**
     * Same guard as in the three dismiss runnables: the dialog is dismissed only while it is
     * showing and while the activity is neither finishing nor destroyed.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Reads back the account name stored under the key that saveAccountAndUpload writes.
     */
    private void readGoogleAccount() {
        googleAccountName = VsCommunityKeySharedPreferences.get(this,
                "xvideoshoweditor_googleaccountname");
    }

    /**
     * Asks the server for this contest's details. The callback only stores fields and posts 21 on
     * retCode 1 or 22 otherwise, so all view work happens in the handler.
     */
    private void loadContestInfo() {
        ContestDetailParam contestDetailParam = new ContestDetailParam();
        String VsApiActionId = "/contest/getCategoryInfo.htm";
        contestDetailParam.setActionId(VsApiActionId);
        contestDetailParam.setParam_type(1);
        contestDetailParam.setLang(VideoEditorApplication.languageCode);
        contestDetailParam.setVersionName(VideoEditorApplication.versionName);
        contestDetailParam.setCategoryId(contestId);
        VSCommunityRequest vsCommunityRequest = VSCommunityRequest.getInstance();
        vsCommunityRequest.putParam(contestDetailParam, activity, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String action, int retCode, String responseBodyStr) {
                // Only answers for this action path are handled; answers for any other action are
                // ignored.
                if (action.equals("/contest/getCategoryInfo.htm")) {
                    if (retCode == 1) {
                        Gson gson = new Gson();
                        contestItem = gson.fromJson(responseBodyStr, HotVideoDataparam.ContestItem.class);
                        contestDescription = contestItem.getCategory_detail();
                        contestTitle = contestItem.getCategory_name();
                        contestCover = contestItem.getCover();
                        offTime = contestItem.getOff_time();
                        isEnd = contestItem.getIs_end();
                        handler.sendEmptyMessage(21);
                    } else {
                        handler.sendEmptyMessage(22);
                    }
                }
            }
        });
        vsCommunityRequest.sendRequest(VsApiActionId);
    }

    /**
     * Replaces hotList with one item flagged 101, the marker that the first page is still due; tab
     * switching and onItemClick both check this flag.
     */
    private void initHotPlaceholder() {
        hotList = new ArrayList<VSContestVideoItem>();
        VSContestVideoItem videoPlaceHolder = new VSContestVideoItem();
        videoPlaceHolder.setStatus_flag(101);
        hotList.add(videoPlaceHolder);
    }

    private void initAllPlaceholder() {
        allList = new ArrayList<VSContestVideoItem>();
        VSContestVideoItem videoPlaceHolder = new VSContestVideoItem();
        videoPlaceHolder.setStatus_flag(101);
        allList.add(videoPlaceHolder);
    }

    /**
     * Builds a fresh adapter on hotList. An empty list gets a 102 item added to hotList itself, so
     * the list shows one row and the index lookups in onItemClick still line up; switching back to
     * the tab then reloads.
     */
    private void showHotList() {
        listAdapter = new ContestWinVideoAdapter(this);
        if (hotList.size() == 0) {
            VSContestVideoItem videoPlaceHolder = new VSContestVideoItem();
            videoPlaceHolder.setStatus_flag(102);
            hotList.add(videoPlaceHolder);
        }
        listAdapter.appendItems(hotList, false);
        listView.setAdapter(listAdapter);
    }

    /**
     * Same steps as showHotList, applied to allList.
     */
    private void showAllList() {
        listAdapter = new ContestWinVideoAdapter(this);
        if (allList.size() == 0) {
            VSContestVideoItem videoPlaceHolder = new VSContestVideoItem();
            videoPlaceHolder.setStatus_flag(102);
            allList.add(videoPlaceHolder);
        }
        listAdapter.appendItems(allList, false);
        listView.setAdapter(listAdapter);
    }

    /**
     * The header is added before setAdapter and takes list position 0, which is why onItemClick
     * subtracts one.
     */
    private void initViews() {
        setContentView(rootView);
        backLayout = (RelativeLayout) findViewById(R.id.vtn_back);
        View leftArrowImage = findViewById(R.id.iv_back_arrow);
        leftArrowImage.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (LoadMoreListView) rootView.findViewById(R.id.listview);
        headView = inflater.inflate(R.layout.vsc_contest_video_heads, null);
        listView.addHeaderView(headView);
        listView.setLoadMoreListen(this);
        listView.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_index);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        joinButton = (ImageButton) findViewById(R.id.ib_contest_fab);
        // isEnd here is still the value from the intent; it is applied again once the contest
        // details are final.
        if (isEnd == 1 || isEnd == 2) {
            joinButton.setVisibility(View.GONE);
        } else if (isEnd == 0) {
            joinButton.setVisibility(View.VISIBLE);
        }
    }

    private void initHeaderViews() {
        coverLayout = (FrameLayout) findViewById(R.id.fr_head_image_layout);
        coverImage = (ImageView) findViewById(R.id.tv_contest_cover_image);
        // The cover is sized 16:9 from the screen width; a 1080 pixel wide screen gives 1080 * 9 /
        // 16 = 607 after integer division.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                VideoEditorApplication.screenWidth, VideoEditorApplication.screenWidth * 9 / 16);
        coverImage.setLayoutParams(params);
        contestNameView = (TextView) findViewById(R.id.tv_contest_name);
        contestTimeView = (TextView) findViewById(R.id.tv_contest_time);
        descView = (TextView) findViewById(R.id.tv_contest_description);
        showMoreLayout = (RelativeLayout) findViewById(R.id.show_more);
        spreadIcon = (ImageView) findViewById(R.id.spread);
        shrinkIcon = (ImageView) findViewById(R.id.shrink_up);

        hotVideosText = (TextView) findViewById(R.id.bt_hot_videos);
        hotVideosText.setTextColor(0xFFDD6D6F);
        allVideosText = (TextView) findViewById(R.id.bt_all_videos);
        allVideosLine  = findViewById(R.id.bt_all_videos_line);
        hotVideosLine = findViewById(R.id.bt_hot_videos_line);
        hotVideosLayout = (LinearLayout)findViewById(R.id.bt_hot_videos_layout);
        allVideosLayout = (LinearLayout)findViewById(R.id.bt_all_videos_layout);

        // The screen opens on the hot tab, matching currentTab's starting value of 1001.
        updateTabs(true);
        webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);
    }

    /**
     * Fills the header from the contest fields, so it must run after those fields are final.
     */
    private void fillHeader() {
        titleView.setText(contestTitle);

        // The description area starts at 30% of the screen height, which is the collapsed mode 1;
        // a 1920 pixel tall screen gives 576.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.3));
        webviewLayout.setLayoutParams(linearParams);
        descWebView = (VsCommunityWebView) findViewById(R.id.description_webview);
        // Online, the page is always fetched fresh; offline, only a cached copy can show.
        if (NetworkUtil.isConnected(activity)) {
            descWebView.getSettings()
                    .setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            descWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        webSettings = descWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // contestDescription is loaded as a URL, not shown as text; a null or empty value leaves
        // the web view blank.
        if (contestDescription != null && !contestDescription.equals("")) {
            descWebView.loadUrl(contestDescription);
        }
    }

    private void bindClicks() {
        backLayout.setOnClickListener(this);
        showMoreLayout.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        hotVideosLayout.setOnClickListener(this);
        allVideosLayout.setOnClickListener(this);
    }

    /**
     * The selected tab gets its underline and the accent text color, and the other tab loses both.
     */
    private void updateTabs(boolean currSelectedHotVideos){
        if (currSelectedHotVideos) {
            allVideosLine.setVisibility(View.GONE);
            hotVideosLine.setVisibility(View.VISIBLE);
            hotVideosText.setTextColor(0xFFDD6D6F);
            allVideosText.setTextColor(0xFF666666);
        } else {
            allVideosLine.setVisibility(View.VISIBLE);
            hotVideosLine.setVisibility(View.GONE);
            hotVideosText.setTextColor(0xFF666666);
            allVideosText.setTextColor(0xFFDD6D6F);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Used for login state 1: confirming logs the user out and opens the login screen. The cancel
     * button is recolored after the dialog is built.
     */
    public void showGoogleLoginDialog() {
        Dialog googleDialog = DialogHelper.showTipsDialogWithKeyListener(this,
                getString(R.string.editor_text_dialog_title),
                getString(R.string.vsc_login_choose_google),
                true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginStateUtil.logout();
                        final Intent intent = new Intent(
                                activity, VsCommunityLoginActivity.class);
                        activity.startActivity(intent);
                    }
                }, null, null, true);

        Button btnCancel = (Button) googleDialog
                .findViewById(R.id.bt_dialog_cancel);
        btnCancel.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_contest_fab:
                // Without the YouTube app, the join flow stops at a dialog offering the app's
                // store page, which opens only if some app can handle the link.
                if (!YouTubeIntents.isYouTubeInstalled(activity)) {
                    DialogHelper.showTipsDialog(activity,
                            getString(R.string.editor_text_dialog_title),
                            getString(R.string.share_info6), true,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent i = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(VideoEditorApplication.googlePlayUrlPrefix
                                                    + "apps/details?id=com.google.android.youtube"));
                                    if (i.resolveActivity(getPackageManager()) != null) {
                                        startActivity(i);
                                    }
                                }
                            });
                } else {
                    // The chosen contest is recorded in application-wide fields; the upload tip in
                    // onResume reads selectedContestName.
                    VideoEditorApplication.selectedContestId = contestId;
                    VideoEditorApplication.selectedContestName = contestTitle;
                    MobclickAgent.onEvent(activity, "VSC_CLICK_JOIN_CONTEST_IN_CONTEST");
                    // Login state 0 opens the login screen and state 1 shows the sign-in dialog;
                    // any other state goes on to the upload checks.
                    if (LoginStateUtil.getLoginState() == 0) {
                        final Intent intent = new Intent(activity,
                                VsCommunityLoginActivity.class);
                        activity.startActivity(intent);
                    } else if (LoginStateUtil.getLoginState() == 1) {
                        showGoogleLoginDialog();
                    } else {
                        // uploadStatus 0 blocks a second upload with a toast; it is the same value
                        // that makes onResume show the upload tip.
                        if (VideoEditorApplication.uploadStatus == 0) {
                            ToastUtil.showMessage(getString(R.string.vsc_contest_video_uploading_tip));
                        } else if (!PermissionUtil.hasPermission(this, Manifest.permission.GET_ACCOUNTS)) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
                        } else if (isAccountReady()) {
                            if (0 == 0) {
                                onAuthFailed();
                            } else {
                                showYoutubePermissionHint();
                            }
                        }
                    }
                }
                break;
            // descMode belongs to this screen instance and starts collapsed on each new screen. Mode
            // 1 is collapsed (3 lines, web view at 30% height) and mode 2 is expanded (wrap
            // content).
            case R.id.show_more:
                if (descMode == 2) {
                    descView.setMaxLines(3);
                    descView.requestLayout();
                    shrinkIcon.setVisibility(View.GONE);
                    spreadIcon.setVisibility(View.VISIBLE);
                    descMode = 1;
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.3));
                    webviewLayout.setLayoutParams(linearParams);
                } else if (descMode == 1) {
                    descView.setMaxLines(Integer.MAX_VALUE);
                    descView.requestLayout();
                    shrinkIcon.setVisibility(View.VISIBLE);
                    spreadIcon.setVisibility(View.GONE);
                    descMode = 2;
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    webviewLayout.setLayoutParams(linearParams);
                }
                break;
            case R.id.bt_hot_videos_layout:
                // A tab change reloads according to the first item's flag: 101 keeps the
                // placeholder and sends a request; 102 (an empty result) rebuilds the 101
                // placeholder and requests again; real videos are shown again without a request.
                // Tapping the current tab only restyles it.
                updateTabs(true);
                if (currentTab != 1001) {
                    currentTab = 1001;
                    if (hotList != null && hotList.size() > 0) {
                        VSContestVideoItem contestWinVideoItem = hotList.get(0);
                        if (contestWinVideoItem.getStatus_flag() == 101) {//placeholder,init+request
                            showHotList();
                            loadFirstPage();
                        } else if (contestWinVideoItem.getStatus_flag() == 102) {//placeholder
                            initHotPlaceholder();
                            showHotList();
                            loadFirstPage();
                        } else {
                            showHotList();
                        }
                    } else {
                        initHotPlaceholder();
                        showHotList();
                        loadFirstPage();
                    }
                }

                break;
            case R.id.bt_all_videos_layout:
                updateTabs(false);
                if (currentTab != 1002) {
                    currentTab = 1002;
                    // Same rules as the hot tab; a null allList, as on the first visit, also
                    // starts a request.
                    if (allList != null && allList.size() > 0) {
                        VSContestVideoItem contestWinVideoItem = allList.get(0);
                        if (contestWinVideoItem.getStatus_flag() == 101) {//placeholder,init+request
                            showAllList();
                            loadFirstPage();
                        } else if (contestWinVideoItem.getStatus_flag() == 102) {//placeholder,no_video
                            initAllPlaceholder();
                            showAllList();
                            loadFirstPage();
                        } else {
                            showAllList();
                        }
                    } else {
                        initAllPlaceholder();
                        showAllList();
                        loadFirstPage();
                    }
                }
                break;
            case R.id.vtn_back:
                VideoEditorApplication.finishActivity(this);
                break;
            default:
                break;
        }
    }

    /** Whether the device has a Google account to upload with. */
    private boolean isAccountReady() {
        return AccountManager.get(this).getAccountsByType("com.google").length > 0;
    }

    public void postToUiThread(final int number) {
        runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    private void onResolved() {
    }

    /** Asks for the Google account to upload with; its answer arrives as request 6. */
    private void onAuthFailed() {
        startActivityForResult(new Intent(this, SignInStandInActivity.class), 6);
    }

    /**
     * Package-private so that DismissAndUploadRunnable can call it. It offers three choices:
     * record or edit a new video for this contest, pick one through VSVideoSelectActivity, or pick
     * a gallery video whose result arrives in onActivityResult as request 1002.
     */
    final void showUploadChoice() {
        View.OnClickListener recordVideoListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, EditorChooseActivityNew.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("contest_id", contestId);
                intent.putExtra("editortype", "editor_video");
                startActivity(intent);
            }
        };

        View.OnClickListener selectVideoListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, VSVideoSelectActivity.class);
                startActivity(intent);

            }

        };

        View.OnClickListener uploadGalleryListener = new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, 1002);
            }
        };

        DialogHelper.showThreeButtonOptionDialog(activity,
                activity.getResources().getString(R.string.upload), null,
                new String[]{activity.getResources().getString(R.string.upload_dialog_choice_first),
                        activity.getResources().getString(R.string.upload_dialog_choice_second),
                        activity.getResources().getString(R.string.upload_dialog_choice_third)},
                0, recordVideoListener, selectVideoListener, uploadGalleryListener);
    }

    private void showYoutubePermissionHint() {
        ToastUtil.showMessage(getString(R.string.vsc_check_upload_video_to_youtube_permission));

        final Dialog progressDialog = DialogHelper.showProgressDialog(activity);

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * Resets only the current tab's cursor, page and loadMore flag, so the result comes back as
     * message 10 or 12. Offline, a toast is shown and any placeholder row stays.
     */
    private void loadFirstPage() {
        if (NetworkUtil.isConnected(this)) {
            if (currentTab == 1001) {
                hotStartId = 0;
                hotPage = 1;
                hotLoadMore = 0;
                loadPage(0);
            } else {
                allStartId = 0;
                allPage = 1;
                allLoadMore = 0;
                loadPage(0);
            }
        } else {
            ToastUtil.showToast(R.string.network_bad, -1, 0);
        }
    }

    /**
     * The task reads the current tab's loadMore flag when its result arrives, so callers set that
     * flag before calling. Offline, nothing is sent.
     */
    private void loadPage(int loadMore) {
        if (NetworkUtil.isConnected(this)) {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new LoadVideosTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, and placeholder rows are not opened.
        if (position > 0) {
            if (currentTab == 1001) {
                VSContestVideoItem contestWinVideoItem = hotList.get(position - 1);
                if (contestWinVideoItem.getStatus_flag() != 101 && contestWinVideoItem.getStatus_flag() != 102) {
                    Intent intent = new Intent(activity, VSVideoDetailActivity.class);
                    intent.putExtra("vscontestVideoItem", contestWinVideoItem);
                    intent.putExtra("contest_title", contestTitle);
                    activity.startActivity(intent);
                }
            } else {
                VSContestVideoItem contestWinVideoItem = allList.get(position - 1);
                if (contestWinVideoItem.getStatus_flag() != 101 && contestWinVideoItem.getStatus_flag() != 102) {
                    Intent intent = new Intent(activity, VSVideoDetailActivity.class);
                    intent.putExtra("vscontestVideoItem", contestWinVideoItem);
                    intent.putExtra("contest_title", contestTitle);
                    activity.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh resets the current tab's cursor and reloads page one; loadPage cancels
        // any pending load-more task first.
        if (NetworkUtil.isConnected(this)) {
            if (currentTab == 1001) {
                hotPage = 1;
                hotStartId = 0;
                hotLoadMore = 0;
                loadPage(0);
            } else {
                allPage = 1;
                allStartId = 0;
                allLoadMore = 0;
                loadPage(0);
            }
        } else {
            if (refreshLayout.isShown()) {
                refreshLayout.setRefreshing(false);
            }
            ToastUtil.showToast(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore() {
        // While a refresh is pending, its cursor is reset to 0, so a load-more now would fetch
        // page 1 again and append it.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED
                && (currentTab == 1001 ? hotLoadMore : allLoadMore) == 0) {
            listView.finishLoadMore();
            return;
        }
        if (NetworkUtil.isConnected(this)) {
            if (currentTab == 1001) {
                // A list of three or fewer rows, including one holding only a placeholder, never
                // pages.
                if (hotList == null || hotList.size() <= 3) {
                    listView.finishLoadMore();
                } else {
                    // An empty last page means the end was reached, so paging stops; null means no
                    // load-more has answered yet.
                    if (hotNextList == null
                            || hotNextList.size() != 0) {
                        // A negative cursor from the server also ends paging.
                        if (hotStartId < 0) {
                            return;
                        }
                        // The page counter and loadMore flag are set before loadPage so that the
                        // task's result is treated as an append (message 11).
                        listView.startLoadMore();
                        hotPage = hotPage + 1;
                        hotLoadMore = 1;
                        loadPage(1);
                    }
                }
            } else {
                if (allList == null || allList.size() <= 3) {
                    listView.finishLoadMore();
                } else {
                    if (allNextList == null
                            || allNextList.size() != 0) {
                        if (allStartId < 0) {
                            return;
                        }
                        listView.startLoadMore();
                        allPage = allPage + 1;
                        allLoadMore = 1;
                        loadPage(1);
                    }
                }
            }
        } else {
            ToastUtil.showToast(R.string.network_bad, -1, 0);
            listView.finishLoadMore();
        }
    }

    @Override
    public void onBackPressed() {
        VideoEditorApplication.finishActivity(this);
        super.onBackPressed();
    }

    /**
     * Stores the chosen account in two preference stores under different keys, then opens the
     * upload choice.
     */
    private void saveAccountAndUpload() {
        VsCommunityKeySharedPreferences.put(this,
                "xvideoshoweditor_googleaccountname", googleAccountName);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("accountName", googleAccountName).commit();

        showUploadChoice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("111111", "onActivityResult  " +
                "requestCode=" + requestCode + "  resultCode=" + resultCode + " data=" + data);
        switch (requestCode) {

            case 8:
                if (resultCode != Activity.RESULT_OK) {
                    isAccountReady();
                } else {
                    onResolved();
                }
                break;
            case 7:
                // A failed result for request 7 opens the account picker again.
                if (resultCode != Activity.RESULT_OK) {
                    onAuthFailed();
                }
                break;
            case 6:
                // -1 is Activity.RESULT_OK; only a result that carries an account name goes on to
                // the upload choice.
                if (resultCode == -1 && data != null && data.getExtras() != null) {
                    String accountName = data.getExtras().getString(
                            AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        googleAccountName = accountName;
                        saveAccountAndUpload();
                    }
                }
                break;
            // Gallery pick from showUploadChoice; this request code is unrelated to tab id 1002.
            case 1002:
                // The picked content URI is turned into a file path, and the upload starts only
                // when the path contains a separator and names an existing regular file.
                if (data != null && data.getData() != null) {
                    String path = FileUtil.getPathFromUri(activity, data.getData());
                    if (!TextUtils.isEmpty(path) && path.indexOf(File.separator) >= 0 && path != null) {
                        File file = new File(path);
                        if (file != null && file.exists() && file.isFile()) {
                            VSCommunityUtils.upLoadVideoAndStartYoutubeService(activity, path, file, 1);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches one page for the tab that was current when the task was created. doInBackground only
     * builds the JSON body and posts it; handleResult runs on the main thread and stores the
     * cursor and body before posting a handler code.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, String> {
        /**
         * Initialised on the main thread when the task is constructed, so a tab switch afterwards
         * does not change which list this result updates.
         */
        private final int tab = currentTab;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            // If building the JSON fails, the body stays empty and the request is still posted.
            String strResponse = "";
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("versionName", VideoEditorApplication.versionName);
                requestJson.put("versionCode", VideoEditorApplication.versionCode);
                requestJson.put("lang", VideoEditorApplication.languageCode);
                requestJson.put("categoryId", contestId);
                // The tab is captured when the task is created; it picks both the
                // endpoint and which startId is sent.
                if (tab == 1001) {
                    requestJson.put("startId", hotStartId);
                    actionId = "/video/getCategoryVideoHotList.htm";
                } else {
                    requestJson.put("startId", allStartId);
                    actionId = "/video/getCategoryVideoRecentList.htm";
                }
                // The same actionId is written into the body and used as the post target below.
                requestJson.put("actionId", actionId);
                requestJson.put("pkgName", "com.obsavel.videoeditor");
                requestJson.put("osType", "1");
                requestJson.put("requestId",
                        VSCommunityUtils.getRequestID(activity));
                strResponse = requestJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null return counts as a failure and becomes message 2 in handleResult.
            return ApiClient.post(actionId, strResponse);
        }

        @Override
        protected void onCancelled(String result) {
            onTaskCancelled(result);
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(final String result) {
            // Runs on the main thread, so the field writes in handleResult happen on the same
            // thread as the handler that reads them.
            handleResult(result);
        }

        protected void onTaskCancelled(final String result) {
        }

        /**
         * The cursor is stored before retCode is checked, so a failed response still moves
         * nextStartId. A missing or non-integer field throws JSONException, which is caught here
         * and reported as failure 2.
         */
        protected void handleResult(final String result) {
            if (result != null) {
                try {
                    responseBody = result;
                    JSONObject jObject = new JSONObject(result);
                    if (tab == 1001) {
                        hotStartId = jObject.getInt("nextStartId");
                    } else {
                        allStartId = jObject.getInt("nextStartId");
                    }
                    // Example: a load-more on the all tab sets allLoadMore to 1, so retCode 1
                    // posts 13 and the page is appended; on the hot tab with hotLoadMore 0, it
                    // posts 10 and the list is replaced. The flag is read at this point, not when
                    // the task started.
                    if (jObject.getInt("retCode") == 1) {
                        if (tab == 1001) {
                            if (hotLoadMore == 0) {
                                handler.sendEmptyMessage(10);
                            } else {
                                handler.sendEmptyMessage(11);
                            }
                        } else {
                            if (allLoadMore == 0) {
                                handler.sendEmptyMessage(12);
                            } else {
                                handler.sendEmptyMessage(13);
                            }
                        }
                    } else {
                        LogUtil.log("VSContestVideoListActivity", "获取失败,没有更新......");
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            } else {
                LogUtil.log("VSContestVideoListActivity", "获取失败,没有更新......");
                handler.sendEmptyMessage(2);
            }
        }
    }

}
