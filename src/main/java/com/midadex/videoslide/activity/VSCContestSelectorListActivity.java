/*
 * Lets the user pick a contest and then either uploads the video or hands the choice back to the
 * caller. onCreate reads the "tag" and "path" extras and requests the homepage data through
 * VSCommunityRequest. The contest list from that reply fills ContestSelectorAdapter. contestList,
 * homepageData and selectedItem are shared between the request callbacks and the click handlers.
 * UI changes made from callbacks are posted through mainHandler. A row tap marks one item. The
 * next button then stores its id and name in VideoEditorApplication's static fields before
 * uploading or returning.
 */
package com.midadex.videoslide.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.ContestSelectorAdapter;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.obsavel.VsCommunity.entity.ContestListParam;
import com.obsavel.VsCommunity.entity.HotVideoDataparam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择投稿活动界面
 */
@Deprecated
public class VSCContestSelectorListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView titleView; // 顶部标题
	private ImageView nextImage;
	private RelativeLayout backLayout; // 顶部返回图标布局
	private RelativeLayout nextLayout; // 顶部显示下一步布局
	private SuperListview listView;
	private List<HotVideoDataparam.ContestItem> contestList;
	private Context context;
	private RelativeLayout noDataLayout;
	private Button reloadButton;
	private LoadingDialog loadingDialog;
	private VSCommunityRequest request;
	private ContestSelectorAdapter adapter;
	private HotVideoDataparam homepageData;
	private int page;
	private boolean dataLoaded;
	/**
	 * File path from the "path" extra; it is only used when sourceTag selects the direct upload
	 * branch.
	 */
	private String videoPath;
	/**
	 * Comes from the "tag" extra, default 1. Values 1 and 4 upload directly; any other value
	 * returns RESULT_OK to the caller instead.
	 */
	private int sourceTag;
	/**
	 * Built in onCreate with the no-argument constructor, so it is bound to the main thread's
	 * looper. Runnables posted from request callbacks therefore touch views on the UI thread.
	 */
	public Handler mainHandler;
	/**
	 * Set only by onItemClick; itemSelected guards every read of it in onClick.
	 */
	private HotVideoDataparam.ContestItem selectedItem;
	private boolean itemSelected;
	private FrameLayout.LayoutParams layoutParams = null;
	private boolean loading = false;
	private boolean refreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vsc_contest_selector_list_activity);
		context = this;
		itemSelected = false;

		Intent intent = getIntent();
		sourceTag = intent.getIntExtra("tag", 1);
		videoPath = intent.getStringExtra("path");
		mainHandler = new Handler();
		contestList = new ArrayList<HotVideoDataparam.ContestItem>();
		dataLoaded = false;
		initViews();
		// The first load neither checks the network nor shows loadingDialog. A failed reply (state
		// other than 1) leaves the empty list and the hidden no-data layout as they are.
		this.requestHomepage();

	}

	// 初始化各View
	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.vtn_back);
		backLayout.setOnClickListener(this);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);

		nextLayout = (RelativeLayout) findViewById(R.id.vtn_next);
		nextLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.vsc_games_string);
		nextImage = (ImageView) findViewById(R.id.iv_next_upload);
		nextImage.setVisibility(View.VISIBLE);

		listView = (SuperListview) findViewById(R.id.superlistview);
		listView.setRefreshListener(VSCContestSelectorListActivity.this);
		listView.setRefreshingColor(getResources().getColor(R.color.orange),
				getResources().getColor(R.color.blue),
				getResources().getColor(R.color.green),
				getResources().getColor(R.color.red));

		noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
		noDataLayout.setVisibility(View.GONE);
		reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
		reloadButton.setOnClickListener(this);

		adapter = new ContestSelectorAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The dialog can be dismissed with back but not by tapping outside. Only the reload button
		// shows it, and dismissLoading closes it.
		loadingDialog = LoadingDialog.create(VSCContestSelectorListActivity.this);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// With reload true, loadContests reuses homepageData when it already holds contests, so a
		// second tap can redraw without a request.
		case R.id.btn_reload_material_list:
			if (NetworkUtil.isConnected(this)) {
				 loadingDialog.show();
				loadContests(1, true);
			} else {
				ToastUtil.show(R.string.network_bad, -1, 0);
			}
			break;
		case R.id.vtn_back:
			finish();
			break;
		case R.id.vtn_next:
			// The next button does nothing until a row has been tapped at least once.
			if(itemSelected){
				VideoEditorApplication.selectedContestId  = selectedItem.getId();
				VideoEditorApplication.selectedContestName  = selectedItem.getCategory_name();
				// A tag of 1 or 4 starts the upload at once. The activity finishes only when
				// videoPath is non-null, and it still finishes without uploading if no file exists
				// at that path.
				if (1 == sourceTag || 4 == sourceTag) {
					if(this.videoPath != null){
						 File f = new File(videoPath);
				      	   if(f != null && f.exists() && f.isFile()){
				      		   VSCommunityUtils.upLoadVideoAndStartYoutubeService(context, videoPath, f, 1); 
				      	   }
				      	 finish();
					}
				} else {
					// The caller gets is_draft=true and reads the chosen contest from
					// VideoEditorApplication.selectedContestId and selectedContestName, which were
					// set just above.
					Intent i = new Intent();
					i.putExtra("is_draft", true);
					setResult(RESULT_OK, i);
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	// 消息处理
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 2 logs the failure and shows the network toast; all other codes are ignored.
			case 2:
				LogUtil.log("VSCContestSelectorListActivity", "get_data_failed");
				ToastUtil.show(R.string.network_bad, -1, 0);
				break;
			default:
				break;
			}
		}
	};

	// 请求单次数据
	 private void requestHomepage()
	{
		ContestListParam gb = new ContestListParam();
		gb.setActionId("/featrue/getHomepageData.htm");
		gb.setParam_type(1);
		gb.setLang(VideoEditorApplication.languageCode);
		gb.setUserId(VscUserinfoSession.getUserID());
		request = VSCommunityRequest.getInstance();
		request.putParam(gb, this, new VSApiInterFace() {

			@Override
			public void VideoShowActionApiCallBake(String AID, int state,
					String data) {
				// The callback checks the action id, so replies for other actions sent through the
				// shared VSCommunityRequest instance are ignored.
				if (AID.equals("/featrue/getHomepageData.htm")) {
		                 if(state == 1){
		                	
				HotVideoDataparam hrdp = HotVideoDataparam.parseHotVideoData(data);
				// Caching the parsed reply lets a later reload call of loadContests redraw from
				// memory.
				homepageData = hrdp;
				contestList = homepageData.getContestlist();
				showContests(contestList);

						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								noDataLayout.setVisibility(View.GONE);
							}
						});
		                 }
		                 
					
				}
			}
		});
		request.sendRequest("/featrue/getHomepageData.htm");
	}

	private void loadContests(final int pageNumber, boolean reload) {
		// The network is used unless reload is true and the cached data has a non-empty contest
		// list. For example, onRefresh passes false and always fetches. The reload button with
		// three cached contests goes straight to the final branch and sends no request.
		if (!(reload && (homepageData != null)
				&& (homepageData.getContestlist() != null) && (homepageData
				.getContestlist().size() > 0))) {
			if (NetworkUtil.isConnected(this)) {
				ContestListParam gb = new ContestListParam();
				gb.setActionId("/featrue/getHomepageData.htm");
				gb.setParam_type(1);
				gb.setLang(VideoEditorApplication.languageCode);
				gb.setUserId(VscUserinfoSession.getUserID());
				request = VSCommunityRequest.getInstance();
				request.putParam(gb, this, new VSApiInterFace() {

					@Override
					public void VideoShowActionApiCallBake(String AID, int state,
							String data) {
						if (AID.equals("/featrue/getHomepageData.htm")) {
							// The dialog is closed before the data is inspected, so it closes on
							// every reply for this action, whether it succeeded or failed.
							dismissLoading();
							// Any non-empty reply hides the no-data layout, even when state is not
							// 1. In that case only the refresh spinner is stopped.
							if (data != null && !data.equals("")) {
								mainHandler.post(new Runnable() {

									@Override
									public void run() {
										noDataLayout.setVisibility(View.GONE);
									}
								});
				                 if(state == 1){
								HotVideoDataparam hrdp = HotVideoDataparam
										.parseHotVideoData(data);
								homepageData = hrdp;
								page = pageNumber;
								listView.hideProgress();
								contestList = homepageData
										.getContestlist();
								showContests(contestList);
									
								}
				                 else{
				                	 try {
											listView.hideProgress();
										} catch (Exception ex) {
											ex.printStackTrace();
										}
				                 }
							} else {
								// An empty reply shows the no-data layout only when the adapter
								// has no rows, so a list already on screen stays visible.
								if (!(adapter != null && adapter.getCount() > 0)) {
									mainHandler.post(new Runnable() {

										@Override
										public void run() {
											noDataLayout.setVisibility(View.VISIBLE);
										}
									});
								}
							}
						}
					}
				});
				request.sendRequest("/featrue/getHomepageData.htm");
			} else {
				dismissLoading();
				// Offline, this change runs directly on the calling thread rather than through
				// mainHandler.
				if (!(adapter != null && adapter.getCount() > 0)) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			dismissLoading();
			page = pageNumber;
			listView.hideProgress();
			contestList = homepageData.getContestlist();
			showContests(contestList);
		}
	}

	/**
	 * Posting setItems through mainHandler lets the request callbacks call this method as well as
	 * UI handlers.
	 */
	void showContests(final List<HotVideoDataparam.ContestItem> contests) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				adapter.setItems(contests);
			}
		});

	}

	private void dismissLoading() {
		// The dialog is dismissed only while the activity is neither finishing nor reported
		// destroyed by VideoEditorApplication.isActivityDestroyed.
		if (loadingDialog != null && loadingDialog.isShowing()
				&& this != null && !isFinishing()
				&& !VideoEditorApplication.isActivityDestroyed(this)) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.isConnected(this)) {
			// reload is false here, so a pull-to-refresh always sends a new request when
			// connected.
			loadContests(1, false);
		} else {
			ToastUtil.show(R.string.network_bad, -1, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into contestList, so adapter rows must keep that
		// order. For example, tapping position 2 of four items clears isShow on items 0, 1 and 3,
		// sets it on item 2, and makes item 2 selectedItem.
		for(int i=0; i < contestList.size(); i++){
			HotVideoDataparam.ContestItem item = contestList.get(i);
			if(i == position){
				selectedItem = item;
				itemSelected = true;
				item.setIsShow(true);
			}else{
				item.setIsShow(false);
			}
		}
		
		showContests(contestList);
		// The next icon is swapped once a contest is chosen, matching the point where the next
		// button starts acting.
		nextImage.setImageResource(R.drawable.ic_vsc_uplod_3);
	}
}
