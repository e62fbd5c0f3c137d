/*
 * Shows a pull-to-refresh, paged list of videos fetched through ApiClient, where each card can
 * play its video inline and be liked, shared, or used to open its uploader's link. loadVideoPage
 * fetches a page and hands it to showVideos, which rebuilds the adapter for page 1 and appends for
 * later pages. Network callbacks are moved onto the fragment's Handler before any list, view or
 * flag changes. The fragment and its inner adapter share listItemViewMap (one inflated view per
 * position) and currentPlayingIndex. Click listeners, scroll handling, lifecycle callbacks and
 * each player's prepare callback read and write this shared state to decide which single card
 * plays.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.BaseFragment;
import com.midadex.videoslide.activity.InsLoginActivity;
import com.midadex.videoslide.activity.RecommendLikeManager;
import com.midadex.videoslide.loader.ThumbnailLoader;
import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.network.callback.LoadCallback;
import com.midadex.videoslide.model.RecommendVideo;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ProgressWheel;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.midadex.videoslide.util.superlistviewandgridview.OnLoadMoreListener;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;
import com.midadex.videoslide.view.TextureVideoView;
import com.midadex.videoslide.view.VsCommunityCircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * The fragment is set up through init, which onAttach calls, not through constructor arguments. It
 * serves as the list's refresh listener and its load-more listener. The first page is requested
 * only after both onCreateView and setUserVisibleHint(true) have run, in either order.
 */
