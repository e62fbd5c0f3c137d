/*
 * Shows a paged list of downloadable audio materials for one category and returns the chosen
 * item's audio path to the caller. requestMaterials posts a JSON request on a worker thread, and
 * messageHandler turns the reply into list rows on the main thread: code 10 replaces the list, 11
 * appends a page and 2 reports a failure. The download listener callbacks are forwarded to the
 * same handler as codes 5, 3 and 4, which update row views found by tag. startId, pageIndex and
 * loadMode are shared by the UI callbacks, the worker thread and the handler, and each path sets
 * them before it calls requestMaterials.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.MaterialAudioAdapter;
import com.midadex.videoslide.ads.FaceBookNativeAdForMaterialList;
import com.midadex.videoslide.ads.PingStartNativeAdForMaterialList;
import com.midadex.videoslide.dao.SoundsHistoryDao;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.gsonentity.MaterialResult;
import com.midadex.videoslide.gsonentity.SiteInfoBean;
import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.materialdownload.MaterialDownloadListener;
import com.midadex.videoslide.materialdownload.MaterialDownloadManager2;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.RequestIdUtil;
import com.midadex.videoslide.util.ResourceManager;
import com.midadex.videoslide.util.superlistviewandgridview.OnLoadMoreListener;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示音频列表
 */
public class MaterialSoundsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, MaterialAudioAdapter.OnMaterialClickListener, MaterialDownloadListener, OnLoadMoreListener {

    private RelativeLayout backLayout;

    private SuperListview listView;

    /**
     * 没有数据显示
     */
    private RelativeLayout emptyLayout;

    /**
     * 重新加载按钮
     */
    private Button reloadButton;

    /**
     * Built once in initViews with the history DAO and this activity as click listener; the load
     * handlers and the download handlers both refresh it.
     */
    private MaterialAudioAdapter adapter;

    /**
     * Read from the launching intent and sent to the server as typeId, so each instance lists a
     * single category.
     */
    private int categoryType;

    private String categoryTitle;

    /**
     * Last raw server reply; message 2 uses it together with the adapter count to decide whether
     * the empty layout appears.
     */
    private String responseJson;

    public Handler handler = new Handler();

    /**
     * Server paging cursor: 0 asks for the first page, and each successful parse replaces it with
     * the reply's nextStartId for the next load-more request.
     */
    private int startId = 0;

    /**
     * 一次请求数据中包含的数据项
     */
    private int pageSize = 50;

    /**
     * 0 for a first page, reload or pull-to-refresh, 1 for load-more; it picks message 10 or 11 in
     * the worker and tells message 2 whether to roll pageIndex back.
     */
    private int loadMode;

    /**
     * Copied from the intent (default 0) and handed to the adapter unchanged.
     */
    private int showAddIcon = 0;

    /**
     * Number of pages requested so far; onLoadMore compares it with the row count before it asks
     * for another page.
     */
    private int pageIndex = 1;

    /**
     * Every row loaded so far, ads included; message 4 passes this whole list to the download
     * manager so state is refreshed across all pages.
     */
    private ArrayList<Material> materials;

    /**
     * Rows from the most recent load-more reply only; they are appended to materials and handed to
     * the adapter.
     */
    private ArrayList<Material> newMaterials;

    private LoadingDialog loadingDialog;

    private ResourceManager resourceManager;

    /**
     * Intent flag passed through to the adapter.
     */
    private boolean pushOpen;

    /**
     * History of sounds; a material whose id is found here loses its new mark when a page is
     * parsed.
     */
    private SoundsHistoryDao materialDao;

