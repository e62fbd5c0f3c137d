/*
 * Binds a growing list of audio materials to list rows and runs each row's download lifecycle.
 * getView reads the material's state code from the application-wide state map, and for active or
 * paused downloads also from the shared task list. It then sets the row's buttons, badges and
 * progress text to match, while ad-type rows only swap in the ad layout. onClick dispatches a
 * download-button tap on that state code. New downloads and updates pass through a worker thread
 * to downloadHandler, which calls downloadMaterial on the adapter's thread, while pause and resume
 * act on the download service directly and also write the state map, so the next bind shows the
 * same state.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.MaterialDetailActivity;
import com.midadex.videoslide.ads.FaceBookNativeAdForMaterialList;
import com.midadex.videoslide.ads.NativeAdBinder;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.gsonentity.SiteInfoBean;
import com.midadex.videoslide.materialdownload.MaterialDownloadManager;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.midadex.videoslide.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xvideo.videoeditor.database.ConfigServer;

public class MaterialMusicAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Per-row cache of looked-up views, plus the bound material, its position and the state code
	 * onClick dispatches on: 0 not downloaded, 1 downloading, 2 and 3 downloaded, 4 update, 5
	 * paused.
	 */
	public class ViewHolder {
		public Material item;
		public int position;
		public ImageView cover;
		public ImageView completeIcon;
		public ImageView newIcon;
		public ImageView newNameIcon;
		public TextView nameView;
		public Button stateButton;
		public Button downloadButton;
		public Button processButton;
		public int state = 0;
		public String iconUrl;
		public String requestUrl;
		public boolean reused = false;

		public FrameLayout itemLayout;
		public FrameLayout adLayout;
		public RelativeLayout adRoot;
		public ImageView adCover;
		public TextView adName;
		public TextView adPaper;
		public Button adActionButton;
		/** 音频标识 */
		public ImageView soundIcon;
	}

	/**
	 * Builds the download task for item and hands it to MaterialDownloadManager; returns true only
	 * when the second element of the array addDownload returns is "0". state is the holder state
	 * the tap saw, and verCode is the installed version sent next to the item's newVerCode.
	 */
	private boolean downloadMaterial(Material item, String url, int state, int verCode) {
		// With material id 42, verCode 0 and ver_code 3 this yields the endpoint followed by
		// "&lang=" plus languageCode and "&osType=1&materialId=42&verCode=0&newVerCode=3".
		String download_url = downloadUrl + "&lang=" + VideoEditorApplication.languageCode + "&osType=1&materialId=" + item.getId() + "&verCode=" + verCode + "&newVerCode=" + item.getVer_code();
		String path = StoragePaths.getMaterialDir();
		String callbackinfo = item.getId() + "";
		String title = item.getMaterial_name();
		String imgurl = item.getMaterial_icon();
		int materialID = item.getId();
		int materialType = item.getMaterial_type();
		int materialVerCode = item.getVer_code();
		int material_file_szie = item.getFile_size();
		double price = item.getPrice();
		String material_paper = item.getMaterial_paper();
		String material_detail = item.getMaterial_detail();
		String material_pub_time = item.getPub_time();
		int new_ = item.getIs_new();
		String maitiral_pic = item.getMaterial_pic();
		int material_sort = item.getMaterial_sort();
		Gson gson = new Gson();
		// The item list travels to the download task as JSON; a blank result aborts with a retry
		// toast and returns false.
		String itemList = gson.toJson(item.getItemlist());
		LogUtil.info("MaterialMusicAdapter", "itemList为" + itemList);
		if(itemList != null && itemList.trim().length() > 0) {

			String downUrl = "";
			// Only an update (state 4) gets the "supdate" marker; a new download passes an empty
			// string.
			if(state == 4) {// 更新
				downUrl = "supdate";
			}
			SiteInfoBean bean = new SiteInfoBean(download_url, path, callbackinfo,
					0, title, imgurl, materialID, item.music_id, materialType, verCode, materialVerCode, price,
					material_paper, material_detail, material_pub_time, new_, maitiral_pic, material_sort, itemList,
					material_file_szie, state, 1, null, null, null, downUrl);
			String[] materialFeards = MaterialDownloadManager.addDownload(bean, context);
			if(materialFeards[1] != null && materialFeards[1].equals("0")) {
				return true;
			}
		} else {
			ToastUtil.show(R.string.download_fail_try_again, -1, 0);
		}
		return false;
	}

	/**
	 * When true, each successful download request also records a push-message analytics event.
	 */
	private Boolean fromPushMessage = false;
	/**
	 * Receives the material whose complete icon was tapped, only when mode is not 0.
	 */
	public static interface OnDownloadClickListener {
		public void onItemAction(MaterialMusicAdapter adapter, Material item);
	}

	/**
	 * Package-private so NativeAdListener can report analytics through it.
	 */
	Context context;
	@Override
	public Object getItem(int position) {
		return getMaterial(position);
	}

	/**
	 * 0 shows the downloaded icon with no click action; any other value shows an add icon that
	 * calls listener.
	 */
	private int mode;
	private OnDownloadClickListener listener;
	private LayoutInflater inflater;
	private List<Material> materials;
	private DisplayImageOptions coverOptions;
	/**
	 * Base endpoint ending in "?"; every request appends its parameters starting with "&".
	 */
	private String downloadUrl;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the adapter. Worker
	 * threads post here so the task is added and the views are touched on that thread.
	 * The clicked holder and item travel with the message, so they are the ones from the click.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 1:// 请求下载素材
				Object[] clicked = (Object[]) msg.obj;
				ViewHolder clickedHolder = (ViewHolder) clicked[0];
				Material clickedItem = (Material) clicked[1];
				// arg1 carries the holder state the click saw (0 new, 4 update); the bundle
				// carries the installed version, read as 0 when absent.
				if(downloadMaterial(clickedItem, clickedItem.getMaterial_name(), msg.arg1,
						msg.getData().getInt("oldVerCode", 0))) {
					if(fromPushMessage) {
						MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
					}
					// getView may have rebound this holder to another material while the request
					// was in flight, so the row is marked downloading only if it still shows the
					// clicked item; the comparison is by reference.
					if(clickedHolder.item == clickedItem) {
						clickedHolder.state = 1;
						clickedHolder.stateButton.setVisibility(View.VISIBLE);
						clickedHolder.processButton.setVisibility(View.VISIBLE);
						clickedHolder.processButton.setText("0%");
					}
				}
				break;
			}
		}
	};
	/**
	 * Holder of the most recent download-button tap; it is overwritten on every tap, so the worker
	 * threads capture their own copies.
	 */
	private ViewHolder selectedHolder;
	/**
	 * Native ad binders keyed by material; getView hands a row's sound icon to the binder found
	 * for its item.
	 */
	private Map<Material, NativeAdBinder> adBindings;

	/**
	 * Starts with an empty list; rows appear only after addMaterials or setMaterials.
	 */
	public MaterialMusicAdapter(Context context, Boolean fromPushMessage, int mode, OnDownloadClickListener l) {
		super();
		this.context = context;
		this.mode = mode;
		this.listener = l;
		this.inflater = LayoutInflater.from(context);
		this.materials = new ArrayList<Material>();
		coverOptions = ImageOptionsFactory.createOptions(R.drawable.photo, true, true, true);
		this.downloadUrl = ConfigServer.getZoneUrl() + "/musicClient/downloadMaterial.htm?";
		this.fromPushMessage = fromPushMessage;
		this.adBindings = new HashMap<Material, NativeAdBinder>();
	}

	/**
	 * Appends candidate and ignores null or empty input. The view refreshes only when isUpdate is
	 * true, so a caller can add several batches with false and notify once.
	 */
	public void addMaterials(ArrayList<Material> candidate, boolean isUpdate) {
		if(candidate == null || candidate.size() <= 0) {
			return;
		}
		materials.addAll(candidate);
		LogUtil.debug("MaterialMusicAdapter", "setList() materialLst.size()" + materials.size());
		if(isUpdate)
			notifyDataSetChanged();
	}

	/**
	 * Despite the name, this appends to the existing list and adopts arrayList as the list only
	 * when none exists; every non-null input triggers a refresh.
	 */
	public void setMaterials(ArrayList<Material> arrayList) {
		if(arrayList == null) {
			return;
		}
		if(materials == null) {
			materials = arrayList;
			notifyDataSetChanged();
		} else {
			materials.addAll(arrayList);
			LogUtil.debug("MaterialMusicAdapter", "setList() materialLst.size()" + materials.size());
			notifyDataSetChanged();
		}

	}

	/**
	 * Does not notify the view, so stale rows stay until a later add or set call refreshes it.
	 */
	public void clearMaterials() {
		materials.clear();
	}

	@Override
	public int getCount() {
		return materials != null ? materials.size() : 0;
	}

	/**
	 * Throws IndexOutOfBoundsException for a location outside 0 to getCount() - 1.
	 */
	public Material getMaterial(int location) {
		return materials.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows are added before an item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Material item = getMaterial(position);
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.material_listview_audio, parent, false);
		}
		// A freshly inflated view has no tag, so the holder is built once per inflated view and
		// reused when the view is recycled.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(holder == null) {
			holder = new ViewHolder();
			holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name_material_item);
			holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
			// The adapter handles download-button taps itself; onClick finds the row through the
			// holder stored as the button's tag.
			holder.downloadButton.setOnClickListener(this);
			holder.completeIcon = (ImageView) convertView.findViewById(R.id.iv_complete_material_item);
			holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
			holder.newNameIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item_name);

			holder.processButton = (Button) convertView.findViewById(R.id.tv_process_material_item);
			holder.stateButton = (Button) convertView.findViewById(R.id.btn_download_state_material_item);
			holder.soundIcon = (ImageView) convertView.findViewById(R.id.iv_sound);

			holder.adLayout = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
			holder.adRoot = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
			holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
			holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
			holder.adPaper = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
			holder.adActionButton = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
		} else {
			holder.reused = false;
		}
		if(item != null) {
			// Ad rows (types 1 and 2) show only the ad layout and return before any material
			// binding, so their holder keeps the item and state it had before.
			if(item.getAdType() == 1) {
				// Each bind of a type-1 row gives the shared ad a new listener tied to this
				// adapter.
				FaceBookNativeAdForMaterialList.getInstace().ad.setAdListener(new NativeAdListener(this));
				holder.itemLayout.setVisibility(View.GONE);
				holder.adLayout.setVisibility(View.VISIBLE);

				convertView.setTag(holder);
				return convertView;
			} else if(item.getAdType() == 2) {
				holder.itemLayout.setVisibility(View.GONE);
				holder.adLayout.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
				return convertView;
			} else {
				holder.itemLayout.setVisibility(View.VISIBLE);
				holder.adLayout.setVisibility(View.GONE);
			}

			holder.nameView.setText(item.getMaterial_name());
			holder.iconUrl = item.getMaterial_icon();
			boolean bNew;
			// The cover is shown only for an icon URL containing "http". The new badge sits on the
			// cover when the cover is visible and next to the name otherwise, so at most one badge
			// shows; is_new 1 with an empty icon hides the cover and shows newNameIcon.
			if(holder.iconUrl != null && holder.iconUrl.contains("http")) {
				holder.cover.setVisibility(View.VISIBLE);
				if(item.getIs_new() == 1) {
					holder.newIcon.setVisibility(View.VISIBLE);
					bNew = true;
				} else {
					holder.newIcon.setVisibility(View.GONE);
					bNew = false;
				}
				VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.cover, coverOptions);
			} else {
				holder.cover.setVisibility(View.GONE);
				holder.newIcon.setVisibility(View.GONE);
				bNew = false;
			}

			if(bNew) {
				holder.newNameIcon.setVisibility(View.GONE);
			} else {
				if(item.getIs_new() == 1) {
					holder.newNameIcon.setVisibility(View.VISIBLE);
				} else {
					holder.newNameIcon.setVisibility(View.GONE);
				}
			}

			// Reset because a recycled holder still carries the previous row's state.
			holder.state = 0;

			int i;
			// A material with no entry in the map counts as state 0, not downloaded.
			if(VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId()) != null) {
				i = VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId());
				LogUtil.debug(
						"MaterialMusicAdapter",
						"not null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId()
								+ ";  i" + i);
			} else {
				i = 0;
				LogUtil.debug("MaterialMusicAdapter", "null   getMaterial_name" + item.getMaterial_name() + ";   material_id"
						+ item.getId() + ";  i" + i);
			}
			SiteInfoBean siteInfoBean;
			switch(i) {
			case 0:
				LogUtil.debug("MaterialMusicAdapter", "case0   iv_new     holder.state = 0  itemposition为" + position);
				holder.downloadButton.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stateButton.setText("");
				holder.completeIcon.setVisibility(View.GONE);
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.processButton.setVisibility(View.VISIBLE);
				holder.processButton.setText(context.getResources().getString(R.string.material_downlaod_state));
				holder.state = 0;
				break;
			case 1:// 下载中、暂停
			{
				// A task in state 6 is drawn as paused but leaves holder.state at 0, so a tap
				// reaches the state-6 resume branch in onClick. The else covers only the next
				// line; everything after it runs for any other task.
				if((VideoEditorApplication.getInstance().taskList.get(item.getId()) != null)
						&& (VideoEditorApplication.getInstance().taskList.get(item.getId()).state == 6)) {
					// 之前是暂停
					LogUtil.debug("MaterialMusicAdapter", "taskList state=6");
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.completeIcon.setVisibility(View.GONE);
					holder.stateButton.setVisibility(View.VISIBLE);
					holder.stateButton.setText("");
					holder.processButton.setVisibility(View.VISIBLE);
					holder.processButton.setText(context.getResources().getString(R.string.material_pause_state));

					siteInfoBean = VideoEditorApplication.getInstance().taskList.get(item.getId());
					break;
				} else
					holder.downloadButton.setVisibility(View.VISIBLE);
				holder.completeIcon.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.GONE);
				LogUtil.debug("MaterialMusicAdapter", "case1   iv_loading     holder.state = 1   itemposition为"
						+ position);
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.stateButton.setText("");
				holder.state = 1;
				holder.processButton.setVisibility(View.VISIBLE);
				siteInfoBean = VideoEditorApplication.getInstance().taskList.get(item.getId());
				if(siteInfoBean != null) {
					// When the file exists, the bytes on disk replace the recorded downloadLength.
					File f = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
					long pro = siteInfoBean.downloadLength;
					if(f.exists()) {
						pro = f.length();
					}
					// Truncates to a whole percent: 512 of 2048 bytes gives floor(0.25 * 1000) =
					// 250, then 250 / 10 = 25, shown as "25%".
					int process = (int) Math.floor((float) pro / siteInfoBean.fileSize * 1000) / 10;
					holder.processButton.setText(process + "%");
				} else {
					holder.processButton.setText("0%");
				}
				break;
			}
			case 5:// 暂停状态
			{
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.completeIcon.setVisibility(View.GONE);
				LogUtil.debug("MaterialMusicAdapter", "case1  iv_pause     holder.state = 5  itemposition为" + position);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stateButton.setText("");
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.processButton.setText(context.getResources().getString(R.string.material_pause_state));
				holder.state = 5;
				holder.processButton.setVisibility(View.VISIBLE);
				siteInfoBean = VideoEditorApplication.getInstance().taskList.get(item.getId());
				break;
			}
			case 2:// 下载完成
				LogUtil.debug("MaterialMusicAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
				holder.state = 2;
				holder.downloadButton.setVisibility(View.GONE);
				holder.completeIcon.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				holder.processButton.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.GONE);
				break;
			case 3:// 应用中
				holder.state = 3;
				holder.downloadButton.setVisibility(View.GONE);
				holder.completeIcon.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.GONE);
				holder.processButton.setVisibility(View.GONE);
				break;
			case 4:// 更新中
				holder.downloadButton.setVisibility(View.GONE);
				holder.completeIcon.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.stateButton.setText("");
				holder.state = 4;
				holder.processButton.setVisibility(View.VISIBLE);
				holder.processButton.setText(context.getResources().getString(R.string.material_updtae_state));
				break;
			// Any other state code is drawn and handled like state 3, except that the download
			// button stays visible.
			default:
				holder.downloadButton.setVisibility(View.VISIBLE);
				LogUtil.debug("MaterialMusicAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);
				holder.stateButton.setVisibility(View.GONE);
				holder.processButton.setVisibility(View.GONE);
				holder.state = 3;
				holder.completeIcon.setVisibility(View.VISIBLE);
				break;
			}

			// item and position are set only for material rows; the handler's reference check
			// relies on holder.item.
			holder.item = item;
			holder.position = position;

			holder.cover.setTag(holder);

			// Tags built from the id, such as "state42" for id 42, identify these views per
			// material.
			holder.stateButton.setTag("state" + item.getId());

			// onClick reads the holder back from this tag.
			holder.downloadButton.setTag(holder);

			holder.completeIcon.setTag("play" + item.getId());
			holder.processButton.setTag("process" + item.getId());

			convertView.setTag(holder);
		}

		if(mode == 0) {
			holder.completeIcon.setImageResource(R.drawable.ic_audio_download_ok);
		} else {
			holder.completeIcon.setImageResource(R.drawable.bt_audio_add);
		}

		// Replaced on every bind so it captures this row's item; the icon is disabled while the
		// listener runs.
		holder.completeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mode != 0) {
					v.setEnabled(false);
					if(listener != null) {
						listener.onItemAction(MaterialMusicAdapter.this, item);
					}
					v.setEnabled(true);
				}
			}
		});

		holder.soundIcon.setVisibility(View.GONE);
		// A missing binder sets a null tag; the icon stays hidden unless a binder changes it.
		NativeAdBinder adBinder = adBindings.get(item);
		holder.soundIcon.setTag(adBinder);
		if(adBinder != null) {
			adBinder.setSoundIcon(holder.soundIcon);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_download_material_item:
			selectedHolder = (ViewHolder) v.getTag();
			// Created lazily so the lookups below cannot hit a null table.
			if(VideoEditorApplication.getInstance().taskList == null) {
				VideoEditorApplication.getInstance().taskList = new Hashtable<Integer, SiteInfoBean>();
			}
			if(VideoEditorApplication.getInstance().taskList.get(selectedHolder.item.getId()) != null)
				LogUtil.debug(
						"MaterialMusicAdapter",
						"VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"
								+ VideoEditorApplication.getInstance().taskList.get(selectedHolder.item.getId()).state);
			// A task stored with state 6 is resumed first, whatever holder.state says, unless the
			// row is in state 3; a state-3 row falls through to the dispatch below.
			if((VideoEditorApplication.getInstance().taskList.get(selectedHolder.item.getId()) != null)
					&& (VideoEditorApplication.getInstance().taskList.get(selectedHolder.item.getId()).state == 6)) {
				// 之前是暂停

				if((selectedHolder.state != 3)) {
					LogUtil.debug("MaterialMusicAdapter", "holder1.item.getId()" + selectedHolder.item.getId());
					LogUtil.debug("MaterialMusicAdapter", "holder1.state" + selectedHolder.state);
					LogUtil.debug("MaterialMusicAdapter", "state == 6");
					if(NetworkUtil.isConnected(context)) {
						SiteInfoBean sib = VideoEditorApplication.getInstance().taskList.get(selectedHolder.item.getId());
						// The state map is set to 1 before resuming so the next bind draws the row
						// as downloading.
						VideoEditorApplication.getInstance().getMaterialStateMap().put(sib.materialID, 1);
						MaterialDownloadManager.resumeDownload(sib, context);

						selectedHolder.state = 1;
						selectedHolder.stateButton.setVisibility(View.VISIBLE);
						selectedHolder.stateButton.setText("");
						selectedHolder.processButton.setVisibility(View.VISIBLE);
						selectedHolder.processButton.setText(sib.getProgressText() + "%");
					} else {
						ToastUtil.show(R.string.network_connect_error, -1, 0);
					}
					break;
				}
			}
			// No download yet: the worker only builds requestUrl with verCode 0 and posts message
			// 1, and downloadMaterial queues the task on the handler's thread.
			if(selectedHolder.state == 0) {
				if(NetworkUtil.isConnected(context)) {

					final ViewHolder clickedHolder = selectedHolder;
					final Material clickedItem = selectedHolder.item;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {

								clickedHolder.requestUrl = downloadUrl + "&lang=" + VideoEditorApplication.languageCode
										+ "&osType=1&materialId=" + clickedItem.getId() + "&verCode=" + 0
										+ "&newVerCode=" + clickedItem.getVer_code();

								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = new Object[] { clickedHolder, clickedItem };
								msg.arg1 = 0;
								Bundle data = new Bundle();
								data.putInt("oldVerCode", 0);
								msg.setData(data);
								downloadHandler.sendMessage(msg);

							} catch(Exception e) {
								e.printStackTrace();
							}
						}

					}).start();

				} else {
					ToastUtil.show(R.string.network_bad, -1, 0);

				}
				break;
			} else if(selectedHolder.state == 4) {
				if(NetworkUtil.isConnected(context)) {
					int verCode = 0;
					LogUtil.debug("MaterialMusicAdapter", "holder1.item.getId()" + selectedHolder.item.getId());
					// The installed version comes from the download database and is sent as
					// verCode, falling back to 0 when no record exists; arg1 4 makes
					// downloadMaterial mark the task as an update.
					SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().downloadService.database.findSiteInfo(selectedHolder.item.getId());
					if(siteInfoBean != null) {
						verCode = siteInfoBean.materialVerCode;
					}
					final int finalsiteInfoBeanverCode = verCode;
					final ViewHolder clickedHolder = selectedHolder;
					final Material clickedItem = selectedHolder.item;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {

								clickedHolder.requestUrl = downloadUrl + "&lang=" + VideoEditorApplication.languageCode
										+ "&osType=1&materialId=" + clickedItem.getId() + "&verCode="
										+ finalsiteInfoBeanverCode + "&newVerCode=" + clickedItem.getVer_code();

								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = new Object[] { clickedHolder, clickedItem };
								msg.arg1 = 4;
								Bundle data = new Bundle();
								data.putInt("oldVerCode", finalsiteInfoBeanverCode);
								msg.setData(data);
								downloadHandler.sendMessage(msg);

							} catch(Exception e) {
								e.printStackTrace();
							}
						}

					}).start();

				} else {
					ToastUtil.show(R.string.network_bad, -1, 0);

				}
				break;
			} else if(selectedHolder.state == 1) {
				LogUtil.debug("MaterialMusicAdapter", "设置holder1.state = 5");
				LogUtil.debug("MaterialMusicAdapter", "holder1.item.getId()" + selectedHolder.item.getId());
				// Pausing moves both the holder and the state map to 5, so the next bind draws
				// case 5; the progress button turns invisible but keeps its space.
				selectedHolder.state = 5;
				selectedHolder.stateButton.setVisibility(View.VISIBLE);
				selectedHolder.stateButton
						.setText(context.getResources().getString(R.string.material_pause_state));
				selectedHolder.processButton.setVisibility(View.INVISIBLE);
				selectedHolder.processButton.setText(context.getResources().getString(R.string.material_pause_state));
				SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(selectedHolder.item.getId());
				LogUtil.debug("MaterialMusicAdapter", "siteInfoBean" + siteInfoBean);
				if(siteInfoBean != null) {
					LogUtil.debug("MaterialMusicAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
					LogUtil.debug("MaterialMusicAdapter", "siteInfoBean.state " + siteInfoBean.state);
				}
				VideoEditorApplication.getInstance().downloadService.pauseDownload(siteInfoBean);
				VideoEditorApplication.getInstance().getMaterialStateMap().put(selectedHolder.item.getId(), 5);
				break;
			}// 启动
			else if(selectedHolder.state == 5) {
				if(NetworkUtil.isConnected(context)) {
					// Resumes only when the download service still lists the task as paused;
					// otherwise the tap changes nothing.
					if(VideoEditorApplication.getInstance().downloadService.pausedTasks.get(selectedHolder.item.getId()) != null) {
						selectedHolder.state = 1;
						selectedHolder.stateButton.setVisibility(View.VISIBLE);
						selectedHolder.stateButton.setText("");
						selectedHolder.processButton.setVisibility(View.VISIBLE);
						SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(selectedHolder.item.getId());
						selectedHolder.processButton.setText(siteInfoBean.getProgressText() + "%");
						VideoEditorApplication.getInstance().getMaterialStateMap().put(selectedHolder.item.getId(), 1);
						MaterialDownloadManager.resumeDownload(
								VideoEditorApplication.getInstance().taskList.get(selectedHolder.item.getId()), context);
					}
					break;
				} else {
					ToastUtil.show(R.string.network_connect_error, -1, 0);
					break;
				}

			} else if(selectedHolder.state == 2) {
				// 下载完成、并去应用
				selectedHolder.state = 2;
				// A downloaded row only records an analytics event.
				MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
			} else if(selectedHolder.state == 3) {
				// A row in state 3 opens the detail screen with the material passed as an extra.
				Intent intent = new Intent(context, MaterialDetailActivity.class);
				intent.putExtra("material", selectedHolder.item);
				context.startActivity(intent);
			}

			break;
		}
	}
}
