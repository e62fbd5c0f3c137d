/*
 * Backs a scrolling list of downloadable materials, with native-ad rows mixed in, and drives each
 * material's download from taps on its cover. getView reads each material's progress code from the
 * application's material state map and task list and stores it in the row's ViewHolder. onClick
 * branches on that code to start, update, pause or resume a download, or to open the detail
 * screen. To start or update, a worker thread builds the download URL and posts the holder to the
 * handler, which calls downloadMaterial to queue the task and marks the row as downloading. The
 * materialUrl field is shared across these steps and is rewritten on every tap.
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.MaterialDetailActivity;
import com.midadex.videoslide.ads.AdUtil;
import com.midadex.videoslide.ads.FaceBookNativeAdForMaterialList;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.gsonentity.SiteInfoBean;
import com.midadex.videoslide.materialdownload.MaterialDownloadManager;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.VersionUpdateUtil;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;

import java.io.File;
import java.util.ArrayList;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * 素材列表Adapter，支持广告条目与素材下载
 */
public class MaterialListAdapter3 extends BaseAdapter implements
		View.OnClickListener {

	private LayoutInflater inflater;
	/**
	 * Typed as Object, but getView casts every entry to Material, so only Materials may be added;
	 * setList2 is the only method that fills it.
	 */
	private ArrayList<Object> items;
	/**
	 * Holds the holder of the most recently tapped cover and is overwritten on each tap.
	 */
	private ViewHolder currentHolder;
	private Context context;

	/**
	 * When true, each download that is queued successfully also sends a push-message analytics
	 * event from the handler.
	 */
	private Boolean fromPushMessage = false;

	/**
	 * Base of the download URL. It is reset per tap according to the material type, then read
	 * later by the worker thread and by downloadMaterial, which append the query parameters.
	 */
	private String materialUrl;
	private SuperListview listView;

	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

	/**
	 * A null inflater is replaced by one built from the given context, or from the application
	 * instance if the context is also null.
	 */
	public MaterialListAdapter3(LayoutInflater inflater, final Context context,
			SuperListview listView, Boolean fromPushMessage) {
		super();

		this.context = context;
		this.listView = listView;
		if (inflater != null) {
			this.inflater = inflater;
		} else {
			if (context != null) {
				this.inflater = LayoutInflater.from(context);
			} else {
				this.inflater = LayoutInflater.from(VideoEditorApplication
						.getInstance());
			}
		}
		items = new ArrayList<>();
		displayOptions = ImageOptionsFactory.createOptions(
                R.drawable.photo, true, true, true);
		// Default base for non-theme materials; onClick recomputes it before every download.
		materialUrl = ConfigServer.getMaterialUrl() + "downMaterialItem&";
		this.fromPushMessage = fromPushMessage;
	}

	/**
	 * 加载贴纸数据
	 */
	public void setList2(ArrayList<Material> list, boolean notifyDataChanged) {
		// Appends to the current list rather than replacing it; a null or empty list changes
		// nothing and triggers no refresh even if notifyDataChanged is true.
		if (list != null && list.size() > 0) {
			items.addAll(list);
			LogUtil.debug("MaterialListViewAdapter", "setList() materialLst.size()"
					+ items.size());
			if (notifyDataChanged) {
				this.notifyDataSetChanged();
			}
		}
	}

	
	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list view after clearing.
	 */
	public void clear() {
		items.clear();
	}


	public int getCount() {
		// Returns 0 when items is null.
		return (items != null ? items.size() : 0);
	}


	/**
	 * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
	 */
	public Object getItem(int position) {
		return items.get(position);
	}


	public long getItemId(int position) {
		// Ids are positions, so an id changes whenever earlier items are added or removed.
		return position;
	}


	/**
	 * Binds one row, reusing the holder cached in the recycled view's tag. An ad row hides the
	 * material layout; a material row hides the ad container and records its download code in
	 * holder.state, which onClick depends on.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Throws ClassCastException if a non-Material was put in items.
		final Material item = (Material) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.material_sticker_listview_item, parent,
					false);
		}

		// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
		// below run only once per inflated view.
		holder = (ViewHolder) convertView.getTag();

		if (null == holder) {

			holder = new ViewHolder();
			holder.itemLayout = (FrameLayout) convertView
					.findViewById(R.id.fl_material_material_item);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.iv_cover_material_item);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_name_material_item);
			holder.paper = (TextView) convertView
					.findViewById(R.id.tv_paper_material_item);
			holder.completeIcon = (ImageView) convertView
					.findViewById(R.id.iv_complete_material_item);

			holder.updateIcon = (ImageView) convertView
					.findViewById(R.id.iv_update_material_item);

			holder.newIcon = (ImageView) convertView
					.findViewById(R.id.iv_new_material_item);

			// 广告部分
			holder.adContainer = (FrameLayout) convertView
					.findViewById(R.id.fl_ad_material_item);

			holder.adLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_ad);
			holder.adCover = (ImageView) convertView
					.findViewById(R.id.iv_ad_cover_material_item);
			holder.adName = (TextView) convertView
					.findViewById(R.id.tv_ad_name_material_item);
			holder.adPaper = (TextView) convertView
					.findViewById(R.id.tv_ad_paper_material_item);
			holder.adAction = (Button) convertView
					.findViewById(R.id.btn_ad_action_material_item);

		} else {
			// Marks a holder taken from a recycled view; every holder, new or recycled, ends with
			// reused equal to false.
			holder.reused = false;
		}

		// 刷新item-begin
		if (item != null) {
			// 如果广告类型为1，直接显示Facebook广告
			if (item.getAdType() == 1) {
				// Ad type 1 always shows the one NativeAd kept by the shared singleton, so every
				// type-1 row displays the same ad.
				final NativeAd ads = FaceBookNativeAdForMaterialList
						.getInstace().ad;

				// Sets a fresh listener on the shared ad at each bind; clicks are reported to the
				// analytics event below.
				ads.setAdListener(new AdListener() {

					@Override
					public void onError(Ad ad, AdError error) {
						LogUtil.debug("MaterialListViewAdapter",
								"Ad failed to load");
					}

					@Override
					public void onAdLoaded(Ad ad) {
						LogUtil.debug("MaterialListViewAdapter", "Ad onAdLoaded");
					}

					@Override
					public void onAdClicked(Ad ad) {
						LogUtil.debug("MaterialListViewAdapter", "Ad Clicked");

						com.umeng.analytics.MobclickAgent
								.onEvent(context,
										"CLICK_FACEBOOK_NATIVEAD_IN_STICKERDOWNLOAD");
					}
				});
				// Both containers sit in the same row layout, so hiding one and showing the other
				// switches the row between ad and material.
				holder.itemLayout.setVisibility(View.GONE);
				holder.adContainer.setVisibility(View.VISIBLE);

				holder.adName.setText(AdUtil.showAdNametitle(context, ads.getAdTitle(), "facebook"));

				holder.adPaper.setText(ads.getAdBody());
				holder.adAction.setText(ads.getAdCallToAction());

				NativeAd.downloadAndDisplayImage(ads.getAdIcon(),
						holder.adCover);

				// Attaches the shared ad to this row's container so the ad SDK can track views and
				// clicks there.
				FaceBookNativeAdForMaterialList.getInstace().registerAds(
						holder.adContainer, 2);

				convertView.setTag(holder);

			} else if (item.getAdType() == 2) {
				// 广告类型为2，只显示广告区域
				holder.itemLayout.setVisibility(View.GONE);
				// Ad type 2 only shows the ad container; none of its views are filled here.
				holder.adContainer.setVisibility(View.VISIBLE);

				convertView.setTag(holder);
			} else {
				// 非广告类型界面显示
				holder.itemLayout.setVisibility(View.VISIBLE);
				holder.adContainer.setVisibility(View.GONE);

				// Any adType other than 1 or 2 is treated as a material row.
				holder.name.setText(item.getMaterial_name());
				holder.paper.setText(item.getMaterial_paper());

				holder.iconUrl = item.getMaterial_icon();

				// The pro badge wins over the new badge; a material flagged as both shows only the
				// pro one.
				if (item.getIs_pro() == 1) {
					holder.newIcon
							.setImageResource(R.drawable.bg_pro_material_icon);
					holder.newIcon.setVisibility(View.VISIBLE);
				} else if (item.getIs_new() == 1) {
					holder.newIcon
							.setImageResource(R.drawable.bg_new_version_mark);
					holder.newIcon.setVisibility(View.VISIBLE);
				} else {
					holder.newIcon.setVisibility(View.GONE);
				}

				VideoEditorApplication.getInstance().displayImage(
						holder.iconUrl, holder.cover, displayOptions);

				// Reset first, because a recycled holder still carries the previous row's state.
				holder.state = 0;

				int material_i = 0;
				// Materials without an entry in the application's state map are treated as code 0,
				// meaning not downloaded.
				if (VideoEditorApplication.getInstance().getMaterialStateMap()
						.get(item.getId()) != null) {
					material_i = VideoEditorApplication
							.getInstance().getMaterialStateMap()
							.get(item.getId());
					LogUtil.debug("MaterialListViewAdapter", "not null   getMaterial_name"
							+ item.getMaterial_name()
							+ ";   material_id"
							+ item.getId()
							+ ";  i"
							+ material_i);
				} else {
					material_i = 0;
					LogUtil.debug("MaterialListViewAdapter", "null   getMaterial_name"
							+ item.getMaterial_name()
							+ ";   material_id"
							+ item.getId()
							+ ";  i"
							+ material_i);
				}

				// Hidden by default; only code 4 shows the update icon.
				holder.updateIcon.setVisibility(View.GONE);

				// Copies the stored code into holder.state, which onClick branches on. Codes 3 and
				// above 5 both end as state 3 with the complete icon; all others hide it.
				switch (material_i) {
				case 0:

					LogUtil.debug("MaterialListViewAdapter",
							"case0   iv_new     holder.state = 0  itemposition为"
									+ position);
					holder.completeIcon.setVisibility(View.GONE);
					holder.state = 0;
					break;
				case 1:
					// A task whose own state is 6 leaves holder.state at 0 here, but onClick still
					// checks the task list and resumes such tasks.
					if (VideoEditorApplication.getInstance()
							.taskList.get(item.getId()) != null
							&& VideoEditorApplication
									.getInstance().taskList
									.get(item.getId()).state == 6) {
						LogUtil.debug("MaterialListViewAdapter",
								"taskList state=6");
						holder.completeIcon.setVisibility(View.GONE);
						SiteInfoBean siteInfoBean = VideoEditorApplication
								.getInstance().taskList
								.get(item.getId());

					} else {
						holder.completeIcon.setVisibility(View.GONE);
						LogUtil.debug("MaterialListViewAdapter",
								"case1   iv_loading     holder.state = 1   itemposition为"
										+ position);
						holder.state = 1;

						// Works out progress from the task in the application's task list, if one
						// exists.
						SiteInfoBean siteInfoBean = VideoEditorApplication
								.getInstance().taskList
								.get(item.getId());

						if (siteInfoBean != null) {

							File file = new File(siteInfoBean.sFilePath
									+ File.separator
									+ siteInfoBean.sFileName);

							// Prefers the length of the partial file on disk and falls back to the
							// recorded downloadLength when the file does not exist yet.
							long readSize = file.exists() ? file.length()
									: siteInfoBean.downloadLength;

							final float divisor = readSize
									/ (float) siteInfoBean.fileSize;

							// Whole-percent progress: 2567 of 10000 bytes gives 0.2567,
							// floor(256.7) is 256, and integer division by 10 gives 25.
							final int percent = (int) Math
									.floor(divisor * 1000) / 10;

						}
					}
					break;
				// Code 2 hides the complete icon, and a tap in this state changes nothing.
				case 2:
					LogUtil.debug("MaterialListViewAdapter",
							"case1   View.GONE holder.state = 2  itemposition为"
									+ position);

					holder.state = 2;

					holder.completeIcon.setVisibility(View.GONE);
					break;
				// Code 3 shows the complete icon; tapping the cover then opens the detail screen.
				case 3:
					holder.state = 3;

					holder.completeIcon.setVisibility(View.VISIBLE);
					break;
				// Code 4 shows the update icon; tapping starts a download that carries the
				// installed version code.
				case 4:
					holder.completeIcon.setVisibility(View.GONE);
					holder.updateIcon.setVisibility(View.VISIBLE);

					holder.state = 4;
					break;
				// Code 5 hides the complete icon; tapping resumes the task.
				case 5:
					LogUtil.debug("MaterialListViewAdapter",
							"case1  iv_pause     holder.state = 5  itemposition为"
									+ position);
					holder.completeIcon.setVisibility(View.GONE);

					holder.state = 5;

					SiteInfoBean siteInfoBean = VideoEditorApplication
							.getInstance().taskList
							.get(item.getId());
					break;
				default:
					LogUtil.debug("MaterialListViewAdapter",
							"default  View.GONE    holder.state = 3    itemposition为"
									+ position);
					holder.state = 3;

					holder.completeIcon.setVisibility(View.VISIBLE);
					break;
				}

				// onClick reads material and state from this holder, which reaches it through the
				// cover's tag.
				holder.material = item;

				holder.position = position;

				holder.cover.setTag(holder);
				holder.cover.setOnClickListener(this);
				// The complete icon is tagged with "play" plus the material id, so it can be
				// located by that tag.
				holder.completeIcon.setTag("play" + item.getId());
				convertView.setTag(holder);
			}

			// 刷新item-end
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on a row's cover; its tag is the row's ViewHolder, set in getView.
		case R.id.iv_cover_material_item:
			// currentHolder is a single field; the worker threads and the handler below use the
			// holder captured for this click, carried in the message.
			currentHolder = (ViewHolder) v.getTag();
			final ViewHolder clickedHolder = currentHolder;
			// A pro material in a non-pro app only prompts an upgrade, and the break skips all
			// download handling.
			if (currentHolder.material.getIs_pro() == 1) {
				boolean isPro = VideoEditorApplication.isProVersion();
				if (!isPro) {
					VersionUpdateUtil.promptUpgrade(context);
					break;
				}
			}
			// Themes (type 5) download from a different endpoint than other materials, so the base
			// is chosen by type on every tap.
			if (currentHolder.material.getMaterial_type() == 5) {
				// materialType==5为主题, 下载的时候与其他素材类型不一样
				materialUrl = ConfigServer.getZoneUrl()
						+ "/themeClient/downloadMaterial.htm?";
			} else {
				materialUrl = ConfigServer.getMaterialUrl() + "downMaterialItem&";
			}

			if (VideoEditorApplication.getInstance()
					.taskList.get(currentHolder.material.getId()) != null) {
				LogUtil.debug(
						"MaterialListViewAdapter",
						"VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"
								+ VideoEditorApplication
										.getInstance().taskList
										.get(currentHolder.material.getId()).state);
			}

			// A queued task with state 6 is resumed directly unless the row already shows as
			// complete (state 3).
			if (VideoEditorApplication.getInstance()
					.taskList.get(currentHolder.material.getId()) != null
					&& VideoEditorApplication
							.getInstance().taskList
							.get(currentHolder.material.getId()).state == 6
					&& currentHolder.state != 3) {
				LogUtil.debug("MaterialListViewAdapter", "holder1.item.getId()"
						+ currentHolder.material.getId());
				LogUtil.debug("MaterialListViewAdapter", "holder1.state"
						+ currentHolder.state);
				LogUtil.debug("MaterialListViewAdapter", "state == 6");
				boolean isNetConnect = NetworkUtil
						.isConnected(context);
				if (isNetConnect) {
					SiteInfoBean siteInfoBean = VideoEditorApplication
							.getInstance().taskList
							.get(currentHolder.material.getId());
					// Updating the shared state map to 1 lets later getView calls show the row as
					// downloading.
					VideoEditorApplication.getInstance().getMaterialStateMap()
							.put(siteInfoBean.materialID, 1);
					MaterialDownloadManager.resumeDownload(siteInfoBean,
							context);

					currentHolder.state = 1;
				} else {
					// 提示网络不好，稍后需要您手动点击重试
					ToastUtil.show(
							R.string.network_connect_error,
							-1, 0);
				}
			} else {

				// State 0 means not downloaded: the URL is built on a worker thread and handed to
				// the handler, which starts the download.
				if (currentHolder.state == 0) {
					boolean isNetConnect = NetworkUtil.isConnected(context);

					if (isNetConnect) {
						new Thread(new Runnable() {
							public void run() {
								try {
									// Uses version code 0 because nothing is installed yet; this
									// URL is stored on the holder, while downloadMaterial builds
									// its own from materialUrl.
									clickedHolder.downloadUrl = materialUrl
											+ "lang="
											+ VideoEditorApplication.languageCode
											+ "&osType=1&materialId="
											+ clickedHolder.material.getId()
											+ "&verCode="
											+ 0
											+ "&newVerCode="
											+ clickedHolder.material.getVer_code()
											+ "&pkgname=com.obsavel.videoeditor";
									// what=1 is the only code the handler acts on; obj carries the
									// holder and the bundle carries the old version code.
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = clickedHolder;
									Bundle bundle = new Bundle();
									bundle.putInt("oldVerCode", 0);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						ToastUtil.show(
								R.string.network_bad, -1, 0);
					}

				} else if (currentHolder.state == 4) {
					// State 4 means an update: the installed version code is read from the
					// download database and sent as verCode.
					boolean isNetConnect = NetworkUtil
							.isConnected(context);

					if (isNetConnect) {

						LogUtil.debug("MaterialListViewAdapter", "holder1.item.getId()"
								+ currentHolder.material.getId());
						int oldVerCode = 0;
						// If the database has no record for the material, oldVerCode stays 0,
						// which gives the same request as a first download.
						SiteInfoBean siteInfoBean = VideoEditorApplication
								.getInstance().downloadService.database.findSiteInfo(currentHolder.material.getId());
						if (siteInfoBean != null) {
							oldVerCode = siteInfoBean.materialVerCode;
						}
						final int oldVerCode1 = oldVerCode;
						new Thread(new Runnable() {
							public void run() {
								try {

									clickedHolder.downloadUrl = materialUrl
											+ "lang="
											+ VideoEditorApplication.languageCode
											+ "&osType=1&materialId="
											+ clickedHolder.material.getId()
											+ "&verCode="
											+ oldVerCode1
											+ "&newVerCode="
											+ clickedHolder.material.getVer_code();

									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = clickedHolder;
									Bundle bundle = new Bundle();
									bundle.putInt("oldVerCode", oldVerCode1);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						ToastUtil.show(
								R.string.network_bad, -1, 0);
					}
				}

				else if (currentHolder.state == 1) {
					// State 1 means downloading; a tap pauses the task.
					LogUtil.debug("MaterialListViewAdapter", "设置holder1.state = 5");

					LogUtil.debug("MaterialListViewAdapter", "holder1.item.getId()"
							+ currentHolder.material.getId());

					// Only the holder field and the state map change here; the icons are redrawn
					// on the next getView.
					currentHolder.state = 5;
					SiteInfoBean siteInfoBean = VideoEditorApplication
							.getInstance().taskList
							.get(currentHolder.material.getId());

					LogUtil.debug("MaterialListViewAdapter", "siteInfoBean"
							+ siteInfoBean);
					if (siteInfoBean != null) {
						LogUtil.debug("MaterialListViewAdapter",
								"siteInfoBean.materialID "
										+ siteInfoBean.materialID);
						LogUtil.debug("MaterialListViewAdapter",
								"siteInfoBean.state " + siteInfoBean.state);
					}

					VideoEditorApplication
							.getInstance()
							.downloadService
							.pauseDownload(siteInfoBean);

					VideoEditorApplication
							.getInstance().getMaterialStateMap()
							.put(currentHolder.material.getId(), 5);

				} else if (currentHolder.state == 5) {
					// State 5 means paused; a tap resumes, but only when the task is still in the
					// task list and the network is up.
					boolean isNetConnect = NetworkUtil
							.isConnected(context);// 获取网络状态;
					if (isNetConnect) {
						if (VideoEditorApplication
								.getInstance().taskList
								.get(currentHolder.material.getId()) != null) {

							currentHolder.state = 1;

							SiteInfoBean siteInfoBean = VideoEditorApplication
									.getInstance()
									.taskList
									.get(currentHolder.material.getId());
							VideoEditorApplication
									.getInstance().getMaterialStateMap()
									.put(currentHolder.material.getId(), 1);
							MaterialDownloadManager.resumeDownload(
									VideoEditorApplication
											.getInstance().taskList
											.get(currentHolder.material.getId()),
									context);
						}
					} else { // 没有网络的话就提示没有网络;
						ToastUtil.show(
								R.string.network_connect_error,
								-1, 0);
					}
				} else if (currentHolder.state == 2) {
					// Assigns the same value again, so a tap in state 2 has no effect.
					currentHolder.state = 2;

				} else if (currentHolder.state == 3) {
					// State 3 means complete; the material is passed to the detail screen as an
					// intent extra.
					Intent intent = new Intent(context,
							MaterialDetailActivity.class);
					intent.putExtra("material", currentHolder.material);
					context.startActivity(intent);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Per-row cache of views plus binding data. The material, position and state fields are what
	 * onClick reads when a cover is tapped.
	 */
	public class ViewHolder {
		public int position;
		public FrameLayout itemLayout;
		public ImageView cover;
		public TextView name;
		public TextView paper;
		public ImageView completeIcon;
		public ImageView updateIcon;
		public ImageView newIcon;
		public Material material;
		public String iconUrl;
		public FrameLayout adContainer;
		public RelativeLayout adLayout;
		public ImageView adCover;
		public TextView adName;
		public TextView adPaper;
		public Button adAction;
		public String downloadUrl;

		/**
		 * Download code copied from the state map in getView: 0 not downloaded, 1 downloading, 2
		 * no action, 3 complete, 4 update available, 5 paused. onClick changes it.
		 */
		public int state;
		/**
		 * Only ever set to false.
		 */
		public boolean reused;

		public ViewHolder() {
			state = 0;
			reused = false;
		}
	};

	/**
	 * Builds a SiteInfoBean for the material and queues it with the download manager. It returns
	 * true only when the manager's result array has "0" at index 1, and false after the
	 * empty-item-list toast.
	 */
	private boolean downloadMaterial(Material item, String catName,
			int siteInfoBeanType, int oldVercode) {
		// 素材下载
		String path = StoragePaths.getMaterialDir();
		// Uses the materialUrl value current at call time; oldVercode is 0 for a first download or
		// the installed version code for an update.
		String url = materialUrl + "lang=" + VideoEditorApplication.languageCode
				+ "&osType=1&materialId=" + item.getId() + "&verCode="
				+ oldVercode + "&newVerCode=" + item.getVer_code();
		// Theme materials (type 5) are saved under the theme path instead of the material
		// directory.
		if (item.getMaterial_type() == 5) {
			// materialType==5为主题, 下载的时候与其他素材类型不一样
			path = StoragePaths.getThemePath();
		}
		String id = item.getId() + "";
		String materialName = item.getMaterial_name();
		String materialicon = item.getMaterial_icon();
		int materialID = item.getId();
		int categoryID = item.getMaterial_type();
		int materialVerCode = item.getVer_code();
		int fileSize = item.getFile_size();
		double price = item.getPrice();
		String materialPaper = item.getMaterial_paper();
		String materialDetail = item.getMaterial_detail();
		String pubTime = item.getPub_time();
		int isNew = item.getIs_new();
		String materialPic = item.getMaterial_pic();
		int materialSort = item.getMaterial_sort();

		Gson gson = new Gson();

		// The item list is serialized to JSON and stored in the task record.
		String itemList = gson.toJson(item.getItemlist());

		LogUtil.debug("MaterialListViewAdapter", "itemList为" + itemList);
		if (itemList != null && itemList.trim().length() > 0) {

			// siteInfoBeanType is the holder state passed by the handler, 0 or 4; 4 adds the
			// "supdate" marker as the final argument.
			SiteInfoBean sitedown = new SiteInfoBean(url, path, id, 0,
					materialName, materialicon, materialID,
					item.music_id,
					categoryID, oldVercode, materialVerCode, price,
					materialPaper, materialDetail, pubTime, isNew, materialPic,
					materialSort, itemList, fileSize, siteInfoBeanType, 1, null,
					null, null,
					siteInfoBeanType == 4 ? "supdate"
							: "");
			String[] resultStr = MaterialDownloadManager.addDownload(
					sitedown, context);
			if (resultStr[1] != null && resultStr[1].equals("0")) {
				// 成功
				return true;
			}
		} else {
			// Shown when the serialized item list is empty or whitespace; no download is queued.
			ToastUtil.show(
                    R.string.download_fail_try_again, -1, 0);
		}

		return false;
	}

	// 下载链接准备好后开始下载所点击的素材
	private Handler handler = new Handler() {

		// Created without an explicit Looper, so messages run on the looper of the thread that
		// constructed the adapter, where the worker threads post their results.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				ViewHolder clickedHolder = (ViewHolder) msg.obj;

				LogUtil.debug("MaterialListViewAdapter", "msg.getData().getIntoldVerCode"
						+ msg.getData().getInt("oldVerCode", 0));
				LogUtil.debug("MaterialListViewAdapter", "holder1.state"
						+ clickedHolder.state);
				// Passes the holder state (0 for a new download, 4 for an update) as the task
				// type, together with the old version code from the bundle, which defaults to 0.
				if (downloadMaterial(clickedHolder.material,
						clickedHolder.material.getMaterial_name(),
						clickedHolder.state,
						msg.getData().getInt("oldVerCode", 0))) {
					if(fromPushMessage)
					{
						com.umeng.analytics.MobclickAgent.onEvent(context,
								"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
					}
					// Only a successful queue marks the row as downloading; a failure leaves the
					// state unchanged, so the user can tap again.
					clickedHolder.state = 1;
				}

				break;

			default:
				break;
			}
		}
	};

}
