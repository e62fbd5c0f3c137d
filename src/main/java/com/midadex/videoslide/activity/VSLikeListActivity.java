/*
 * Shows a paged list of the videos the current user has liked and lets the user open one in a
 * detail screen. Each request goes through fetchPage, which cancels any running task and starts a
 * background task that posts a JSON body carrying the cursor nextStartId. On completion the task
 * stores the raw response and the next cursor in fields, then posts a message code to the handler.
 * The handler parses the stored response on the main thread and either replaces or extends the
 * adapter's list. Callers must set requestType and nextStartId before fetchPage, because the task
 * reads both fields only when it runs and completes.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.RecommendVideoAdapter;
import com.midadex.videoslide.gsonentity.VSContestVideoItem;
import com.midadex.videoslide.gsonentity.VSContestVideoListResult;
import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.superlistviewandgridview.OnLoadMoreListener;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VSLikeListActivity extends BaseActivity implements  
    SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,
    AdapterView.OnItemClickListener,OnLoadMoreListener
{
    private Context context;
    private RelativeLayout backLayout;
    private TextView titleView;
    private SuperListview listView;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    private LoadingDialog loadingDialog;
    
    private RecommendVideoAdapter adapter;
    
    /**
     * Server cursor sent as startId and overwritten from each response's nextStartId; every full
     * reload resets it to 0 to start from the beginning.
     */
    private int nextStartId = 0;
    /**
     * Expected number of items per page; it is never sent to the server and is used only in
     * onLoadMore's check for whether another page may exist.
     */
    private int pageSize = 20;
    /**
     * Count of pages believed loaded, used only to gate load-more; onLoadMore raises it before a
     * request and a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    
    /**
     * Must keep the adapter's item order, because onItemClick looks up the clicked row by its
     * position in this list.
     */
    private ArrayList<VSContestVideoItem> videoItems;
    private ArrayList<VSContestVideoItem> newVideoItems;
    
    /**
     * Last non-null response body; it keeps its old value when a request returns null, so the
     * failure branch can tell whether anything was ever received.
     */
    private String responseJson;
    
    /**
     * Only one request runs at a time, since fetchPage cancels this task before replacing it.
     */
    private FetchLikeListTask fetchTask;
    
    // 0: first page request, 1: load-more request
    private int requestType;
    
    // 2: request failed, 10: first page loaded, 11: next page loaded
    private Handler handler = new Handler() {
        
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
            
            // Failure path, reached for a null response, a retCode other than 1, or JSON that
            // cannot be read.
            case 2:
                dismissLoading();
                // Undoes the increment made in onLoadMore, so the same page is requested again on
                // the next scroll; for example pageIndex 3 drops back to 2.
                if (requestType == 1) {
                    pageIndex -= 1;
                }
                listView.getSwipeToRefresh().setRefreshing(false);
                listView.hideMoreProgress();
                // The empty view is shown only if no response was ever stored and the adapter
                // holds no rows; otherwise the rows already shown stay visible.
                if(responseJson!= null && !responseJson.equals(""))
                {
                    noDataLayout.setVisibility(View.GONE);
                }else
                {
                    if(adapter != null && adapter.getCount() != 0)
                    {
                        noDataLayout.setVisibility(View.GONE);
                    }else
                    {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                ToastUtil.showToast( R.string.network_bad,-1, 0);
                break;
            // First-page success: the parsed list replaces everything the adapter held.
            case 10: 
            {
                dismissLoading();
                listView.getSwipeToRefresh().setRefreshing(false);
                listView.hideMoreProgress();
                if(responseJson!= null && !responseJson.equals(""))
                {
                        noDataLayout.setVisibility(View.GONE);
                        
                        Gson gson = new Gson();
                        VSContestVideoListResult videoListResult = gson.fromJson(responseJson, VSContestVideoListResult.class);
                        
                        videoItems = new ArrayList<VSContestVideoItem>();
                        // The list produced by Gson replaces the one just created, so videoItems
                        // is exactly the server's list for this page.
                        videoItems = videoListResult.getVideolist();
                        
                        pageIndex = 1;
                        
                        // The adapter is cleared before appending, so a pull-to-refresh or reload
                        // does not add the first page twice.
                        adapter.clear();
                        adapter.appendItems(videoItems, true);
                        
                }else
                {
                    if(adapter != null && adapter.getCount() != 0)
                    {
                    }else
                    {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            break;
            // Load-more success: the new page is added both to videoItems and to the adapter,
            // which keeps positions aligned for onItemClick.
            case 11:
            {
                dismissLoading();
                
                Gson gson = new Gson();
                VSContestVideoListResult videoResult = gson.fromJson(responseJson, VSContestVideoListResult.class);
                
                newVideoItems = new ArrayList<VSContestVideoItem>();
                newVideoItems = videoResult.getVideolist();
                
                videoItems.addAll(newVideoItems);
                
                adapter.appendItems(newVideoItems, true);
                listView.hideMoreProgress();
            }
            
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_list);
        
        context = this;
        
        
        View.OnClickListener backListener=new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        
        backLayout = (RelativeLayout)this.findViewById(R.id.rl_back);
        backLayout.setOnClickListener(backListener);
        this.findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        this.findViewById(R.id.rl_next).setVisibility(View.GONE);
        
        titleView = (TextView)this.findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.navigation_menu_like));
        
        listView = (SuperListview)this.findViewById(R.id.superlistview);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        // Registers this activity for onLoadMore calls when the list is scrolled toward its end.
        listView.setupMoreListener(this, 1);
        
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        noDataLayout.setVisibility(View.GONE);
        reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
        
        // The adapter starts empty; rows arrive only through the handler's success cases.
        adapter = new RecommendVideoAdapter(context, null);
        listView.setAdapter(adapter);
        
        reloadButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        
        loadingDialog = LoadingDialog.create(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        
        // Starts the first-page load as soon as the screen is built.
        reloadList();
    }

    /**
     * Fetches only while the list is empty, so it never discards loaded rows; offline with an
     * empty list it shows the no-data view instead.
     */
    private void reloadList() {
        if (NetworkUtil.isConnected(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.GONE);
                nextStartId = 0;
                pageIndex = 1;
                loadingDialog.show();
                requestType = 0;
                fetchPage(0);
            }
        } else {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.hideMoreProgress();
            }
        }
    }
    
    /**
     * Offline, nothing is requested and the empty view appears only if no rows exist.
     */
    private void fetchPage(int requestCode) {
        if (!NetworkUtil.isConnected(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (fetchTask != null) {
                fetchTask.cancel(true);
            }
            fetchTask = new FetchLikeListTask();
            
            // Runs on the shared thread pool, so this request does not wait behind other tasks on
            // the serial executor.
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    private class FetchLikeListTask extends AsyncTask<Void, Integer, String> {
        
        protected void onPreExecute() {
        }
        
        @Override
        protected String doInBackground(Void... params) {
            
            // If building the body throws, the empty string is still posted and the outcome is
            // decided by the response.
            String requestJson="";
            try{
                JSONObject obj = new JSONObject();
                
                obj.put("versionName", VideoEditorApplication.versionName);
                obj.put("versionCode", VideoEditorApplication.versionCode);
                obj.put("lang", VideoEditorApplication.languageCode);
                obj.put("userId", VscUserinfoSession.getUserID());
                // nextStartId is read here on the background thread, so a value changed after the
                // task starts but before this line still takes effect.
                obj.put("startId", nextStartId);
                obj.put("actionId", "/video/getUserLikeVideoList.htm");
                obj.put("pkgName", "com.obsavel.videoeditor");
                obj.put("osType", "1");
                obj.put("requestId", VSCommunityUtils.getRequestID(VSLikeListActivity.this.context));
                requestJson = obj.toString();
            }catch(Exception e){
                e.printStackTrace();
            }
            return ApiClient.post("/video/getUserLikeVideoList.htm", requestJson); 
        }
        
        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
        
        @Override
        protected void onCancelled() {
            handleCancelled(null);
        }
        
        protected void handleCancelled(String result) {            
        }
        /**
         * Runs on the main thread from onPostExecute; it parses only nextStartId and retCode, and
         * leaves the list itself to the handler.
         */
        protected void handleResult(String result) {
            
            if (result != null) {
                try {
                    
                    responseJson = result;
                    JSONObject jsonObject = new JSONObject(result);     
                    // The cursor is read before retCode is checked, so a body without nextStartId
                    // throws JSONException and is treated as a failure even when retCode is 1.
                    nextStartId = jsonObject.getInt("nextStartId");
                    if (jsonObject.getInt("retCode") == 1) {
                        
                        // requestType chooses between replacing the list (code 10) and appending
                        // to it (code 11).
                        if(requestType==0){
                            handler.sendEmptyMessage(10);
                        }else{
                            handler.sendEmptyMessage(11);
                        }
                    
                    } else {
                        LogUtil.log("VSLikeListActivity", "获取失败,没有更新......");
                        handler.sendEmptyMessage(2);
                    }
                
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
                
            } else {
                LogUtil.log("VSLikeListActivity", "获取失败,没有更新......");
                handler.sendEmptyMessage(2);
            }
        }
        
    }
    
    /**
     * Dismisses the dialog only while this activity is neither finishing nor destroyed, because a
     * dialog whose activity window is gone cannot be dismissed reliably.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing() && context != null
                    && !((Activity) context).isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed((Activity) context)) {
                loadingDialog.dismiss();
            }
        }
    }


    @Override
    public void onRefresh() {
        if (NetworkUtil.isConnected(context)) {
            pageIndex = 1;
            nextStartId = 0;
            requestType = 0;
            fetchPage(0);
        }else
        {
            ToastUtil.showToast( R.string.network_bad,-1, 0);
        }
    }


    @Override
    public void onLoadMore(int totalItemCount, int itemsBeforeMore, int currentItemPosition) {

        // Integer division estimates how many full pages are on screen. With 20 items and
        // pageIndex 1, 20/20=1 ≥ 1, so page 2 is requested; with 15 items, 15/20=0 < 1, so loading
        // stops. A first-page request still in progress also blocks load-more, so the two requests
        // do not overlap.
        if ((totalItemCount / pageSize) >= pageIndex
                && !(requestType == 0 && fetchTask != null && fetchTask.getStatus() != AsyncTask.Status.FINISHED)) {
            if (NetworkUtil.isConnected((context))) {

                pageIndex += 1;
                listView.showMoreProgress();
                requestType = 1;
                fetchPage(1);
            } else {
                ToastUtil.showToast( R.string.network_bad,-1, 0);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }
    }


    @Override
    public void onClick(View view) {
        
        switch(view.getId())
        {
        // The reload button resets paging like a refresh, but shows the loading dialog because the
        // list is likely empty.
        case R.id.btn_reload_material_list:
            if (NetworkUtil.isConnected(context)) {
                pageIndex =1;
                loadingDialog.show();
                nextStartId = 0;
                requestType = 0;
                fetchPage(0);
            }
            else
            {
                ToastUtil.showToast( R.string.network_bad,-1, 0);
            }
            break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int positon,
            long id) 
    {
        // The clicked item comes from videoItems by position, and the detail screen also receives
        // a fixed source code of 4.
        Intent intent = new Intent(context, VSVideoDetailActivity.class);
        intent.putExtra("vscontestVideoItem", videoItems.get(positon));
        intent.putExtra("contest_video_detail_from_type", 4);
        context.startActivity(intent);
    }
    
    
}
