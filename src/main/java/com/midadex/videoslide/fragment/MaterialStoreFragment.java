/*
 * Fetches and shows one kind of store material, set by subclasses through listPath, materialType
 * and their adapter hooks. loadIfReady starts the first request once the view exists, the page is
 * visible and the list is empty. requestMaterials posts the query on its own thread and hands the
 * reply to messageHandler. There, 10 replaces the rows, 11 appends them and 2 reports a failure.
 * The download callbacks send 5, 3 and 4 to the same handler, which updates progress, shows
 * failures and refreshes download states. startId, pageIndex and loadMode keep the paging state
 * between these steps.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.BaseFragment;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.gsonentity.MaterialResult;
import com.midadex.videoslide.gsonentity.SiteInfoBean;
import com.midadex.videoslide.materialdownload.MaterialDownloadListener;
import com.midadex.videoslide.materialdownload.MaterialDownloadManager2;
import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.RequestIdUtil;
import com.midadex.videoslide.util.superlistviewandgridview.OnLoadMoreListener;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of MaterialCategoryActivity: the server's list of one material kind, paged by startId,
 * with pull-to-refresh and reload. The rows download through their adapter; the download manager
 * reports to the pages of the current activity, and the rows found by their "process"/"state"
 * tags show it. Like the font page, the list is fetched once the view exists and the page is
 * visible.
 */
@SuppressLint("ValidFragment")
public abstract class MaterialStoreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, MaterialDownloadListener, OnLoadMoreListener {

    protected Context context;
    protected Activity activity;
    protected int position;
    protected boolean isPushIntent;
    /** The category asked for (typeId); 0 = all. */
    protected int categoryType;
    protected SuperListview listView;
    protected BaseAdapter adapter;
    private RelativeLayout noDataLayout;
    private LoadingDialog loadingDialog;
    private boolean viewCreated = false;
    private boolean userVisible = false;
    /**
     * Last successful reply. It stays null until a list has loaded once, and the failure branch
     * uses that to decide whether to show the empty-state view.
     */
    private String responseJson;
    /**
     * 0 asks for the first page. After each reply it holds nextStartId, or -1 when the reply has
     * none, which stops onLoadMore from asking for more.
     */
    private int startId = 0;
    /**
     * Number of pages asked for so far. onLoadMore raises it, and a failed load-more lowers it
     * again.
     */
    private int pageIndex = 1;
    private int pageSize = 50;
    /**
     * 0 when the next reply replaces the rows (message 10), 1 when it is appended (message 11).
     */
    private int loadMode = 0;
    /** The rows shown; a finished download gives its row its local file. */
    private final ArrayList<Material> shown = new ArrayList<Material>();

    public MaterialStoreFragment() {
    }

    public MaterialStoreFragment(Context context, int position, boolean isPushIntent) {
        this.context = context;
        this.activity = (Activity) context;
        this.position = position;
        this.isPushIntent = isPushIntent;
    }

    /** Sets up a page made by its no-argument constructor, as the other constructor does, with its category. */
    protected static <T extends MaterialStoreFragment> T init(T fragment, Context context, int position,
            boolean isPushIntent, int categoryType) {
        // Sets the same fields as the three-argument constructor, plus categoryType, which that
        // constructor leaves at 0 (all).
        fragment.context = context;
        fragment.activity = (Activity) context;
        fragment.position = position;
        fragment.isPushIntent = isPushIntent;
        fragment.categoryType = categoryType;
        return fragment;
    }

    /** The list action, e.g. "/themeClient/getThemes.htm?". */
    protected abstract String listPath();

    /** The store's material type: 1 sticker, 2 text style, 3 music, 4 sound, 5 theme. */
    protected abstract int materialType();

    /**
     * Called once per view creation, before the list is set and before any load. The returned
     * adapter is what getCount checks to decide whether to fetch.
     */
    protected abstract BaseAdapter createAdapter();

    protected abstract void clearMaterials();

    protected abstract void addMaterials(ArrayList<Material> materials);

    /**
     * The typeId sent with the request; subclasses may override it to send a fixed category.
     */
    protected int categoryType() {
        return categoryType;
    }

