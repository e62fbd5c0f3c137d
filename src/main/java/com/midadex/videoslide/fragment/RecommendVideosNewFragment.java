/*
 * Shows a paged list of recommended contest videos fetched over the network. Loading starts only
 * once the view exists and the page is visible to the user. A RecommendListTask sends the request
 * in the background, stores the raw response and nextStartId, then sends a code to the handler,
 * which parses the JSON with Gson and rebuilds the adapter from the videos list. A refresh
 * (loadMode 0) starts again from startId 0, while load-more (loadMode 1) sends the nextStartId
 * from the previous response and appends the new page. Unless it has been dismissed, a tips row
 * sits at index 0 of videos, so list positions index videos directly.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.BaseFragment;
import com.midadex.videoslide.activity.VSVideoDetailActivity;
import com.midadex.videoslide.adapter.RecommendVideoAdapter;
import com.midadex.videoslide.gsonentity.VSContestVideoItem;
import com.midadex.videoslide.gsonentity.VSContestVideoListResult;
import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ProgressWheel;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.tool.UsageTimer;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.superlistviewandgridview.OnLoadMoreListener;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐投稿视频拉取
 *
 */
@SuppressLint("ValidFragment")
public class RecommendVideosNewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
    AdapterView.OnItemClickListener, OnLoadMoreListener {
    private SuperListview recommendList;
    private RelativeLayout emptyView;
    private ProgressWheel progressWheel;
    private Button reloadButton;
    /**
     * The latest request; each new request cancels it and replaces it.
     */
    private RecommendListTask loadTask;
    /**
     * 0 for refresh, 1 for load-more; it is read when the task finishes to pick message 10 or 11,
     * and by the handler to roll back pageNumber on failure.
     */
    private int loadMode;
    private RecommendVideoAdapter adapter;
    /**
     * Everything the adapter shows, including the tips row at index 0 while tipsDeleted is false;
     * item clicks index this list by list position.
     */
    private ArrayList<VSContestVideoItem> videos;
    private ArrayList<VSContestVideoItem> newVideos;
    /**
     * Sent as startId in the request; reset to 0 for a refresh and overwritten from each parsed
     * response.
     */
    private int nextStartId = 0;
    /**
     * Pages requested so far; onLoadMore compares it with the shown item count to decide whether
     * another page may exist.
     */
    private int pageNumber = 1;
    /**
     * Raw body of the latest response, written by the task and parsed again by the handler.
     */
    private String responseJson;
    private boolean visible;
    /**
     * Set once the visible hint has triggered a load attempt, so later visibility changes don't
     * reload; it is reset on attach and when the view is destroyed.
     */
    private boolean dataLoaded;
    private boolean viewCreated;
    private Context context;
    private boolean tipsDeleted = false; //顶部提示是否已关闭
    private int pageSize = 20; //每页拉取多长视频数量
    private UsageTimer usageTimer;

    @Override
    public void onAttach(Activity activity) {
        // Kept so network checks and the request ID can use a context before getActivity is
        // available.
        this.context = activity;
        dataLoaded = false;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the activity, then to the application, if onAttach did not set a context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final View view = inflater.inflate(R.layout.fragment_recommend_videos_new, null);
        // Dismissal of the tips row is kept across sessions through this preference key.
        tipsDeleted = VsCommunityKeySharedPreferences.getBoolean(getActivity(), "xvideoshoweditor_recommendvideos_list_tips_is_delete");
        recommendList = (SuperListview) view.findViewById(R.id.recommend_video_new_listview);
        recommendList.setRefreshListener(this);
        recommendList.setRefreshingColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),
            getResources().getColor(R.color.green), getResources().getColor(R.color.red));
        recommendList.setupMoreListener(this, 1);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
        emptyView.setVisibility(View.GONE);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        adapter = new RecommendVideoAdapter(context,deleteTipsListener);
        recommendList.setAdapter(adapter);
        reloadButton.setOnClickListener(this);
        recommendList.setOnItemClickListener(this);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        // Covers the case where the page became visible before its view existed; loadIfReady does
        // nothing until both flags are true.
        viewCreated = true;
        loadIfReady();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.d("11111","setUserVisibleHint  "+isVisibleToUser);
        if (isVisibleToUser) {
            visible = true;
            if (!dataLoaded) {
                // The hint can arrive before onAttach; leaving dataLoaded false in that case lets
                // a later call try again.
                if (context != null) {
                    dataLoaded = true;
                    loadIfReady();
                }
            }
        } else {
            visible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 视图已创建且可见时加载列表
     */
    private void loadIfReady() {
        if (viewCreated && visible) {
            if (NetworkUtil.isConnected(context)) {
                // Loads only into an empty list, so returning to a page that already shows videos
                // keeps them instead of fetching them again.
                if (adapter == null || adapter.getCount() == 0) {
                    emptyView.setVisibility(View.GONE);
                    nextStartId = 0;
                    pageNumber = 1;
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.setIsShow(true);
                    loadMode = 0;
                    requestVideos(loadMode);
                }
            } else {
                if (adapter == null || adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataLoaded = false;
    }

    /**
     * 联网拉取视频
     *
     * @param loadModes 0 为刷新请求，否则为load more
     */
    private void requestVideos(int loadModes) {
        if (!NetworkUtil.isConnected(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // A cancelled AsyncTask does not run onPostExecute. Only the newest request reaches
            // the handler, so a refresh replaces a pending load-more.
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new RecommendListTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Applies task results on the thread whose looper created it: 10 is refresh success, 11 a next
     * page, 2 a failure, and 12 a redraw after the tips row is removed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10://刷新获取数据成功
                    hideProgress();
                    // A null or empty body shows the empty view, but only if nothing is listed
                    // yet.
                    if (responseJson != null && !responseJson.equals("")) {
                        emptyView.setVisibility(View.GONE);
                        // 刷新列表数据
                        Gson g = new Gson();
                        VSContestVideoListResult vsContestListResult = g.fromJson(responseJson, VSContestVideoListResult.class);
                        // A refresh builds a new list, so earlier pages are dropped and the tips
                        // row is added first again when it has not been dismissed.
                        videos = new ArrayList<VSContestVideoItem>();
                        ArrayList<VSContestVideoItem> itemList = vsContestListResult.getVideolist();
                        if (!tipsDeleted) {
                            VSContestVideoItem tipsItem = new VSContestVideoItem();
                            tipsItem.setIsTips(true);
                            videos.add(tipsItem);
                        }
                        videos.addAll(itemList);
                        pageNumber = 1;
                        adapter.clear();
                        adapter.appendItems(videos, true);
                        recommendList.hideMoreProgress();
                    } else {
                        if (adapter == null || adapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 11://下一页
                    hideProgress();
                    Gson g = new Gson();
                    VSContestVideoListResult vsContestListResult = g.fromJson(responseJson, VSContestVideoListResult.class);
                    newVideos = new ArrayList<VSContestVideoItem>();
                    newVideos = vsContestListResult.getVideolist();
                    // The new page is appended to videos and the whole list is handed to the
                    // adapter again, so videos stays the single source for positions.
                    videos.addAll(newVideos);
                    adapter.clear();
                    adapter.appendItems(videos, true);
                    recommendList.hideMoreProgress();
                    break;
                case 2:
                    hideProgress();
                    // A failed load-more undoes the increment made in onLoadMore, so the same page
                    // can be requested again.
                    if (loadMode == 1) {
                        pageNumber--;
                        recommendList.hideMoreProgress();
                    }
                    if (adapter != null && adapter.getCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        if (adapter == null || adapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    ToastUtil.showToast(R.string.network_bad, -1, 0);
                    break;
                case 12://关闭提示后刷新列表
                    // videos already lost its tips row in deleteTipsListener; this redraws the
                    // adapter from it.
                    adapter.clear();
                    adapter.appendItems(videos, true);
                    break;
            }
        }
    };

    /**
     * 隐藏加载进度
     */
    private void hideProgress() {
        progressWheel.setVisibility(View.GONE);
        progressWheel.setIsShow(false);
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isConnected(context)) {
            // Pull-to-refresh restarts paging; unlike the first load, it does not show the
            // progress wheel.
            pageNumber = 1;
            nextStartId = 0;
            loadMode = 0;
            requestVideos(loadMode);
        } else {
            ToastUtil.showToast(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int totalSize, int currentSize, int position) {
        // Integer division estimates the pages already received. With 20 videos plus the tips row,
        // totalSize 21 gives 21/20 = 1 >= pageNumber 1, so page 2 is requested. A short page, such
        // as 35 items after two pages, gives 1 < 2, and loading stops. A refresh that is still
        // running also blocks load-more.
        if (totalSize / pageSize >= pageNumber
            && !(loadMode == 0 && loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            if (NetworkUtil.isConnected(context)) {
                // Incremented before the request and decremented by the handler if the request
                // fails.
                pageNumber++;
                recommendList.showMoreProgress();
                loadMode = 1;
                requestVideos(loadMode);
            } else {
                ToastUtil.showToast(R.string.network_bad, -1, 0);
                recommendList.hideMoreProgress();
            }
        } else {
            recommendList.hideMoreProgress();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry button in the empty view; it does the same reset as a first load and shows the
            // progress wheel.
            case R.id.btn_reload_material_list: // 重新加载
                if (NetworkUtil.isConnected(context)) {
                    emptyView.setVisibility(View.GONE);
                    pageNumber = 1;
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.setIsShow(true);
                    nextStartId = 0;
                    loadMode = 0;
                    requestVideos(loadMode);
                } else {
                    ToastUtil.showToast(R.string.network_bad, -1, 0);
                }
                break;
        }
    }

    /**
     * RecommendListTask Async task to fetch json response
     *
     */
    private class RecommendListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            final String requestRecommendListUrl = "/video/getCategoryVideoRecommendList.htm";// 推荐投稿列表地址
            String param = "";
            try {
                // Request body as JSON; startId comes from nextStartId, which is 0 for a refresh
                // and the previous response's value for load-more.
                JSONObject obj = new JSONObject();
                obj.put("versionName", VideoEditorApplication.versionName);
                obj.put("versionCode", VideoEditorApplication.versionCode);
                obj.put("lang", VideoEditorApplication.languageCode);
                obj.put("startId", nextStartId);
                obj.put("actionId", requestRecommendListUrl);
                obj.put("pkgName", "com.obsavel.videoeditor");
                obj.put("osType", "1");
                obj.put("requestId",
                    VSCommunityUtils.getRequestID(context));
                param = obj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null return is handled in onPostExecute as a failed request.
            String responseString = ApiClient.post(requestRecommendListUrl, param);
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    // Stored before parsing because the handler parses this same string.
                    // nextStartId is updated even when retCode is not 1. A JSONException is
                    // reported as a failed request.
                    responseJson = result;
                    JSONObject data2 = new JSONObject(result);
                    nextStartId = data2.getInt("nextStartId");
                    int retCode = data2.getInt("retCode");
                    if (retCode == 1) {
                        // loadMode is read now, after the request, so it reflects the latest call
                        // to requestVideos.
                        if (loadMode == 0) {
                            handler.sendEmptyMessage(10);
                        } else {
                            handler.sendEmptyMessage(11);
                        }
                    } else {
                        LogUtil.e("RecommendVideosNewFragment", "获取失败,没有更新......");
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            } else {
                LogUtil.e("RecommendVideosNewFragment", "获取失败,没有更新......");
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Removes index 0 of videos, which holds the tips row while tipsDeleted was false; the flag is
     * saved first so later refreshes leave the row out.
     */
    private View.OnClickListener deleteTipsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            tipsDeleted=true;
            VsCommunityKeySharedPreferences.put(getActivity(), "xvideoshoweditor_recommendvideos_list_tips_is_delete", tipsDeleted);
            videos.remove(0);
            handler.sendEmptyMessage(12);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long headerId) {
        // While the tips row is shown, position 0 is that row and opens nothing; other positions
        // map directly onto videos because the row is also in videos.
        if(tipsDeleted){
            openVideoDetail(position);
        }else{
            if (position >= 1) {
                openVideoDetail(position);
            }
        }
    }

    /**
     * 打开视频详情界面
     *
     * @param position
     */
    private void openVideoDetail(int position) {
        // Records an analytics event for each opened video.
        com.umeng.analytics.MobclickAgent.onEvent(context, "VSC_CLICK_RECOMMENDVIDEO");
        Intent intent = new Intent(context, VSVideoDetailActivity.class);
        intent.putExtra("vscontestVideoItem", videos.get(position));
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        // The timer is created on the first resume and restarted on each resume.
        if(usageTimer == null){
            usageTimer = new UsageTimer();
        }
        usageTimer.setStartTime(System.currentTimeMillis());
        super.onResume();
    }

    @Override
    public void onStop() {
        // Relies on onResume having created usageTimer; the same duration is reported under two
        // analytics events.
        usageTimer.setEndTime(System.currentTimeMillis());
        com.umeng.analytics.MobclickAgent.onEvent(context,"VS_RECOMMEND_VIDEOS_HOME",usageTimer.getDuration());
        com.umeng.analytics.MobclickAgent.onEvent(context,"VS_CONTEST_ALL",usageTimer.getDuration());
        super.onStop();
    }
}