    /**
     * Kept so the worker-thread callbacks and dismissLoading can refer to this activity.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_sounds);
        activity = this;

        // Extras are read before initViews because the title text and the adapter's constructor
        // arguments come from them; without extras the fields keep their defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pushOpen = extras.getBoolean("pushOpen");
            categoryType = extras.getInt("category_type");
            categoryTitle = extras.getString("category_title", "");
            showAddIcon = extras.getInt("is_show_add_icon", 0);
        }

        initViews();
        // The dialog has to exist before loadFirstPage runs, since that method shows it.
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadFirstPage();
        resourceManager = ResourceManager.getInstance();
        PushAgent.getInstance(activity).onAppStart();

    }

    /**
     * Starts a first-page load only when the list is empty, so a list that already has rows is
     * left alone. Offline, it shows the empty layout instead of making a request.
     */
    private void loadFirstPage() {
        if (NetworkUtil.isConnected(this)) {
            emptyLayout.setVisibility(View.GONE);
            if (adapter == null || adapter.getCount() == 0) {
                // Resetting the cursor and page count makes the reply come back as message 10,
                // which replaces the adapter contents.
                startId = 0;
                pageIndex = 1;
                loadingDialog.show();
                loadMode = 0;
                requestMaterials(loadMode);
            }
        } else {
            if (adapter == null || adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it comes to the
        // foreground.
        VideoEditorApplication.getInstance().currentActivity = this;
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (adapter != null) {
            // Stops the adapter's selected loader when the screen leaves the foreground.
            adapter.cancelSelectedLoader();
        }
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(categoryTitle);

        listView = (SuperListview) findViewById(R.id.lv_music_list_material);
        listView.setRefreshListener(this);
        // The same accent colour is passed four times for the refresh spinner.
        listView.setRefreshingColor(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));
        // Registers this activity as the load-more listener; onLoadMore then decides whether
        // another page is fetched.
        listView.setupMoreListener(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);

        emptyLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
        materialDao = new SoundsHistoryDao(this);
        adapter = new MaterialAudioAdapter(activity, pushOpen, showAddIcon, materialDao, this);
        listView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared ResourceManager instance obtained in onCreate.
        resourceManager.release();
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            // Redraws rows when the screen becomes visible again, so download states changed
            // elsewhere appear.
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    /**
     * Sends one page request on a new thread and reports the result to messageHandler. Offline, it
     * returns early without a message, and it shows the empty layout only if no rows are loaded.
     */
    private void requestMaterials(final int loadMode) {
        if (!NetworkUtil.isConnected(this)) {
            if (adapter == null || adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            return;
        }

        // The network call runs off the main thread; startId and categoryType are read from the
        // fields at the moment the body is built.
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("versionName", VideoEditorApplication.versionName);
                    object.put("lang", VideoEditorApplication.languageCode);
                    object.put("typeId", categoryType);
                    object.put("startId", startId);
                    // The material type is sent as the fixed string "4".
                    object.put("materialType", "4");
                    object.put("requestId", RequestIdUtil.create());

                    String url = "/soundClient/getSounds.htm?";
                    String response = ApiClient.post(url, object.toString());
                    // A null or empty reply counts as a server error and goes to message 2.
                    if (response == null || response.equals("")) {
                        LogUtil.log("MaterialMusicActivity", "获取失败,没有更新......");
                        // 访问服务器错误
                        messageHandler.sendEmptyMessage(2);
                    } else {

                        try {

                            // The raw response is kept in a field, and messages 10 and 11 also
                            // carry their own copy, which they store and parse on the main
                            // thread. Message 2 reads the field to decide whether the empty
                            // layout is shown. It is stored before retCode is checked.
                            responseJson = response;

                            JSONObject jsonObject = new JSONObject(response);
                            // nextStartId is read before retCode is checked, so the paging cursor
                            // moves even when retCode is not 1. If the key is missing, getInt
                            // throws, the JSONException is caught below and message 2 is sent to
                            // the handler.
                            startId = jsonObject.getInt("nextStartId");
                            // Only retCode 1 counts as success; the reply is passed as the message
                            // object so the handler parses it on the main thread.
                            if (jsonObject.getInt("retCode") == 1) {
                                // 以当前的加载方式决定是首页还是更多
                                if (loadMode == 0) {
                                    messageHandler.obtainMessage(10, response).sendToTarget();
                                } else {
                                    messageHandler.obtainMessage(11, response).sendToTarget();
                                }
                            } else {
                                LogUtil.log("MaterialMusicActivity", "获取失败,没有更新......");
                                messageHandler.sendEmptyMessage(2);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(2);
                        }

                    }

                } catch (Exception e) {
                    // Failures outside the JSON parse, such as an exception from the post, are
                    // only printed and no message is sent.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Created with the activity on the main thread, so every case below runs there and may touch
     * views. Codes: 10 first page, 11 next page, 2 load error, 5 download progress, 3 download
     * failure, 4 download success.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:// 获取素材列表
                    dismissLoading();
                    responseJson = (String) msg.obj;
                    if (responseJson != null && !responseJson.equals("")) {
                        emptyLayout.setVisibility(View.GONE);

                        Gson gson = new Gson();
                        // Gson maps the whole reply onto MaterialResult; the list and resource_url
                        // come from that object.
                        MaterialResult audio = gson.fromJson(responseJson, MaterialResult.class);
                        String resource_url = audio.getResource_url();

                        materials = new ArrayList<Material>();
                        materials = audio.getMateriallist();

                        Material material;

                        // Icon and picture paths are joined to resource_url by plain string
                        // joining, so a base of "base/" and an icon of "a.png" give "base/a.png".
                        for (int j = 0; j < materials.size(); j++) {
                            materials.get(j).setMaterial_icon(
                                    resource_url + materials.get(j).getMaterial_icon());

                            materials.get(j).setMaterial_pic(
                                    resource_url + materials.get(j).getMaterial_pic());
                            if (materialDao.getMaterial(materials.get(j).getId()) != null) {
                                materials.get(j).setIs_new(0);
                            }
                        }
                        // Download state is refreshed on the parsed list before it reaches the
                        // adapter, so rows are drawn with their current state.
                        MaterialDownloadManager2.updateDownloadState(MaterialSoundsActivity.this, materials);
                        // At most one ad row is added to the first page: the first provider is
                        // used if it has a material and its flag is set, otherwise the second if
                        // its flag is set.
                        if (FaceBookNativeAdForMaterialList.getInstace().material != null
                                && FaceBookNativeAdForMaterialList.getInstace().isFaceBook) {
                            material = FaceBookNativeAdForMaterialList.getInstace().material;
                            int indexmore = (int) (Math.random() * (3)) + 1;
                            if (materials.size() >= 1) {
                                int index;
                                // The index is never 0, so the first server item always stays on
                                // top. With 2 items the index is 1 or 2, and 2 appends at the end;
                                // with more than 3 it is 1 to 4.
                                if (materials.size() <= 3) {
                                    index = (int) (Math.random() * materials.size()) + 1;
                                } else
                                    index = (int) (Math.random() * (4)) + 1;

                                materials.add(index, material);
                            }
                        } else if (PingStartNativeAdForMaterialList.getInstace().isPingStart) {
                            material = PingStartNativeAdForMaterialList.getInstace().material;
                            int indexmore = (int) (Math.random() * (3)) + 1;
                            if (materials.size() >= 1) {
                                int index;
                                if (materials.size() <= 3) {
                                    index = (int) (Math.random() * materials.size()) + 1;
                                } else
                                    index = (int) (Math.random() * (4)) + 1;
                                materials.add(index, material);
                            }
                        }
                        // A fresh first page means one page has been loaded, so the load-more gate
                        // starts again from 1.
                        pageIndex = 1;
                        // Clearing before adding makes pull-to-refresh and reload replace the rows
                        // instead of duplicating them.
                        adapter.clearMaterials();
                        adapter.addMaterials(materials, true);
                        listView.hideMoreProgress();
                    } else if (adapter == null || adapter.getCount() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case 11:// 加载更多
                    dismissLoading();
                    responseJson = (String) msg.obj;
                    Gson gson = new Gson();
                    MaterialResult audio = gson.fromJson(responseJson, MaterialResult.class);
                    String resource_url = audio.getResource_url();

                    newMaterials = new ArrayList<Material>();
                    newMaterials = audio.getMateriallist();

                    // Same path prefixing and history check as for the first page, applied to the
                    // new page only.
                    for (int j = 0; j < newMaterials.size(); j++) {
                        newMaterials.get(j).setMaterial_icon(resource_url + newMaterials.get(j).getMaterial_icon());

                        newMaterials.get(j).setMaterial_pic(resource_url + newMaterials.get(j).getMaterial_pic());
                        if (materialDao.getMaterial(newMaterials.get(j).getId()) != null) {
                            newMaterials.get(j).setIs_new(0);
                        }
                        
                    }

                    MaterialDownloadManager2.updateDownloadState(MaterialSoundsActivity.this, newMaterials);
                    // The full list grows here, while the adapter is given only the new rows.
                    materials.addAll(newMaterials);
                    adapter.setMaterials(newMaterials);
                    listView.hideMoreProgress();
                    break;

                case 2:// 访问服务器错误
                    dismissLoading();
                    listView.hideMoreProgress();
                    // onLoadMore raised pageIndex before the request, so a failed load-more lowers
                    // it again and the same page can be asked for on the next scroll.
                    if (loadMode == 1) {
                        pageIndex -= 1;
                    }
                    // An earlier reply or any existing rows keep the list visible; only a screen
                    // that has never had data shows the empty layout.
                    if ((responseJson == null || responseJson.equals(""))
                            && (adapter == null || adapter.getCount() == 0)) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    ToastUtil.showToast(R.string.network_bad, -1, 0);
                    break;

                case 5:// 下载进度
                    int materialID = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");

                    // The value is capped at 100 so the label never goes above "100%".
                    if (process > 100) {
                        process = 100;
                    }
                    if (listView != null) {
                        // A value of 0 is skipped, and the label is looked up by its tag; rows
                        // that are not currently built give null and are left unchanged.
                        if (process != 0) {
                            TextView pb_process = (TextView) listView.findViewWithTag("process" + materialID);
                            if (pb_process != null) {
                                pb_process.setText(process + "%");
                            }
                        }
                    }
                    break;
                case 3:// 下载失败
                    SiteInfoBean bean = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (bean == null) {
                        break;
                    }
                    // The adapter is notified first so every row redraws, and then the state
                    // button of this material, if it is on screen, gets the fixed label.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        Button bt_state = (Button) listView.findViewWithTag("state" + bean.materialID);
                        // 设置标记
                        if (bt_state != null) {
                            bt_state.setText("暂停");
                            bt_state.invalidate();
                        }
                    }
                    // If free space is smaller than the bytes still missing (fileSize minus
                    // downloadLength), the storage-full toast is shown; otherwise the network
                    // toast appears only when offline.
                    if (MaterialDownloadManager2.getAvailableSize() < bean.fileSize - bean.downloadLength) {
                        ToastUtil.showToast(
                                R.string.download_sd_full_fail,
                                -1, 0);
                        break;
                    } else if (!NetworkUtil.isConnected(MaterialSoundsActivity.this)) {
                        ToastUtil.showToast(R.string.network_bad, -1, 0);
                    }
                    break;
                case 4:// 下载完成
                    MobclickAgent.onEvent(MaterialSoundsActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    int materialID1 = msg.getData().getInt("materialID");
                    // The whole materials list is refreshed, since the finished item may be on any
                    // loaded page.
                    MaterialDownloadManager2.updateDownloadState(MaterialSoundsActivity.this, materials);
                    if (listView != null) {
                        // On the visible row the download button is hidden and the play icon is
                        // shown, so the item can be previewed without waiting for the adapter
                        // redraw.
                        Button bt_state2 = (Button) listView.findViewWithTag("state" + materialID1);
                        // 隐藏下载按钮
                        if (bt_state2 != null) {
                            bt_state2.setVisibility(View.GONE);
                        }

                        ImageView ib_preview = (ImageView) listView.findViewWithTag("play" + materialID1);
                        if (ib_preview != null) {
                            ib_preview.setVisibility(View.VISIBLE);
                        }

                    } else {
                        LogUtil.log("MaterialMusicActivity", "gv_album_list为空");
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        LogUtil.log("MaterialMusicActivity", "albumGridViewAdapter为空");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dismisses the dialog only while it is showing and the activity is neither finishing nor
     * destroyed.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null
                && !activity.isFinishing()) {
            if (!VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }

        }
    }

    /**
     * Called by the download manager; the bean's progress is divided by 10 (455 gives 45) and
     * posted as message 5 so the label is set on the main thread.
     */
    @Override
    public void onDownloadProgress(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null)
            return;
        int process = bean.getProgress() / 10;

        Message msg = messageHandler.obtainMessage();
        msg.getData().putInt("materialID", bean.materialID);
        msg.getData().putInt("process", process);
        msg.what = 5;
        messageHandler.sendMessage(msg);
    }

    @Override
    public synchronized void onDownloadFailed(Exception e, String msg, Object object) {

        LogUtil.log("MaterialMusicActivity", "updateProcess(Exception e, String msg,Object object)");
        LogUtil.log("MaterialMusicActivity", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null)
            return;
        LogUtil.log("MaterialMusicActivity", "bean.materialID为" + bean.materialID);
        LogUtil.log("MaterialMusicActivity", "bean.state为" + bean.state);
        // 标记为下载出错
        bean.state = 6;
        Bundle data = new Bundle();
        data.putString("msg", msg);

        data.putSerializable("item", bean);
        Message message = Message.obtain();
        message.setData(data);
        message.what = 3;
        messageHandler.sendMessage(message);
    }

    /**
     * Resets the bean's downloaded length and posts message 4 with the material id, so the row can
     * switch from download to play.
     */
    @Override
    public void onDownloadSuccess(Object object) {

        SiteInfoBean bean = (SiteInfoBean) object;
        LogUtil.log("MaterialMusicActivity", "materialID" + bean.materialID);
        LogUtil.log("MaterialMusicActivity", "bean.sFileName" + bean.sFileName);
        LogUtil.log("MaterialMusicActivity", "bean.sFilePath" + bean.sFilePath);
        LogUtil.log("MaterialMusicActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
        LogUtil.log("MaterialMusicActivity", "bean.materialVerCode" + bean.materialVerCode);
        LogUtil.log("MaterialMusicActivity", "bean.fileSize" + bean.fileSize);
        LogUtil.log("MaterialMusicActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);

        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        String sizePath = filePath + ".size";
        LogUtil.log("MaterialMusicActivity", "filePath" + filePath);
        LogUtil.log("MaterialMusicActivity", "zipPath" + zipPath);
        LogUtil.log("MaterialMusicActivity", "zipName" + zipName);
        LogUtil.log("MaterialMusicActivity", "解压完成状态");
        bean.downloadLength = 0;

        Bundle data = new Bundle();
        data.putInt("materialID", bean.materialID);

        Message message = Message.obtain();
        message.setData(data);
        message.what = 4;
        messageHandler.sendMessage(message);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // The back row finishes the screen through the application helper.
                VideoEditorApplication.finishActivity(this);

                break;

            // Reload resets the cursor and page count like loadFirstPage, but requests even when
            // rows already exist.
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isConnected(this)) {
                    pageIndex = 1;
                    loadingDialog.show();
                    startId = 0;
                    loadMode = 0;
                    requestMaterials(loadMode);
                } else {
                    ToastUtil.showToast(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Pull-to-refresh resets paging and loads with mode 0 without the dialog; message 10 then
     * replaces the rows.
     */
    @Override
    public void onRefresh() {

        if (NetworkUtil.isConnected(this)) {
            pageIndex = 1;
            startId = 0;
            loadMode = 0;
            requestMaterials(loadMode);
        } else {
            ToastUtil.showToast(R.string.network_bad, -1, 0);
        }

    }

    @Override
    public void onLoadMore(int totalItemCount, int itemsBeforeMore, int firstVisibleItem) {

        // Paging gate. With pageSize 50 and pageIndex 1, 49 rows give 49/50 = 0 and only hide the
        // spinner, while 50 rows give 1 >= 1 and request page 2. After that, pageIndex is 2 and 100
        // rows are needed. The ad row inserted into the first page is counted like any other row.
        if (totalItemCount / pageSize >= pageIndex) {
            if (NetworkUtil.isConnected(activity)) {
                // The page count is raised before the request so a second scroll event does not
                // ask for the same page; message 2 undoes it on failure.
                pageIndex = pageIndex + 1;
                listView.showMoreProgress();
                loadMode = 1;
                requestMaterials(loadMode);
            } else {
                ToastUtil.showToast(R.string.network_bad, -1, 0);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }
    }

    /**
     * Returns the selected material's audio path under "extra_data" with result code 1 and closes
     * the screen.
     */
    @Override
    public void onMaterialClick(MaterialAudioAdapter adapter, Material material) {
        Intent intent = new Intent();
        intent.putExtra("extra_data", material.getAudioPath());
        setResult(1, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The application helper is called before the default back handling.
        VideoEditorApplication.finishActivity(this);
        super.onBackPressed();
    }

}