@SuppressLint("ValidFragment")
public class RecommendVideosFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * The activity passed to onAttach; it is used for the network check, resources, the clipboard
     * and starting the login screen.
     */
    private Activity activity;

    private SuperListview listView;

    /**
     * Replaced by a new instance each time page 1 arrives, and stays null until the first
     * successful non-empty load.
     */
    RecommendVideosAdapter adapter;

    private ProgressWheel progressWheel;

    /**
     * Created in init on the thread that runs onAttach; every callback from ApiClient is posted
     * through it before it touches views.
     */
    public Handler handler;

    /**
     * The single backing list: showVideos clears or appends to it, and the adapter holds the same
     * list object, so appends reach the adapter directly.
     */
    List<RecommendVideo> videos;

    /**
     * Selects which feed ApiClient.loadVideos returns and which loaded flag a finished load sets;
     * only the recommend and recent constants are handled by name.
     */
    private String requestType = ConfigServer.REQUEST_TYPE_RECOMMENT;

    /**
     * Set when a page request starts and cleared when it succeeds or fails; while set, further
     * loadVideoPage calls return at once, so a refresh and a load-more never run together.
     */
    private boolean loading;

    /**
     * Page number of the last successful load; onLoadMore asks for the next one.
     */
    private int currentPage;

    private boolean noMoreData;

    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * First visible position already counted for analytics; a browse event fires only when this
     * changes.
     */
    private int lastScrollPosition = -1;

    // 顶部浮动栏
    private LinearLayout floatLayout;

    private TextView marqueeHint;

    /**
     * Tapping it hides floatLayout for the rest of the view's life.
     */
    private ImageView dismissButton;

    // Request states.
    private boolean recommendLoaded;

    /**
     * recommendLoaded and recentLoaded are set when a page of that type loads successfully, and
     * cleared by refreshRequest. loadDataIfReady fetches page 1 only while the flag for the
     * current type is false.
     */
    private boolean recentLoaded;

    // 屏幕参数
    private int screenWidth, screenHeight;

    // 滚动到新位置的计数，前三次位置变化被忽略
    private static int scrollCount = 0;

    // 当前应播放的视频位置
    int playVideoIndex = 1;

    ImageView videoView = findVideoView(R.id.videoView1);

    /**
     * Stores and looks up local like states, keyed by video URL, user id and user name.
     */
    RecommendLikeManager likeManager = null;

    /**
     * Set once a first load has been asked for, and reset by onAttach and onDestroyView.
     * setUserVisibleHint uses it to send the page-entry event and start loading only once per
     * view, and to stop video only after data was requested.
     */
    private boolean dataRequested;

    // View状态
    private boolean viewCreated = false;

    /**
     * Set only by setUserVisibleHint; it is one of the two gates in loadDataIfReady, and
     * onPrepared refuses to play while it is false.
     */
    private boolean visibleToUser = false;

    /**
     * Analytics event names for scrolling to the first five positions; onScroll indexes it with
     * firstVisibleItem only when that is 0 to 4.
     */
    private String[] featuredBrowseKeys = { "FEATURED_BROWSR_VIDEO_POSITION_1",
            "FEATURED_BROWSR_VIDEO_POSITION_2", "FEATURED_BROWSR_VIDEO_POSITION_3",
            "FEATURED_BROWSR_VIDEO_POSITION_4", "FEATURED_BROWSR_VIDEO_POSITION_5", };

    /**
     * Analytics event names for starting playback of the first five items, indexed by the item's
     * stored position.
     */
    private String[] featuredPlayKeys = { "FEATURED_PLAY_VIDEO_POSITION_1",
            "FEATURED_PLAY_VIDEO_POSITION_2", "FEATURED_PLAY_VIDEO_POSITION_3",
            "FEATURED_PLAY_VIDEO_POSITION_4", "FEATURED_PLAY_VIDEO_POSITION_5", };

    /**
     * 设置请求的数据类型
     */
    public void setRequestType(String requestType) {
        // Same effect as updateRequestType. When called before onAttach, it also picks which
        // loaded flag init clears.
        this.requestType = requestType;
    }

    /**
     * 用于修正全局请求标签
     */
    private void refreshRequest(String requestType) {
        // Clearing the loaded flag lets the next loadDataIfReady fetch page 1 of this type again;
        // other type strings clear neither flag.
        if (requestType.equals(ConfigServer.REQUEST_TYPE_RECOMMENT)) {
            recommendLoaded = false;
        } else if (requestType.equals(ConfigServer.REQUEST_TYPE_RECENT)) {
            recentLoaded = false;
        }

        // Refreshes the login token used by the like flow, which sends users to the login screen
        // when the token is null or empty.
        InsLoginActivity.loadToken(activity);
        updateRequestType(requestType);
    }

    private FrameLayout.LayoutParams videoLayoutParams = null;

    /**
     * Resets per-attach state: a new Handler, like manager and empty video list, the loaded flag
     * for the current type, and the image display options. It runs on every attach, so items from
     * an earlier attach are dropped.
     */
    public void init(Activity activity) {
        this.activity = activity;
        handler = new Handler();

        LogUtil.log("cxs", "init RecommendVideosFragment");

        likeManager = new RecommendLikeManager(activity);

        videos = new ArrayList<RecommendVideo>();
        refreshRequest(requestType);
        displayOptions = ImageOptionsFactory.createOptions(R.drawable.empty_photo, true, true, true);
    }

    @Override
    public void onAttach(Activity activity) {
        init(activity);
        // Runs after init, so a reattached fragment starts again with no request made.
        dataRequested = false;
        super.onAttach(activity);
    }

    /**
     * Changes only the field. Loaded pages are not cleared and nothing is fetched here.
     */
    public void updateRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Measures the screen, wires the list, the float bar and the scroll handling, then marks the
     * view created and starts the first load if the fragment is already visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        View view = inflater.inflate(R.layout.fragment_recommendvideos, null);

        // 顶部浮层
        floatLayout = (LinearLayout) view.findViewById(R.id.ln_recommend_float);
        marqueeHint = (TextView) view.findViewById(R.id.tv_marquee_hint);
        dismissButton = (ImageView) view.findViewById(R.id.iv_recommend_dismiss);

        // Video side equals screen width minus the card margin on both sides, kept square; for
        // example 1080 px wide with a 16 px margin gives 1048 × 1048. One LayoutParams object is
        // shared by every item's player and thumbnail.
        int listSize = screenWidth - getResources().getDimensionPixelSize(R.dimen.vsc_card_view_margin) * 2;
        videoLayoutParams = new FrameLayout.LayoutParams(listSize, listSize);
        videoLayoutParams.gravity = Gravity.CENTER;

        listView = (SuperListview) view.findViewById(R.id.recommendvideo_listview);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));
        listView.setupMoreListener(this, 1);

        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel_recommend);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatLayout.setVisibility(View.GONE);
            }
        });

        // Scroll events drive both browse analytics and the choice of which playing video to stop.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Any scroll-state change ends the suppression that a play or pause tap set, even
                // before its 800 ms timer fires.
                ignoreScroll = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // While a play or pause tap is settling, scroll callbacks are skipped entirely, so
                // updatePlayingVideo cannot stop the video just started.
                if (ignoreScroll)
                    return;

                if (lastScrollPosition != firstVisibleItem) {
                    // scrollCount is static, so the three skipped position changes are counted
                    // across all instances of this fragment, and it is never reset here.
                    if (scrollCount < 3) {
                        scrollCount++;
                        return;
                    }
                    // Only positions 0 to 4 have browse event names, which keeps the array index
                    // in range.
                    if (firstVisibleItem <= 4) {
                        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), featuredBrowseKeys[firstVisibleItem]);
                    }

                    LogUtil.log("cxs", "滑动到新ITEM了" + firstVisibleItem);
                    lastScrollPosition = firstVisibleItem;
                }

                // Runs on every non-suppressed scroll callback, not only when the first visible
                // item changes.
                updatePlayingVideo(view, firstVisibleItem, visibleItemCount, totalItemCount);

            }

        });

        // Together with visibleToUser, this decides whether loadDataIfReady may fetch; the flag is
        // not cleared in onDestroyView.
        viewCreated = true;

        loadDataIfReady();

        return view;
    }

    /**
     * Needs both a created view and visibility. It fetches page 1 with the progress wheel only
     * when the current type's feed has not loaded yet, so a return to a loaded tab does not
     * refetch.
     */
    private void loadDataIfReady() {
        if (!viewCreated || !visibleToUser) {
            return;
        }

        if (!recommendLoaded && requestType.equals(ConfigServer.REQUEST_TYPE_RECOMMENT)) {
            dataRequested = true;
            loadVideoPage(1, requestType, true);
        } else if (!recentLoaded && requestType.equals(ConfigServer.REQUEST_TYPE_RECENT)) {
            dataRequested = true;
            loadVideoPage(1, requestType, true);
        }
    }

    /**
     * True between onStop or onPause and the next onStart or play tap; onPrepared stops playback
     * instead of starting it while this is set.
     */
    private boolean paused = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.d("11111","setUserVisibleHint  " + isVisibleToUser);
        // On becoming visible, playback is allowed again and scroll suppression ends. The entry
        // event and load attempt happen only on the first visible call since attach or view
        // destruction.
        if (isVisibleToUser) {
            paused = false;
            visibleToUser = true;
            ignoreScroll = false;
            if (!dataRequested) {
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "INTO_INSPIRATIONPAGE");
                dataRequested = true;
                loadDataIfReady();
            }
        } else {
            visibleToUser = false;
            // On hiding, the playing card is stopped and its item flags are cleared, but only if
            // data was requested; before that no card can be playing.
            if(dataRequested)
            {
                stopPlayingVideo(true);
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Set by play and pause taps, and cleared 800 ms later, on a scroll-state change, or when the
     * fragment becomes visible.
     */
    private boolean ignoreScroll = false;

    // -1 表示没有正在播放的视频，-2 表示正在刷新
    public int currentPlayingIndex = -1;

    /**
     * Stops the card at currentPlayingIndex, found through listItemViewMap, restores its play icon
     * and removes its tap-to-pause listener. When updataItem is true, it also clears the item's
     * loading and playing flags so a rebuilt card shows the idle state. Nothing happens for -1,
     * for -2, or for an index outside the adapter's count.
     */
    private void stopPlayingVideo(Boolean updataItem) {
        LogUtil.log("RecommendVideosFragment", "stopLastestVideo()");
        // The range check uses the current adapter's count, so an index left from before a page-1
        // rebuild is ignored if the new list is shorter.
        if (currentPlayingIndex >= 0 && currentPlayingIndex < adapter.getCount()) {
            View view = listItemViewMap.get(currentPlayingIndex);
            if (view != null) {
                RecommendVideosAdapter.ViewHolder tag = (RecommendVideosAdapter.ViewHolder) view.getTag();
                if (tag != null) {
                    tag.videoPlayer.stop();
                    tag.loadingWheel.setVisibility(View.GONE);
                    // The thumbnail comes back only when the player reports it is not prepared.
                    if(!tag.videoPlayer.isPrepared())
                    {
                        tag.thumbImage.setVisibility(View.VISIBLE);
                    }
                    tag.playIcon.setVisibility(View.VISIBLE);
                    tag.videoPlayer.setOnClickListener(null);
                    // The index is copied before it is reset to -1 because the item flags are
                    // cleared afterwards using the old position.
                    int stoppedIndex = currentPlayingIndex;
                    currentPlayingIndex = -1;
                    LogUtil.d("1111","stopLastestVideo 停止播放的视频");
                    if (updataItem) {
                        try {
                            RecommendVideo recommendVideo = (RecommendVideo) adapter
                                    .getItem(stoppedIndex);
                            recommendVideo.setLoading(false);
                            recommendVideo.setPlaying(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * One view per adapter position, filled by getView and read by scroll handling, the click
     * listeners and the lifecycle methods. It is cleared when a refresh succeeds and in
     * onDestroyView.
     */
    private Map<Integer, View> listItemViewMap = new HashMap<Integer, View>();

    /**
     * Works out which card should be current and stops the old one when they differ. It does not
     * start playback itself; it leaves playback to taps.
     */
    public void updatePlayingVideo(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        LogUtil.log("videoHanler", "firstVisibleItem=" + firstVisibleItem + " | visibleItemCount="
                + visibleItemCount + " | totalItemCount=" + totalItemCount + " | listItemViewMap.size()="
                + (listItemViewMap != null ? listItemViewMap.size() : 0));
        // Nothing is done while a refresh is running (-2), when nothing is visible or cached, or
        // when DeviceUtil.checkNetwork returns false.
        if (currentPlayingIndex == -2 || visibleItemCount <= 0 || listItemViewMap == null
                || listItemViewMap.size() <= 0
                || !DeviceUtil.checkNetwork(activity, true, R.string.network_connect_error, null)) {
            return;
        }
        // With one visible row, that row is chosen. With two rows starting at 0, position 1 is
        // chosen. With three or more, the second visible row is chosen. All of these are reduced
        // by one below.
        if (visibleItemCount == 1) {
            playVideoIndex = firstVisibleItem;
        } else if (visibleItemCount == 2) {
            if (firstVisibleItem == 0) {
                playVideoIndex = 1;
            } else {
                View listItemView = listItemViewMap.get(firstVisibleItem);
                if (listItemView != null) {
                    RecommendVideosAdapter.ViewHolder tag = (RecommendVideosAdapter.ViewHolder) listItemView.getTag();
                    if (tag != null) {
                        int[] locates = new int[2];
                        tag.videoFrame.getLocationOnScreen(locates);
                        int positionY = locates[1];
                        LogUtil.log("videoHanler", "positionY=" + positionY);
                        // A location of (0,0) on both axes is taken to mean the frame is not yet
                        // laid out, so the first visible item is kept.
                        if (locates[1] == 0 && locates[0] == 0) {
                            playVideoIndex = firstVisibleItem;
                        } else {
                            // Threshold is screen height / 1.6. For example, on a 1920 px screen
                            // it is 1200, so a frame at y = 900 selects firstVisibleItem + 1 and
                            // one at y = 1300 keeps firstVisibleItem.
                            if (positionY < VideoEditorApplication.screenHeight / 1.6f) {
                                // 第一项位置靠上时取下一项
                                playVideoIndex = firstVisibleItem + 1;
                            } else {
                                playVideoIndex = firstVisibleItem;
                            }
                        }
                    }
                }
            }
        } else {
            // 默认取第二个
            playVideoIndex = firstVisibleItem + 1;
        }
        // Shifts the chosen list position down by one, which is the index compared with
        // currentPlayingIndex. For example, firstVisibleItem 3 with three visible rows gives 4 and
        // then 3.
        playVideoIndex--;
        LogUtil.d("videoHanler", "playVideoIndex=" + playVideoIndex + " | lastPlayVideoIndex="
                + currentPlayingIndex);
        // The old card is stopped here, but currentPlayingIndex itself is left unchanged by this
        // method.
        if (playVideoIndex != currentPlayingIndex) {
            if (currentPlayingIndex >= 0) {
                // 停掉原来的
                View listItemView = listItemViewMap.get(currentPlayingIndex);
                if (listItemView != null) {
                    final RecommendVideosAdapter.ViewHolder tag = (RecommendVideosAdapter.ViewHolder) listItemView.getTag();
                    if (tag != null) {
                        tag.videoPlayer.stop();
                        tag.loadingWheel.setVisibility(View.GONE);
                        if(!tag.videoPlayer.isPrepared())
                        {
                            tag.thumbImage.setVisibility(View.VISIBLE);
                        }
                        tag.playIcon.setVisibility(View.VISIBLE);
                        tag.videoPlayer.setOnClickListener(null);
                        
                        RecommendVideo recommendVideo = (RecommendVideo) adapter
                                .getItem(currentPlayingIndex);
                        recommendVideo.setLoading(false);
                        recommendVideo.setPlaying(false);
                    }
                }
            }
        }
        
    }

    /**
     * Together with onStart, this controls paused; it does not stop the player, since onPause has
     * already done that.
     */
    @Override
    public void onStop() {
        paused = true;
        LogUtil.log(null, "暂停");
        super.onStop();
    }

    /**
     * Requests one page. When showProgressWheel is true, page 1 shows the full-screen wheel.
     * Results and errors are handled on the Handler's thread. The call returns at once if another
     * page is still loading.
     */
    @SuppressWarnings("unchecked")
    public void loadVideoPage(final int pageNum, final String requestType,
            final boolean showProgressWheel) {
        // This guard also drops refresh and load-more requests made during a running load; their
        // progress indicators are hidden when the running load finishes.
        if (loading)
            return;
        loading = true;

        // Page 1 replaces the items instead of appending to them, once its response has arrived.
        if (pageNum == 1) {

            if (showProgressWheel) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        progressWheel.setVisibility(View.VISIBLE);
                        progressWheel.setIsShow(true);
                    }

                });
            }
        }

        // The callback may run on another thread, so every view change below is posted to the
        // handler.
        ApiClient.loadVideos(pageNum, requestType, new LoadCallback() {
            @Override
            public void onSuccess(final Object obj) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final List<RecommendVideo> videos = (List<RecommendVideo>) obj;
                        // A finished refresh drops every cached item view, so getView inflates new
                        // views for the new data instead of returning views bound to old items.
                        // Any load that finishes while -2 is set ends the refresh state.
                        if (currentPlayingIndex == -2) {
                            currentPlayingIndex = -1;
                            listItemViewMap.clear();
                        }

                        showVideos(videos, pageNum);
                        // currentPage advances only on success, so a failed load-more asks for the
                        // same page next time.
                        loading = false;
                        currentPage = pageNum;
                        listView.hideProgress();
                        progressWheel.setVisibility(View.GONE);
                        progressWheel.setIsShow(false);

                        // Marks the feed for this request's type as loaded, even when the page
                        // came back empty.
                        if (requestType.equals(ConfigServer.REQUEST_TYPE_RECOMMENT)) {
                            recommendLoaded = true;
                        } else if (requestType.equals(ConfigServer.REQUEST_TYPE_RECENT)) {
                            recentLoaded = true;
                        }
                    }
                });
            }

            // loading is cleared at once on the callback's thread, while the toast and the hiding
            // of the progress indicators run later on the handler.
            @Override
            public void onFailed(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(message, -1, 0);
                        try {
                            listView.hideProgress();
                            progressWheel.setVisibility(View.GONE);
                            progressWheel.setIsShow(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (currentPlayingIndex == -2) {
                            currentPlayingIndex = -1;
                        }

                    }
                });
                LogUtil.log("cxs", "message a =" + message);
                loading = false;
            }
        });
    }

    /**
     * A null or empty result only sets noMoreData and shows the end-of-list toast; on page 1 this
     * leaves the current items shown. A non-empty page is applied in a further posted message, so
     * the list changes after loadVideoPage's success runnable has returned.
     */
    void showVideos(final List<RecommendVideo> newVideos, int pageNum) {
        if (newVideos == null || newVideos.size() == 0) {
            noMoreData = true;
            LogUtil.log("cxs", "最后页了");
            ToastUtil.show(R.string.recomment_video_no_more_videos, -1, 0);
        } else {
            noMoreData = false;
            final int page = pageNum;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Page 1 or lower clears the shared list, builds a new adapter over it and
                    // installs it, which drops the old adapter's state. Later pages append to the
                    // same list and only notify.
                    if (page <= 1) {
                        videos.clear();
                        videos.addAll(newVideos);
                        adapter = new RecommendVideosAdapter(activity);
                        adapter.setVideos(videos);
                        adapter.setRequestType(requestType);
                        listView.setAdapter(adapter);
                    } else {
                        videos.addAll(newVideos);
                        adapter.setRequestType(requestType);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Opens a plain-text share chooser with the given text and also copies the text to the
     * clipboard. Any exception, including a missing share target, is printed and ignored.
     */
    public void shareVideo(String videoUrlTag) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, videoUrlTag);
            sharingIntent.putExtra(Intent.EXTRA_TITLE, "Share");
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(sharingIntent, "Share Videos"));

            ClipboardManager clip = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(videoUrlTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving the screen stops the playing card and clears its flags; paused stays true until
     * onStart or a play tap.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        stopPlayingVideo(true);
    }

    @Override
    public void onStart() {
        paused = false;
        super.onStart();
    }

    /**
     * Stops again on resume, so the fragment always comes back with no card playing.
     */
    @Override
    public void onResume() {
        super.onResume();
        stopPlayingVideo(true);
    }

    /**
     * Resets the player of the card at currentPlayingIndex, if it is still cached, and has the
     * adapter clear its thumbnail cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // With -1 or -2 the map has no such key, so no player is reset.
        View listItemView = listItemViewMap.get(currentPlayingIndex);
        if (listItemView != null) {
            RecommendVideosAdapter.ViewHolder tag = (RecommendVideosAdapter.ViewHolder) listItemView.getTag();
            if (tag != null) {
                tag.videoPlayer.reset();
            }
        }
        if (adapter != null) {
            adapter.release();
        }
        LogUtil.log("cxs", "onDestroy");

    }

    /**
     * The cached item views belong to the destroyed view, so they are dropped, and the next
     * visible call is allowed to request data again.
     */
    @Override
    public void onDestroyView() {
        LogUtil.log("cxs", "onDestroyView");
        super.onDestroyView();
        dataRequested = false;
        if (listItemViewMap != null) {
            listItemViewMap.clear();
        }
    }

    @Override
    public void onDetach() {
        LogUtil.log("cxs", "onDetach");
        super.onDetach();
    }

    /**
     * Asks for the page after the last one loaded, without the full-screen wheel.
     */
    @Override
    public void onLoadMore(int totalItemCount, int itemsBeforeMore, int firstVisibleItem) {
        listView.showMoreProgress();
        loadVideoPage(currentPage + 1, requestType, false);

    }

    /**
     * Resets the current card's player, then sets currentPlayingIndex to -2. That value makes
     * updatePlayingVideo ignore scrolling until a load finishes, and makes the success handler
     * clear the view cache. Page 1 is then requested without the wheel.
     */
    @Override
    public void onRefresh() {
        View listItemView = listItemViewMap.get(currentPlayingIndex);
        if (listItemView != null) {
            RecommendVideosAdapter.ViewHolder tag = (RecommendVideosAdapter.ViewHolder) listItemView.getTag();
            if (tag != null) {
                tag.videoPlayer.reset();
            }
        }
        currentPlayingIndex = -2;
        loadVideoPage(1, requestType, false);
    }

    /**
     * Adapter over the fragment's shared video list. Each position's view is inflated and bound
     * only once and then kept in listItemViewMap, and item flags (loading, playing, like state)
     * are updated directly on cached views by the listeners.
     */
    public class RecommendVideosAdapter extends BaseAdapter {

        private final Context context;

        /**
         * Cleared by release when the fragment is destroyed; the shown code neither fills nor
         * reads it.
         */
        public ThumbnailLoader cache;

        /**
         * Set by setVideos to the fragment's list, so getCount reflects items appended by
         * showVideos.
         */
        private List<RecommendVideo> videos;

    
        private LayoutInflater inflater;
        
        private String requestType;

        public RecommendVideosAdapter(Context context) {
            this.context = context;
            cache = new ThumbnailLoader(this.context);
            inflater = LayoutInflater.from(context);
        }

        public void setRequestType(String requestType){
            this.requestType = requestType;
        }
        
        /**
         * Keeps the list object as given rather than a copy.
         */
        public void setVideos(List<RecommendVideo> videos) {
            this.videos = videos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Opens the uploader's link URL, read from recommendVideo.video, in an ACTION_VIEW
         * activity, then logs an analytics event. The position comes from the clicked view's tag.
         * Null or empty URLs, and any exception including a missing handler activity, are ignored
         * silently.
         */
        View.OnClickListener openLinkListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                try {
                    int position = Integer.valueOf(arg0.getTag().toString());
                    if (position >= 0 && position < videos.size()) {
                        RecommendVideo recommendVideo = videos.get(position);
                        if(recommendVideo != null){
                            RecommendVideo.VideoUserInfo userInfo = recommendVideo.video;
                            if(userInfo != null){
                                String url = userInfo.getLinkUrl();
                                if(url != null && !"".equals(url)){
                                    LogUtil.log(null,"webSite:" + url);
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    
                                    com.umeng.analytics.MobclickAgent.onEvent(activity,"CLICK_FEATURED_USER_ICON_LINK_URL");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        
        /**
         * Starts playback of the tapped card. It first stops any other playing card, and ignores a
         * tap on the card that is already playing or loading. The hidden play icon then marks this
         * card as wanted, which onPrepared checks before it really starts the video.
         */
        public View.OnClickListener playClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                paused = false;
                // Suppresses scroll handling so a scroll event does not make updatePlayingVideo
                // stop the card that is starting; a timer clears this flag 800 ms later.
                ignoreScroll = true;
                int position = Integer.valueOf(arg0.getTag().toString());
                if (position >= 0 && position < videos.size()) {
                    final View listItemView = listItemViewMap.get(position);
                    if (listItemView != null) {
                        final ViewHolder tag = (ViewHolder) listItemView.getTag();
                        RecommendVideo recommendVideo = null;
                        try {
                            recommendVideo = videos.get(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (recommendVideo == null || tag == null)
                            return;
                        
                        // Another card playing is stopped and its flags cleared. On the same card,
                        // an INVISIBLE play icon means playback is already under way, so the tap
                        // is ignored.
                        if (currentPlayingIndex != position) {
                            stopPlayingVideo(true);
                        } else if (currentPlayingIndex == position
                                && tag.playIcon.getVisibility() == View.INVISIBLE) {
                            return;
                        }
                        
                        
                        
                        // Only positions 0 to 4 have play event names; getPosition is the list
                        // position stored in getView.
                        if (recommendVideo.getPosition() <= 4) {
                            com.umeng.analytics.MobclickAgent.onEvent(context, featuredPlayKeys[recommendVideo.getPosition()]);
                        }
                        
                       
                        // The URL is set only once per player, so a later tap on the same card
                        // reuses the already loaded source.
                        if (!tag.videoPlayer.hasDataSource()) {
                            tag.videoPlayer.setDataSource(recommendVideo.video.getVideoUrl());
                        }
                        tag.videoPlayer.play();
                         currentPlayingIndex = position;
                      
                         tag.playIcon.setVisibility(View.INVISIBLE);
                         tag.loadingWheel.setVisibility(View.VISIBLE);
                         
                         recommendVideo.setLoading(true);
                         LogUtil.log("11111","点击在播放");
                         recommendVideo.setPlaying(true);
                         
                         // If the player is already prepared, the thumbnail and wheel are hidden
                         // now. Otherwise onPrepared hides them when preparation ends.
                         if(tag.videoPlayer.isPrepared())
                         {
                             tag.thumbImage.setVisibility(View.GONE);
                             tag.loadingWheel.setVisibility(View.GONE);
                         }
                         
                         final RecommendVideo recommendVideoFinally = recommendVideo;
                         // Tapping the video surface pauses it and shows the play icon; it also
                         // suppresses scroll handling for 800 ms.
                         tag.videoPlayer.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View arg0) {
                                    ignoreScroll = true;
                                    
                                    tag.videoPlayer.pause();
                                    LogUtil.log("11111","videofm 点击暂停");
                                    recommendVideoFinally.setLoading(false);
                                    recommendVideoFinally.setPlaying(false);
                                    tag.playIcon.setVisibility(View.VISIBLE);
                                    tag.loadingWheel.setVisibility(View.GONE);
                                    
                                    handler.postDelayed(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            ignoreScroll = false;
                                        }
                                    }, 800);
                                }
                            });
                            
                            handler.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    ignoreScroll = false;
                                }
                            }, 800);
                            
                            LogUtil.log("11111", "videoClickListener = " + recommendVideo.video.getVideoUrl());
                    }
                }
            }
        };

        /**
         * Position whose like request is in flight, or -1. It blocks repeat taps on the same card
         * only; a tap on another card replaces it.
         */
        private int likingIndex = -1;

        /**
         * Sends a like for the tapped card on a background thread. It refuses when offline, when
         * the card is already liked, or when the same card's request is still pending. With no
         * token it opens the login screen instead.
         */
        private View.OnClickListener likeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!DeviceUtil.checkNetwork(activity, true, R.string.network_connect_error, null))
                    return;

                final int position = Integer.valueOf(arg0.getTag().toString());
                if (position >= 0 && position < videos.size()) {
                    final RecommendVideo recommendVideo = videos.get(position);
                    if (recommendVideo.getLikeState() == 1) {
                        ToastUtil.show(R.string.recomment_video_has_liked, 1, 0);
                        return;
                    } else if (likingIndex != position) {
                        likingIndex = position;

                        // A null or empty token means no login, so InsLoginActivity is opened with
                        // the host's token URL and the pending marker is cleared at once.
                        if (ConfigServer.token == null || ConfigServer.token.equals("")) {
                            // 跳转到登录界面
                            Intent intent = new Intent();
                            intent.setClass(activity, InsLoginActivity.class);
                            String url = ConfigServer.getHostUrl() + ConfigServer.TOKER_URL;
                            intent.putExtra("url", url);
                            startActivity(intent);
                            likingIndex = -1;
                        } else {
                            // The tapped view is kept so a failure can restore its background; the
                            // shown-as-liked look is set before the server replies.
                            final View currentView = arg0;
                            currentView
                                    .setBackgroundResource(R.drawable.recomment_video_unlike_sel);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // 点赞
                                    ApiClient.likeVideo(recommendVideo.video.getVideoId(), new LoadCallback() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    likingIndex = -1;
                                                    try {
                                                        ToastUtil.show(R.string.recomment_video_like_successful,
                                                                -1, 0);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Records the like locally so getView shows it as
                                                    // liked after a rebuild.
                                                    likeManager.saveLike(recommendVideo.video.getVideoUrl(),
                                                            1,
                                                            recommendVideo.user.getUserId(),
                                                            recommendVideo.user.getUserName());

                                                    recommendVideo
                                                            .setLikeState(1);
                                                    // The card is updated through the view cache because
                                                    // its view is bound only once. If the view was
                                                    // dropped, only the item's state changes.
                                                    View listItemView = listItemViewMap
                                                            .get(position);
                                                    if (listItemView != null) {
                                                        ViewHolder tag = (ViewHolder) listItemView
                                                                .getTag();
                                                        if (tag != null) {
                                                            tag.likeButton
                                                                    .setBackgroundResource(R.drawable.recomment_video_liked);
                                                            // The shown count is the stored like count plus one;
                                                            // the stored string itself is not changed, so a
                                                            // rebuilt card shows the old number. For example,
                                                            // "12" is shown as 13.
                                                            tag.likeCountText
                                                                    .setText(Html
                                                                            .fromHtml(String
                                                                                    .format(activity
                                                                                            .getResources()
                                                                                            .getString(
                                                                                                    R.string.recomment_video_liked_count_tip),
                                                                                            (Integer.parseInt(recommendVideo.video.getLikeCount()) + 1)
                                                                                                    + "")));
                                                        }
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailed(String message) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    likingIndex = -1;
                                                    // 点赞失败，把颜色变回去
                                                    try {
                                                        ToastUtil.show(R.string.recomment_video_like_failed,
                                                                -1, 0);

                                                        // Only the background of the tapped view is
                                                        // restored; the like state never changed.
                                                        currentView
                                                                .setBackgroundResource(R.drawable.recomment_video_unlike_normal);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                }
            }
        };

        /**
         * 进行分享处理
         */
        private View.OnClickListener shareClickListener = new View.OnClickListener() {
            // Shares the video's link URL through shareVideo, using the position stored in the
            // button's tag.
            @Override
            public void onClick(View arg0) {
                // "Share" button.
                int position = Integer.valueOf(arg0.getTag().toString());
                if (position >= 0 && position < videos.size()) {
                    RecommendVideo recommendVideo = videos.get(position);
                    if (recommendVideo != null) {
                        shareVideo(recommendVideo.video.getLinkUrl());
                    }
                }
            }
        };

        /**
         * Per-card view references, stored as the item view's tag. Listeners find a card's holder
         * through listItemViewMap and getTag.
         */
        class ViewHolder {
            public LinearLayout userInfoLayout;

            public RelativeLayout shareLikeLayout;

            public VsCommunityCircleImageView userIcon;

            public TextView userName;

            public TextView timeText;

            public FrameLayout videoFrame;

            public TextureVideoView videoPlayer;

            public ImageView thumbImage;

            public ImageView playIcon;

            public ProgressWheel loadingWheel;

            public TextView likeCountText;

            public RelativeLayout shareButton;

            public RelativeLayout likeButtonLayout;

            public ImageView likeButton;

            /**
             * Position the holder was built for; onPrepared compares it with currentPlayingIndex.
             */
            public int position;
        }

        /**
         * Formats creation times as year-month-day hour:minute in the device's default time zone.
         */
        @SuppressLint("SimpleDateFormat")
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        /**
         * Ignores the list's recycled view and returns the view cached for this position,
         * inflating and binding one only on the first request. Later calls do not rebind, so a
         * cached card shows its item as it was at first binding plus direct updates from
         * listeners. It returns null for a position past the list end.
         */
        @Override
        public View getView(final int position, View itemView, ViewGroup parent) {
            if (videos == null || videos.size() <= position) {
                return null;
            }

            // 每个位置的视图都缓存在 listItemViewMap 中
            itemView = listItemViewMap.get(position);
            ViewHolder holder = null;
            // All binding below runs only when a position has no cached view.
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.fragment_recommendvideos_item, null);
                holder = new ViewHolder();
                holder.userInfoLayout = (LinearLayout) itemView
                        .findViewById(R.id.ll_userinfo_recommendvideos_item);
                holder.shareLikeLayout = (RelativeLayout) itemView
                        .findViewById(R.id.ll_video_share_like_recommendvideos_item);
                holder.userIcon = (VsCommunityCircleImageView) itemView.findViewById(R.id.usericon);
                holder.userName = (TextView) itemView.findViewById(R.id.username);
                holder.timeText = (TextView) itemView.findViewById(R.id.time);
                holder.videoFrame = (FrameLayout) itemView.findViewById(R.id.video_fm);
                holder.videoPlayer = (TextureVideoView) itemView.findViewById(R.id.videoView1);
                holder.thumbImage = (ImageView) itemView.findViewById(R.id.videothumb_img);
                holder.playIcon = (ImageView) itemView.findViewById(R.id.videopreicon);
              
                
                holder.loadingWheel = (ProgressWheel) itemView.findViewById(R.id.progress_wheel);
                holder.shareButton = (RelativeLayout) itemView.findViewById(R.id.bt_video_share);
                holder.likeButtonLayout = (RelativeLayout) itemView
                        .findViewById(R.id.bt_video_like_layout);
                holder.likeButton = (ImageView) itemView.findViewById(R.id.bt_video_like);
                holder.likeCountText = (TextView) itemView.findViewById(R.id.tx_video_like);

                // Every card uses the same square, centred size computed in onCreateView.
                holder.videoPlayer.setLayoutParams(videoLayoutParams);
                holder.thumbImage.setLayoutParams(videoLayoutParams);

                RecommendVideo recommendVideo = videos.get(position);

                // 初始化点击的位置
                recommendVideo.setPosition(position);

                // Position tags on the player and on each button are how the shared listeners find
                // their item.
                holder.videoPlayer.setTag(position);
                holder.position = position;
                holder.userName.setText(recommendVideo.user.getUserName());

                Date date = new Date(recommendVideo.video.getCreateTime());
                holder.timeText.setText(dateFormat.format(date));

                // Thumbnail and user icon load only after init has created displayOptions.
                if (displayOptions != null) {
                   
                    VideoEditorApplication.getImageLoader()
                    .displayImage(recommendVideo.video.getThumbnailUrl(),
                                    holder.thumbImage, displayOptions);
                    VideoEditorApplication.getImageLoader()
                            .displayImage(recommendVideo.user.getUserIcon(),
                                    holder.userIcon, displayOptions);
                }

                // One listener object is shared by every card, with the position read from the
                // tag.
                holder.playIcon.setOnClickListener(playClickListener);
                holder.playIcon.setTag(position);

                // 判断点赞颜色
                if (recommendVideo.getLikeState() == -1) {
                    // -1 means the like state has not been read yet. It is looked up from
                    // likeManager once, and in the same step the like count string is normalised;
                    // for example "012" becomes "12". This needs a decimal integer string.
                    recommendVideo.setLikeState(likeManager.getLikeState(recommendVideo.video.getVideoUrl(),
                            recommendVideo.user.getUserId(), recommendVideo.user.getUserName()));
                    recommendVideo.video.setLikeCount(Integer.valueOf(recommendVideo.video.getLikeCount()) + "");
                }

                // The like state was just resolved if needed; 1 shows the liked icon and any other
                // value shows the unliked icon.
                if (recommendVideo.getLikeState() == 1) {
                    holder.likeButton.setBackgroundResource(R.drawable.recomment_video_liked_new);
                } else {
                    holder.likeButton
                            .setBackgroundResource(R.drawable.recomment_video_unlike_normal_new);
                }
                // The count string goes into the tip resource through String.format and is then
                // parsed as HTML.
                holder.likeCountText
                        .setText(Html.fromHtml(String.format(activity.getResources().getString(
                                R.string.recomment_video_liked_count_tip),
                                recommendVideo.video.getLikeCount())));
                holder.likeButtonLayout.setOnClickListener(likeClickListener);
                holder.likeButtonLayout.setTag(position);

                // 分享功能
                holder.shareButton.setOnClickListener(shareClickListener);
                holder.shareButton.setTag(position);

                LogUtil.log("videoHanler", "recommendVideos position " + position + " | isload() "
                        + recommendVideo.isLoading() + " | isplay() " + recommendVideo.isPlaying());
             
                // A rebuilt card (after a refresh or a new page 1) shows its item's playing or
                // loading flags. The idle case also resets the player.
                if (recommendVideo.isPlaying()) {
                    //正在播放
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbImage.setVisibility(View.GONE);
                    holder.loadingWheel.setVisibility(View.GONE);
                } else if (recommendVideo.isLoading()) {
                    //正在加载
                    holder.loadingWheel.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbImage.setVisibility(View.VISIBLE);
                } else {
                    //默认状态，图片，播放按钮，暂停
                    holder.videoPlayer.reset();
                    holder.loadingWheel.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.thumbImage.setVisibility(View.VISIBLE);
                }

                holder.userIcon.setOnClickListener(openLinkListener);
                holder.userIcon.setTag(position);
                
                
                holder.userName.setOnClickListener(openLinkListener);
                holder.userName.setTag(position);

                final RecommendVideo video = recommendVideo;
                final ViewHolder finalHolder = holder;
                // Player callbacks run for this card only and also update the item's flags.
                holder.videoPlayer.setListener(new TextureVideoView.VideoListener() {
                    
                    @Override
                    public void onPrepared() {
                        // Playback is refused while paused, while hidden, when another card is now
                        // current, or when the play icon is visible again (the card was stopped or
                        // paused before it finished preparing). The player is then stopped and the
                        // card returned to idle.
                        if(paused || visibleToUser == false ||  currentPlayingIndex != finalHolder.position || finalHolder.playIcon.getVisibility() == View.VISIBLE)
                        {
                            finalHolder.videoPlayer.stop();
                            finalHolder.thumbImage.setVisibility(View.VISIBLE);
                            finalHolder.playIcon.setVisibility(View.VISIBLE);
                            finalHolder.loadingWheel.setVisibility(View.GONE);
                            video.setLoading(false);
                            video.setPlaying(false);
                        }else{
                            LogUtil.log("11111","setOnPreparedListener 开始播放");
                            video.setLoading(false);
                            video.setPlaying(true);
                            // Loops and plays. The play icon is made INVISIBLE rather than GONE,
                            // which the play tap uses to spot an already running card. Separate
                            // analytics counters are kept for the recent and recommend feeds.
                            finalHolder.videoPlayer.setLooping(true);
                            finalHolder.videoPlayer.play();
                            finalHolder.playIcon.setVisibility(View.INVISIBLE);
                            finalHolder.loadingWheel.setVisibility(View.GONE);
                            finalHolder.thumbImage.setVisibility(View.GONE);
                            if(ConfigServer.REQUEST_TYPE_RECENT.equalsIgnoreCase(RecommendVideosFragment.this.requestType)){
                                com.umeng.analytics.MobclickAgent.onEvent(context,"VIDEO_PLAY_CNT_RECENT");
                            }else{
                                com.umeng.analytics.MobclickAgent.onEvent(context,"VIDEO_PLAY_CNT_RECOMMEND");
                            }
                        }
                    }
                    
                    @Override
                    public void onCompletion() {
                        LogUtil.log("11111","setOnCompletionListener 播放完成");
                        // Rewinds to the start and leaves the player paused with the play icon
                        // showing. The tap-to-pause listener is removed, so the next tap goes
                        // through playClickListener.
                        finalHolder.videoPlayer.seekTo(0);
                        finalHolder.videoPlayer.play();
                        finalHolder.videoPlayer.pause();
                        finalHolder.playIcon.setVisibility(View.VISIBLE);
                        finalHolder.loadingWheel.setVisibility(View.GONE);
                        finalHolder.videoPlayer.setOnClickListener(null);
                        video.setLoading(false);
                        video.setPlaying(false);
                    }
                    
                    // Returns the card to idle with its thumbnail, shows an error toast and counts
                    // the error per feed type. currentPlayingIndex keeps pointing at this card.
                    @Override
                    public void onError() {
                        
                        finalHolder.thumbImage.setVisibility(View.VISIBLE);
                        finalHolder.loadingWheel.setVisibility(View.GONE);
                        finalHolder.playIcon.setVisibility(View.VISIBLE);
                        finalHolder.videoPlayer.setOnClickListener(null);
                        video.setLoading(false);
                        video.setPlaying(false);
                        ToastUtil.show(R.string.recomment_video_play_error);
                        if(ConfigServer.REQUEST_TYPE_RECENT.equalsIgnoreCase(RecommendVideosFragment.this.requestType)){
                            com.umeng.analytics.MobclickAgent.onEvent(context,"VIDEO_PLAY_ERR_CNT_RECENT");
                        }else{
                            com.umeng.analytics.MobclickAgent.onEvent(context,"VIDEO_PLAY_ERR_CNT_RECOMMEND");
                        }
                    }
                });
                // The holder is stored on the view and the view is cached by position; these are
                // the two links the listeners use to reach a card.
                itemView.setTag(holder);
                listItemViewMap.put(position, itemView);
            } else {
                // A cached view keeps its earlier bindings; nothing is refreshed here.
                holder = (ViewHolder) itemView.getTag();
            }

            return itemView;
        }

        /**
         * 清除缓存<br>
         */
        private void clearCache() {
            LogUtil.d("cleanCacheTest", "RecommendVideosFragment clean");
            if (cache != null) {
                cache.clearCache();
            }
        }

        /**
         * Called from the fragment's onDestroy; it only clears the thumbnail cache.
         */
        public void release() {
            clearCache();
        }
    }

    private ImageView findVideoView(int i) {

        return null;
    }

}