    @Override
    public void onAttach(Activity activity) {
        // Refreshes both references on every attach, so a recreated page gets a live activity.
        this.activity = activity;
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_font, container, false);
        listView = (SuperListview) view.findViewById(R.id.list_material);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green), getResources().getColor(R.color.red));
        listView.setupMoreListener(this, 1);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
        Button reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        reloadButton.setOnClickListener(this);
        // The adapter must exist before loadIfReady, which reads its count.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        loadingDialog = LoadingDialog.create(activity);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Set only after the view is fully wired, since loadIfReady may show the dialog and read
        // the layouts right away.
        viewCreated = true;
        loadIfReady();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May run before onCreateView; loadIfReady then returns on viewCreated and the fetch waits
        // until the view is made.
        userVisible = isVisibleToUser;
        loadIfReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download manager reports to the current activity's pages.
        VideoEditorApplication.getInstance().currentActivity = activity;
        MobclickAgent.onResume(activity);
        // Redraws the rows when the page comes back, so download states changed meanwhile are
        // shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    private void loadIfReady() {
        // A non-empty list means the page has already loaded, so switching back to it does not
        // fetch again. Only the reload button and pull-to-refresh refetch.
        if (!viewCreated || !userVisible || adapter.getCount() > 0) {
            return;
        }
        // Offline, only the empty-state view with its reload button is shown; nothing is
        // requested.
        if (NetworkUtil.isConnected(activity)) {
            noDataLayout.setVisibility(View.GONE);
            loadingDialog.show();
            requestFirstPage();
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets paging so the reply replaces the current rows.
     */
    private void requestFirstPage() {
        startId = 0;
        pageIndex = 1;
        loadMode = 0;
        requestMaterials();
    }

    private void requestMaterials() {
        // Runs off the main thread; every outcome leaves as a message to messageHandler.
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("versionName", VideoEditorApplication.versionName);
                    object.put("lang", VideoEditorApplication.languageCode);
                    object.put("typeId", categoryType());
                    object.put("startId", startId);
                    // materialType is sent as a string, while typeId and startId are sent as
                    // numbers.
                    object.put("materialType", String.valueOf(materialType()));
                    object.put("requestId", RequestIdUtil.create());
                    String response = ApiClient.post(listPath(), object.toString());
                    // An empty or null reply counts as a failure, message 2.
                    if (response == null || response.equals("")) {
                        messageHandler.sendEmptyMessage(2);
                        return;
                    }
                    JSONObject json = new JSONObject(response);
                    // Any retCode but 1 is a failure. A missing retCode throws and is caught below
                    // as a failure too.
                    if (json.getInt("retCode") != 1) {
                        messageHandler.sendEmptyMessage(2);
                        return;
                    }
                    // Updated before the message is sent, so the next onLoadMore sees the new
                    // start.
                    startId = json.optInt("nextStartId", -1);
                    // The raw reply travels in obj and is parsed on the main thread. loadMode
                    // picks replace (10) or append (11).
                    Message msg = messageHandler.obtainMessage(loadMode == 0 ? 10 : 11, response);
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtil.error("MaterialStoreFragment", "list failed: " + e);
                    messageHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Handles list replies, failures and download events on the looper of the thread that built
     * the fragment, where the views may be touched.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Drops messages that arrive before the view exists or when no activity is set.
            if (activity == null || listView == null) {
                return;
            }
            switch (msg.what) {
                case 10:
                case 11:
                    dismissLoading();
                    responseJson = (String) msg.obj;
                    MaterialResult result = new Gson().fromJson(responseJson, MaterialResult.class);
                    ArrayList<Material> materials = result.getMateriallist();
                    if (materials == null) {
                        materials = new ArrayList<Material>();
                    }
                    for (Material m : materials) {
                        // Icon and picture paths in the reply are relative: a resource_url of B
                        // and an icon of i/1.png give Bi/1.png.
                        m.setMaterial_icon(result.getResource_url() + m.getMaterial_icon());
                        m.setMaterial_pic(result.getResource_url() + m.getMaterial_pic());
                    }
                    // Download states are filled in before the rows are handed to the adapter, so
                    // installed items show as such at once.
                    MaterialDownloadManager2.updateDownloadState(activity, materials);
                    // A first-page reply replaces both the adapter's rows and shown; a load-more
                    // reply only adds.
                    if (msg.what == 10) {
                        clearMaterials();
                        shown.clear();
                    }
                    shown.addAll(materials);
                    addMaterials(materials);
                    adapter.notifyDataSetChanged();
                    // The empty-state view follows the adapter's count after the rows are added.
                    noDataLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    listView.hideMoreProgress();
                    listView.getSwipeToRefresh().setRefreshing(false);
                    break;
                case 2:
                    dismissLoading();
                    listView.hideMoreProgress();
                    if (loadMode == 1) {
                        // Undoes the increment from onLoadMore, so the same page can be asked for
                        // again.
                        pageIndex--;
                    }
                    listView.getSwipeToRefresh().setRefreshing(false);
                    // The empty-state view appears only if nothing has ever loaded. A failed
                    // refresh or load-more keeps the rows already shown.
                    if (responseJson == null && adapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.show(R.string.network_bad, -1, 0);
                    break;
                case 5:
                    // arg1 is the material id, and the row's progress text carries the tag
                    // "process" plus that id. If the row is not on screen, nothing is found and
                    // nothing changes.
                    TextView process = (TextView) listView.findViewWithTag("process" + msg.arg1);
                    if (process != null) {
                        // arg2 is the progress divided by 10 in onDownloadProgress, shown capped
                        // at 100: 734 shows 73%, and 1050 shows 100%.
                        process.setText(Math.min(msg.arg2, 100) + "%");
                    }
                    break;
                case 3:
                    SiteInfoBean bean = (SiteInfoBean) msg.obj;
                    adapter.notifyDataSetChanged();
                    // Compares free space with the bytes still to fetch. A 10 MB file with 4 MB
                    // done needs 6 MB; less free space gives the storage-full message, otherwise
                    // the network message.
                    if (MaterialDownloadManager2.getAvailableSize() < bean.fileSize - bean.downloadLength) {
                        ToastUtil.show(R.string.download_sd_full_fail, -1, 0);
                    } else {
                        ToastUtil.show(R.string.network_bad, -1, 0);
                    }
                    break;
                case 4:
                    // A finished download rechecks every row shown, not only the one that
                    // finished, and gives the finished row its local file.
                    MaterialDownloadManager2.updateDownloadState(activity, shown);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void dismissLoading() {
        // Skips dismissing when the dialog is not showing or the activity is finishing or
        // destroyed.
        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Each download callback only posts a message, so the views are updated on messageHandler's
     * thread whatever thread the callback runs on.
     */
    @Override
    public void onDownloadProgress(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        messageHandler.sendMessage(messageHandler.obtainMessage(5, bean.materialID, bean.getProgress() / 10));
    }

    @Override
    public void onDownloadFailed(Exception e, String msg, Object object) {
        messageHandler.sendMessage(messageHandler.obtainMessage(3, object));
    }

    @Override
    public void onDownloadSuccess(Object object) {
        messageHandler.sendMessage(messageHandler.obtainMessage(4, object));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isConnected(activity)) {
                    // Unlike pull-to-refresh, reloading shows the loading dialog, since the list
                    // may be empty and offers no spinner.
                    loadingDialog.show();
                    requestFirstPage();
                } else {
                    ToastUtil.show(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isConnected(activity)) {
            // Replaces the list with the first page; the swipe spinner stops when the reply or
            // failure is handled.
            requestFirstPage();
        } else {
            ToastUtil.show(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int totalItemCount, int itemsBeforeMore, int firstVisibleItem) {
        // As in the sound list: the next page once the rows of the pages shown so far are
        // reached, while the server gives a next startId.
        if (startId > 0 && totalItemCount / pageSize >= pageIndex) {
            // With pageSize 50, a first page of 50 rows gives 50 / 50 = 1 >= pageIndex 1, so page
            // 2 is asked for. A first page of 30 rows gives 0, so no more are asked for.
            pageIndex++;
            loadMode = 1;
            listView.showMoreProgress();
            requestMaterials();
        } else {
            listView.hideMoreProgress();
        }
    }

    /** Gives a picked material's file back to the caller with result code 1, as the sound list does. */
    protected void returnMaterial(Material material) {
        // The caller reads the file path from "extra_data"; result code 1 marks a pick. Finishing
        // here closes the store activity.
        Intent intent = new Intent();
        intent.putExtra("extra_data", material.getAudioPath());
        activity.setResult(1, intent);
        activity.finish();
    }
}
