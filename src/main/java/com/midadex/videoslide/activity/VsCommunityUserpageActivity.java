/*
 * Shows a community user's profile page, either the signed-in user's own or another user's, with
 * that user's shared videos in a paged list. Startup runs in two stages: onCreate shows a loading
 * dialog and requests the profile; the API callback stores it and posts message 1000, and the
 * handler then builds the list, header and adapter and fetches the first video page. Video pages
 * come from LoadVideoListTask, and its result reaches the handler as message 10 (refresh), 11
 * (next page) or 2 (failure). The fields nextStartId, loadMode, pageIndex and moreVideos hold the
 * paging state that refresh, load-more, the task and the handler share.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.ContestVideoAdapter;
import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.event.Event;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.event.EventListener;
import com.midadex.videoslide.gsonentity.VSContestVideoItem;
import com.midadex.videoslide.gsonentity.VSContestVideoListResult;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.tool.UsageTimer;
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.view.LoadMoreListView;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.midadex.videoslide.view.VsCommunityCircleImageView;
import com.obsavel.VsCommunity.entity.UserPageRequestParam;
import com.obsavel.VsCommunity.entity.UserpageResonseParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VsCommunityUserpageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.LoadMoreListener, VSApiInterFace {

    // 不直接打开 YouTube 客户端，统一用浏览器打开
    private static final boolean OPEN_YOUTUBE_APP = false;

    private RelativeLayout backLayout, titleLayout, youtubeAccountLayout;
    private ImageView backArrow;
    private LayoutInflater inflater;
    private View rootView, headerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private Activity activity;
    /**
     * nextStartId is the server's paging cursor: it is 0 on refresh and is replaced by each
     * response's nextStartId, which the next request sends as startId. loadMode is 0 for refresh
     * and 1 for load-more, and it decides which handler message a finished task sends.
     */
    private int pageSize = 5, nextStartId = 0, pageIndex = 1, loadMode;
    /**
     * videos backs the adapter and may hold placeholder rows (status 101 loading, 102 empty).
     * moreVideos holds the last load-more batch and is null after a refresh.
     */
    private ArrayList<VSContestVideoItem> videos, moreVideos;
    private ContestVideoAdapter adapter;
    private LoadVideoListTask loadTask;
    /**
     * responseJson keeps the last raw task result for the handler to parse. channelId comes from
     * the intent, or from the session on the user's own page.
     */
    private String responseJson, channelId;
    private UsageTimer usageTimer;

    private VsCommunityCircleImageView userAvatar;
    private TextView userNameView, nickNameView;
    private VSCommunityRequest request;
    private UserPageRequestParam requestParam;
    private UserpageResonseParam userPageResult;
    /**
     * 0 means the signed-in user's own page; see isOwnPage.
     */
    public int otherUserId = 0;
    private List<UserpageResonseParam.VideoItem> userVideos;
    private com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions;

    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // rootView is only installed as content later, in setupListView, but listView is taken
        // from it at once, so the list exists before the page data arrives.
        rootView = inflater.inflate(R.layout.vsc_userpage_views, null);
        // A missing OtherUserId defaults to 0, which opens the user's own page.
        otherUserId = getIntent().getIntExtra("OtherUserId", 0);
        channelId = getIntent().getStringExtra("channelId");
        setContentView(R.layout.vsc_userpage_views);
        activity = this;
        avatarOptions = ImageOptionsFactory.createOptions(R.drawable.ic_vsc_person, true, true, true);
        bindViews();

        loadingDialog = LoadingDialog.create(this);
        // The dialog can be cancelled with back but not by touching outside; dismissLoading closes
        // it once the profile arrives.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // The profile is requested first; the video list is only built after its callback, through
        // message 1000.
        requestUserPage();

        registerEvents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // channelId is filled from the session only on the user's own page and only when the
        // intent gave none, so another user's page keeps the intent's value.
        if (isOwnPage() && TextUtils.isEmpty(channelId)) {
            channelId = VscUserinfoSession.getGoogle_channel_id();
        }
    }

    /**
     * Runs on every message 1000, so it runs again after event 14. setupListView must come first
     * because it installs rootView, and the views that bindUserInfo looks up are found only after
     * that; the adapter must exist before the first fetch.
     */
    private void initAndLoad() {

        setupListView();

        bindUserInfo();

        bindClickListeners();

        // The loading placeholder stays until message 10 replaces videos with the first page.
        addLoadingPlaceholder();
        setupAdapter();

        refreshFirstPage();
    }

    private void addLoadingPlaceholder() {
        videos = new ArrayList<VSContestVideoItem>();

        // 加载中的占位项
        VSContestVideoItem videoItem = new VSContestVideoItem();
        videoItem.setStatus_flag(101);
        videos.add(videoItem);
    }

    private void setupAdapter() {
        adapter = new ContestVideoAdapter(this);
        // An empty list gets an empty-state row, so the list never shows zero items; for example,
        // a first page with no videos gives one row with status 102.
        if (videos.size() == 0) {
            // 没有视频时的占位项
            VSContestVideoItem videoItem = new VSContestVideoItem();
            videoItem.setStatus_flag(102);
            videos.add(videoItem);
        }

        adapter.appendItems(videos, false);

        listView.setAdapter(adapter);
    }

    private void bindViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        backArrow = (ImageView) findViewById(R.id.iv_back_arrow);
        backArrow.setImageResource(R.drawable.bt_back_arrow_red);

        // Taken from rootView rather than the current content, so it points at the same list
        // before and after setupListView swaps the content.
        listView = (LoadMoreListView) rootView.findViewById(R.id.listview);
    }

    private void setupListView() {
        // Installing rootView replaces the layout set in onCreate, so the views are bound again to
        // point into the new hierarchy.
        setContentView(rootView);
        bindViews();

        // This guard keeps a repeated initAndLoad, such as after event 14, from adding the header
        // a second time.
        if (headerView == null) {
            headerView = inflater.inflate(R.layout.vsc_userpage_heards, null);
            listView.addHeaderView(headerView);
        }

        listView.setLoadMoreListen(this);
        listView.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_index);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    private void bindUserInfo() {
        userAvatar = (VsCommunityCircleImageView) findViewById(R.id.iv_userphoto_userpage);
        nickNameView = (TextView) findViewById(R.id.tv_nick_name);
        userNameView = (TextView) findViewById(R.id.tv_username);
        youtubeAccountLayout = (RelativeLayout) findViewById(R.id.rl_youtube_user_account);
        userNameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线

        // The YouTube account row is shown only for login type 3.
        if (VscUserinfoSession.getVSC_LoginType() == 3) {
            youtubeAccountLayout.setVisibility(View.VISIBLE);
        } else {
            youtubeAccountLayout.setVisibility(View.GONE);
        }


        // userPageResult must already be set by the profile callback before this runs.
        nickNameView.setText(userPageResult.getNickName());
        userNameView.setText(userPageResult.getUserFormName());
        if (avatarOptions != null) {
            VideoEditorApplication.getImageLoader().displayImage(userPageResult.getIconName(), userAvatar, avatarOptions);
        }

    }

    private void bindClickListeners() {
        userAvatar.setOnClickListener(this);

        youtubeAccountLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                VideoEditorApplication.finishActivity(this);
                break;
            case R.id.iv_userphoto_userpage:
                // 编辑自己的主页的头像和昵称
                if (isOwnPage()) {
                    Intent intent = new Intent(this, VsCommunityUserPageModifyActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.rl_youtube_user_account:
                // With no channel ID, the YouTube home page opens in the browser; with one, that
                // channel's page opens.
                if (TextUtils.isEmpty(channelId)) {
                    if (OPEN_YOUTUBE_APP) {
                        startActivity(getPackageManager().getLaunchIntentForPackage("com.google.android.youtube"));
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("http://www.youtube.com");
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                } else if (!OPEN_YOUTUBE_APP) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.youtube.com/channel/" + channelId));
                    startActivity(intent);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Example: otherUserId 0 gives true; otherUserId 42 gives true only when the signed-in ID is
     * also 42.
     */
    private boolean isOwnPage() {
        //otherUserId==0，是自己的主页，不是别人的主页
        return otherUserId == 0 ||
                //otherUserId是自己
                otherUserId == VscUserinfoSession.getUserID() && VscUserinfoSession.getUserID() != 0;
    }

    /**
     * Resets paging to the start before loading; when offline it only shows a toast.
     */
    private void refreshFirstPage() {
        if (NetworkUtil.isConnected(this)) {
            nextStartId = 0;
            pageIndex = 1;
            loadMode = 0;
            loadVideos(0);
        } else {
            ToastUtil.show(R.string.network_bad, -1, 0);
        }

    }

    /**
     * 请求视频数据
     *
     * @param type 为0是刷新数据，为1是加载更多
     */
    private void loadVideos(int type) {
        // When offline this does nothing, so each caller handles the no-network case itself.
        if (NetworkUtil.isConnected(this)) {
            if (loadTask != null) {
                loadTask.cancel(true);
                // The cancelled fetch never reaches the handler, so the other mode's indicator ends here.
                if (type == 0) {
                    listView.finishLoadMore();
                } else if (swipeRefreshLayout.isShown()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            // A new task is created each time because an AsyncTask can run only once. The thread
            // pool executor lets it run alongside other tasks.
            loadTask = new LoadVideoListTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view, so list position n maps to videos index n - 1.
        // Placeholder rows (101, 102) do not open a detail screen.
        if (position > 0) {
            VSContestVideoItem videoItem = videos.get(position - 1);
            if (videoItem.getStatus_flag() != 101 && videoItem.getStatus_flag() != 102) {
                Intent intent = new Intent(activity, VSVideoDetailActivity.class);
                intent.putExtra("vscontestVideoItem", videoItem);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Same reset as refreshFirstPage, but when offline it also stops the pull-to-refresh
        // spinner.
        if (NetworkUtil.isConnected(this)) {
            pageIndex = 1;
            nextStartId = 0;
            loadMode = 0;
            loadVideos(0);
        } else {
            if (swipeRefreshLayout.isShown()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            ToastUtil.show(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore() {
        if (NetworkUtil.isConnected(this)) {
            // With pageSize 5, load-more starts only once at least 4 items are listed, so a short
            // first page never pages. An empty last batch in moreVideos stops further paging until
            // the next refresh, which sets it back to null.
            if (videos != null && videos.size() > pageSize - 2) {

                // The second test blocks paging while a refresh task is still running, so a next
                // page cannot be mixed into a list that a refresh is about to replace.
                if ((moreVideos == null || moreVideos.size() != 0)
                        && !(loadMode == 0 && loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
                    listView.startLoadMore();
                    // pageIndex only counts pages here; the request itself pages by nextStartId.
                    pageIndex += 1;
                    loadMode = 1;
                    loadVideos(1);
                }

            } else {

                listView.finishLoadMore();
            }

        } else {
            ToastUtil.show(R.string.network_bad, -1, 0);
            // Stops the load-more indicator even though no request was sent.
            listView.finishLoadMore();
        }
    }

    /**
     * Created along with the activity on its main thread, so every list and adapter update here
     * runs on the UI thread. Messages come from the task and from the profile callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    // Refresh: the first page replaces the whole list, placeholder rows included,
                    // and moreVideos is reset to null so that load-more is allowed again.
                    VSContestVideoListResult responseResult = new Gson().fromJson(responseJson, VSContestVideoListResult.class);
                    videos = new ArrayList();
                    videos = responseResult.getVideolist();
                    pageIndex = 1;
                    moreVideos = null;
                    setupAdapter();

                    if (swipeRefreshLayout.isShown()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;

                case 11:
                    // Next page: the batch is appended to videos and the adapter is refilled from
                    // the full list. An empty batch leaves moreVideos empty, which onLoadMore
                    // treats as the end.
                    VSContestVideoListResult moreResponseResult = new Gson().fromJson(responseJson, VSContestVideoListResult.class);
                    moreVideos = new ArrayList();
                    moreVideos = moreResponseResult.getVideolist();
                    videos.addAll(moreVideos);

                    adapter.clear();
                    adapter.appendItems(videos, true);

                    listView.finishLoadMore();

                    break;
                case 2:
                    // A failure ends both indicators, because either mode may have been running.
                    LogUtil.debug("VsCommunityUserpageActivity", "get_data_failed");

                    if (swipeRefreshLayout.isShown()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    listView.finishLoadMore();
                    ToastUtil.show(R.string.network_bad, -1, 0);
                    break;

                // Profile loaded: the dialog is hidden and the page is built, which also starts
                // the first video fetch.
                case 1000:

                    dismissLoading();

                    initAndLoad();
            }
        }

        ;
    };

    /**
     * Posts one request for the user's shared videos, starting at the current nextStartId.
     * onPostExecute runs on the main thread and turns the result into a handler message.
     */
    private class LoadVideoListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... arg0) {

            String jsonString = "";
            try {
                JSONObject json = new JSONObject();
                json.put("versionName", VideoEditorApplication.versionName);
                json.put("versionCode", VideoEditorApplication.versionCode);
                json.put("lang", VideoEditorApplication.languageCode);
                // The own page (otherUserId 0) asks for the signed-in user's videos.
                json.put("userId", otherUserId == 0 ? VscUserinfoSession.getUserID() : otherUserId);
                json.put("startId", nextStartId);
                json.put("actionId", "/video/getUserShareVideoList.htm");
                json.put("pkgName", "com.obsavel.videoeditor");
                json.put("osType", "1");
                json.put("requestId", VSCommunityUtils.getRequestID(activity));
                jsonString = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = "/video/getUserShareVideoList.htm";
            String result = ApiClient.post(url, jsonString);
            return result;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onCancelled(String result) {

        }

        @Override
        protected void onPostExecute(String result) {

            // A null result counts as a failure and sends message 2.
            if (result != null) {

                try {
                    responseJson = result;
                    JSONObject resultObj = new JSONObject(result);
                    // nextStartId is read before retCode is checked; if the field is missing, a
                    // JSONException is thrown and message 2 follows.
                    nextStartId = resultObj.getInt("nextStartId");
                    if (resultObj.getInt("retCode") == 1) {
                        // loadMode is read when the task finishes, not when it started.
                        if (loadMode == 0) {
                            handler.sendEmptyMessage(10);
                        } else {
                            handler.sendEmptyMessage(11);
                        }
                    } else {
                        LogUtil.debug("VsCommunityUserpageActivity", "获取失败,没有更新......");
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }

            } else {
                LogUtil.debug("VsCommunityUserpageActivity", "获取失败,没有更新......");
                handler.sendEmptyMessage(2);
            }
        }
    }


    /**
     * 请求个人主页数据
     */
    private void requestUserPage() {
        // The visited user is the page owner (the signed-in user when otherUserId is 0) and the
        // visitor is the signed-in user. The answer arrives in VideoShowActionApiCallBake, because
        // this activity is passed as the listener.
        requestParam = new UserPageRequestParam();
        requestParam.setVisitedUserId(otherUserId == 0 ? VscUserinfoSession.getUserID() : otherUserId);// 显示的id是被访问用户的id
        requestParam.setVisitUserId(VscUserinfoSession.getUserID());// 访问者的id
        requestParam.setActionId("/user/visitUserPage.htm");
        requestParam.setStartVideoId(Integer.MAX_VALUE);
        requestParam.setParam_type(1);
        request = VSCommunityRequest.getInstance();
        request.putParam(requestParam, this, this);
        request.sendRequest("/user/visitUserPage.htm");
    }

    @Override
    public void VideoShowActionApiCallBake(String actionID, int errorCode, String jsonStr) {
        // Only the profile action is handled. The parsed page is cached in the session for the own
        // page, and message 1000 moves the UI work to the handler.
        if (actionID.equals("/user/visitUserPage.htm")) {

            userPageResult = UserpageResonseParam.getUserPage(jsonStr, otherUserId == VscUserinfoSession.getUserID() || otherUserId == 0);
            if (isOwnPage()) {
                // 缓存自己的用户信息
                VscUserinfoSession.setUserInfo(userPageResult);
            }

            userVideos = userPageResult.getUserVideos();

            handler.sendEmptyMessage(1000);


        }

    }

    private void dismissLoading() {

        // Dismisses only while the dialog is showing and the activity is neither finishing nor
        // destroyed.
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {

            loadingDialog.dismiss();
        }
    }

    /**
     * Reacts to profile changes made elsewhere: type 15 reloads the avatar, 14 reloads the whole
     * page and 16 updates the nickname.
     */
    public class UserInfoChangeListener implements EventListener {

        @Override
        public void onEvent(Event event) {

            if (event.getType() == 15) {

                // A linked account ID takes priority, and the avatar comes from its public picture
                // URL; otherwise it comes from the icon name stored in preferences.
                if (VscUserinfoSession.getFacebook_user_id() != null && !VscUserinfoSession.getFacebook_user_id().equals("")) {
                    // The views may not be bound yet if the event arrives before the profile
                    // loads, so both are null-checked.
                    if (avatarOptions != null && userAvatar != null) {
                        VideoEditorApplication.getImageLoader().displayImage(String.format("https://graph.facebook.com/%s/picture", VscUserinfoSession.getFacebook_user_id()), userAvatar, avatarOptions);
                    }
                } else {
                    if (avatarOptions != null && userAvatar != null) {
                        VideoEditorApplication.getImageLoader().displayImage(VsCommunityKeySharedPreferences.get(VsCommunityUserpageActivity.this, "xvideoshoweditor_userIconName"), userAvatar, avatarOptions);
                    }
                }

            } else if (event.getType() == 14) {
                // Leads to a new message 1000, and so to a full rebuild and refresh of the page.
                requestUserPage();
            } else if (event.getType() == 16) {
                nickNameView.setText(VsCommunityKeySharedPreferences.get(VsCommunityUserpageActivity.this, "xvideoshoweditor_usernickname"));
            }

        }
    }

    private UserInfoChangeListener eventListener = new UserInfoChangeListener();

    private void registerEvents() {

        // Each of these three registrations is removed by unregisterEvents in onDestroy.
        EventBus.getInstance().register(15, eventListener);

        EventBus.getInstance().register(14, eventListener);

        EventBus.getInstance().register(16, eventListener);

    }

    private void unregisterEvents() {

        EventBus.getInstance().unregister(15, eventListener);

        EventBus.getInstance().unregister(14, eventListener);

        EventBus.getInstance().unregister(16, eventListener);

    }


    @Override
    protected void onResume() {
        // The timer is reused across resumes; each resume starts a new timed span that onStop
        // ends.
        if (usageTimer == null) {
            usageTimer = new UsageTimer();
        }
        usageTimer.start(System.currentTimeMillis());
        super.onResume();
    }

    @Override
    protected void onStop() {
        usageTimer.stop(System.currentTimeMillis());
        // The same duration is reported under two analytics event keys.
        com.umeng.analytics.MobclickAgent.onEvent(activity, "VS_COMMUNITY_USER_PAGE", usageTimer.getDuration());
        com.umeng.analytics.MobclickAgent.onEvent(activity, "VS_CONTEST_ALL", usageTimer.getDuration());
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        VideoEditorApplication.finishActivity(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
    }

}
