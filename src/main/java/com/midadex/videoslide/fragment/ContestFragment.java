/*
 * Shows the contest list in a pull-to-refresh list, filled from the community API's
 * "/featrue/getHomepageData.htm" action. onCreateView builds the views and starts a prefetch whose
 * parsed result is kept in hotVideoData. Once the view exists and the fragment is visible,
 * loadInitialData calls loadContests, which shows the cached data if it has any and otherwise
 * sends a new request. Results reach the adapter through showContests on the main handler, which
 * puts a dismissible tips card first unless a saved preference says it was dismissed. Card taps
 * either dismiss that card or open the contest's video list, and time spent on the page is sent as
 * analytics events in onStop.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.ContestCardAdapter;
import com.midadex.videoslide.activity.BaseFragment;
import com.midadex.videoslide.activity.VSContestVideoListActivity;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ProgressWheel;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.tool.UsageTimer;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.obsavel.VsCommunity.entity.ContestListParam;
import com.obsavel.VsCommunity.entity.HotVideoDataparam;
import com.obsavel.VsCommunity.entity.HotVideoDataparam.ContestItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ContestFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private SuperListview listView;
    private ContestCardAdapter adapter;

    private RelativeLayout noDataLayout;
    private ProgressWheel progressWheel;

    private Button reloadButton;

    // 请求服务器数据相关
    private HotVideoDataparam hotVideoData;

    /**
     * The adapter's backing list, rebuilt by showContests. While tipsDeleted is false, index 0
     * holds the tips placeholder, so click positions from the adapter map straight onto this list.
     */
    private List<ContestItem> contests;
    private VSCommunityRequest request;

    private int currentPage;
    private Context context;
    /**
     * Created in onAttach, so it is bound to the looper of the thread that attached the fragment.
     * API callbacks post through it to touch views and the adapter.
     */
    public Handler handler;

    // 关键字标识页面已创建
    private boolean viewCreated = false;
    /**
     * Tracks the latest setUserVisibleHint value, so onCreateView can load when the visibility
     * hint arrived before the view existed.
     */
    private boolean visibleToUser = false;
    /**
     * Cleared in onAttach and onDestroyView, so each new view gets one initial load attempt.
     */
    private boolean dataLoaded = false;

    private FrameLayout.LayoutParams layoutParams = null;
    private int screenWidth;

    /**
     * Loaded from preferences in onCreateView and set to true when the tips card is tapped. It
     * decides whether showContests adds the placeholder and how itemClickListener reads position
     * 0.
     */
    private boolean tipsDeleted = false;
    private UsageTimer stayTimer;// 统计页面停留时长

    /**
     * Stores the attaching activity as context and resets the list and load flag before any view
     * is built.
     */
    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        handler = new Handler();

        contests = new ArrayList<ContestItem>();
        dataLoaded = false;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back from the attach-time context to getActivity(), then to the application
        // context, so later network checks and requests always get a context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getAppContext();
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        View rootView = inflater.inflate(R.layout.fragment_vs_contest, null);
        // Square item size is screen width minus the item margin, for example 1080 − 40 = 1040
        // pixels on each side.
        int itemWidth = screenWidth
                - getResources().getDimensionPixelSize(
                R.dimen.recommend_item_margin);
        layoutParams = new FrameLayout.LayoutParams(itemWidth, itemWidth);
        layoutParams.gravity = Gravity.CENTER;
        // Reads the saved tips-dismissed flag; itemClickListener writes it under the same key.
        tipsDeleted = VsCommunityKeySharedPreferences.getBoolean(getActivity(),
                "xvideoshoweditor_vscontest_list_tips_is_delete");

        listView = (SuperListview) rootView.findViewById(R.id.superlistview);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        noDataLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_nodata_material);
        noDataLayout.setVisibility(View.GONE);
        reloadButton = (Button) rootView
                .findViewById(R.id.btn_reload_material_list);
        reloadButton.setOnClickListener(this);

        // Cards report taps through itemClickListener, which reads a position from the tapped
        // view's tag.
        adapter = new ContestCardAdapter(context, itemClickListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // 标记view已经创建完成
        viewCreated = true;
        progressWheel = (ProgressWheel) rootView
                .findViewById(R.id.progress_wheel);

        // Starts a prefetch that only fills hotVideoData. If it has not finished when loadContests
        // runs, the cache is still null and loadContests sends its own request.
        requestHomepageData();
        // Covers the case where the fragment became visible before its view was created.
        if (visibleToUser && !dataLoaded) {
            dataLoaded = true;
            loadInitialData();
        }
        return rootView;
    }

    /**
     * 初次载入数据
     */
    private void loadInitialData() {
        // Does nothing unless the view exists and the fragment is visible. It only starts a load
        // when the adapter is empty, so returning to a list that already has items makes no new
        // request. When offline with an empty list, it shows the no-data layout instead.
        if (viewCreated && visibleToUser) {
            if (NetworkUtil.isConnected(context)) {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.setIsShow(true);
                    loadContests(1,true);
                }
            } else {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.debug("11111", "setUserVisibleHint  " + isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            // dataLoaded is set before loading, so the initial load is tried once per view
            // lifetime. Calls that arrive before the view exists are skipped, and onCreateView
            // loads instead.
            if (!dataLoaded && context != null && viewCreated) {
                dataLoaded = true;
                loadInitialData();
            }
        } else {
            // Only the flag changes here; hiding the fragment does not cancel a load that is
            // already running.
            visibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // One timer is reused across resumes and restarted at each resume; onStop reads it, so
        // onResume must have run first.
        if (stayTimer == null) {
            stayTimer = new UsageTimer();
        }
        stayTimer.start(System.currentTimeMillis());
        super.onResume();
    }

    @Override
    public void onStop() {
        LogUtil.info(null, "暂停");
        // The same duration is reported under two event ids.
        stayTimer.stop(System.currentTimeMillis());
        com.umeng.analytics.MobclickAgent.onEvent(context, "VS_CONTEST_HOME", stayTimer.getDuration());
        com.umeng.analytics.MobclickAgent.onEvent(context, "VS_CONTEST_ALL", stayTimer.getDuration());
        super.onStop();
    }

    // 点击响应事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reload follows the same path as the first load, with the cache allowed, so data
            // prefetched while the no-data screen was shown is displayed without a new request.
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isConnected(context)) {
                    noDataLayout.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.setIsShow(true);
                    loadContests(1, true);
                } else {
                    ToastUtil.show(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求服务器数据
     */
    private void requestHomepageData() {
        // 请求服务器加载数据
        ContestListParam conParam = new ContestListParam();
        // Builds the same request parameters as the network branch of loadContests. This callback
        // only stores parsed data when result is 1 and changes no views, so its data appears only
        // when a later loadContests is allowed to use the cache.
        conParam.setActionId("/featrue/getHomepageData.htm");
        conParam.setParam_type(1);
        conParam.setLang(VideoEditorApplication.languageCode);
        conParam.setUserId(VscUserinfoSession.getUserID());
        request = VSCommunityRequest.getInstance();
        // The callback acts only on responses whose action matches this action id.
        request.putParam(conParam, context, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String action, final int result, String json) {
                if (action.equals("/featrue/getHomepageData.htm")) {
                    if (result == 1) {
                        hotVideoData = HotVideoDataparam.parseHotVideoData(json);
                    }
                }
            }
        });
        request.sendRequest("/featrue/getHomepageData.htm");
    }

    /**
     * 请求服务器数据
     *
     * @param page 加载第几页数据
     */
    private void loadContests(final int page, boolean requestEnable) {
        // Three cases in order: if cache use is allowed and the cache holds contests, they are
        // shown at once; if offline, spinners stop and the no-data layout appears when the list is
        // empty; otherwise a request is sent. For example, a pull-to-refresh with five cached
        // contests passes requestEnable false, skips the cache, and fetches again when connected.
        if (requestEnable
                && hotVideoData != null
                && hotVideoData.getContestlist() != null
                && hotVideoData.getContestlist().size() > 0) {
            hideProgress();
            currentPage = page;
            listView.getSwipeToRefresh().setRefreshing(false);
            listView.hideProgress();
            showContests(hotVideoData.getContestlist(), page);
        } else if (!NetworkUtil.isConnected(context)) {
            hideProgress();
            listView.getSwipeToRefresh().setRefreshing(false);
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // 请求服务器加载数据
            ContestListParam conParam = new ContestListParam();
            conParam.setActionId("/featrue/getHomepageData.htm");
            conParam.setParam_type(1);
            conParam.setLang(VideoEditorApplication.languageCode);
            conParam.setUserId(VscUserinfoSession.getUserID());
            request = VSCommunityRequest.getInstance();
            request.putParam(conParam, context, new VSApiInterFace() {
                @Override
                public void VideoShowActionApiCallBake(String action,
                                                       final int result, String json) {
                    if (action.equals("/featrue/getHomepageData.htm")) {
                        // 关闭刷新状态
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.getSwipeToRefresh().setRefreshing(
                                        false);
                                listView.hideProgress();
                                hideProgress();
                            }
                        });
                        // 加载数据
                        if (json != null && !json.equals("")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    noDataLayout.setVisibility(View.GONE);
                                }
                            });

                            // Only result 1 replaces the cached data and the displayed list; other
                            // results with a body just hide the no-data layout.
                            if (result == 1) {
                                hotVideoData = HotVideoDataparam
                                        .parseHotVideoData(json);
                                currentPage = page;
                                showContests(hotVideoData.getContestlist(), page);
                            }

                        } else {
                            if (adapter == null || adapter.getCount() == 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        noDataLayout
                                                .setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }
                }

            });
            request.sendRequest("/featrue/getHomepageData.htm");
        }
    }

    // 显示比赛列表
    void showContests(final List<ContestItem> contests, final int page) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 重建列表数据
                ContestFragment.this.contests = new ArrayList<ContestItem>();
                if(!tipsDeleted) {
                    ContestItem nTips = new ContestItem();
                    nTips.setIsTips(true);
                    ContestFragment.this.contests.add(nTips);
                }
                ContestFragment.this.contests.addAll(contests);
                adapter.setItems(ContestFragment.this.contests);
            }
        });

    }

    @Override
    public void onDestroyView() {
        LogUtil.info("cxs", "onDestroyView");
        super.onDestroyView();
        // Reset after the view is gone, so the next onCreateView or visibility change loads again.
        dataLoaded = false;
    }

    @Override
    public void onDetach() {
        LogUtil.info("cxs", "onDetach");
        super.onDetach();
    }

    /**
     * Hides the centre progress wheel; the list's own refresh and progress indicators are stopped
     * separately by the callers.
     */
    private void hideProgress() {
        progressWheel.setVisibility(View.GONE);
        progressWheel.setIsShow(false);
    }

    // 刷新数据下载
    @Override
    public void onRefresh() {
        if (NetworkUtil.isConnected(context)) {
            loadContests(1, false);
        } else {
            ToastUtil.show(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {
    }

    /**
     * The tag is unboxed as an Integer position into contests. While the tips card is shown,
     * position 0 is that card and dismisses it; any other position opens the contest at the same
     * index, which already counts the placeholder. For example, tapping position 2 opens
     * contests.get(2), the second real contest.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View paramView) {

            int position = (Integer) paramView.getTag();
            if (tipsDeleted) {
                openContest(position);
            } else {
                if (position < 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Saving the flag makes the next onCreateView read true, so
                            // showContests stops adding the placeholder; removing index 0 shifts
                            // every contest down by one to match.
                            tipsDeleted = true;
                            VsCommunityKeySharedPreferences.put(
                                    getActivity(),
                                    "xvideoshoweditor_vscontest_list_tips_is_delete",
                                    tipsDeleted);
                            contests.remove(0);
                            adapter.setItems(contests);
                        }
                    });
                } else {
                    openContest(position);
                }
            }
        }
    };

    /**
     * Sends a click analytics event, then opens the contest video list screen with the item's id,
     * title, description, cover, off time and end flag as extras.
     */
    private void openContest(int position) {
        com.umeng.analytics.MobclickAgent.onEvent(context, "VSC_CLICK_CONTEST");
        Intent detailIntent = new Intent();
        detailIntent.setClass(context, VSContestVideoListActivity.class);
        detailIntent.putExtra("contest_id",
                contests.get(position).getId());
        detailIntent.putExtra("contest_title", contests
                .get(position).getCategory_name());
        detailIntent.putExtra("contest_description", contests
                .get(position).getCategory_detail());
        detailIntent.putExtra("contest_cover", contests
                .get(position).getCover());
        detailIntent.putExtra("off_time", contests
                .get(position).getOff_time());
        detailIntent.putExtra("is_end", contests
                .get(position).getIs_end());
        startActivity(detailIntent);
    }
}
