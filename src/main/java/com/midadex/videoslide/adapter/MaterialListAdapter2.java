/*
 * Backs a scrolling list of downloadable materials and ad rows, and drives each material's
 * download from its row button. Rows are bound in getView from each Material and from the
 * application-wide state map and task list, both keyed by material id. A download-button click
 * goes through onClick and onDownloadClicked, which either resumes, pauses or updates a task
 * directly or, for a new download or an update, posts a snapshot of the row from a worker thread
 * to the handler. The handler then calls downloadMaterial to register the task and refreshes the
 * row only if it still shows the same material.
 */
package com.midadex.videoslide.adapter;

import android.app.Dialog;
import android.content.Context;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.ads.AdUtil;
import com.midadex.videoslide.ads.FaceBookNativeAdForMaterialList;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.gsonentity.SiteInfoBean;
import com.midadex.videoslide.materialdownload.MaterialDownloadManager;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.VersionUpdateUtil;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;

import java.io.File;
import java.util.ArrayList;

import hl.productor.fxlib.EditorConfig;
import org.xvideo.videoeditor.database.ConfigServer;

/**
 * The single registered click listener for every row's download button, so all row clicks arrive
 * in onClick and are told apart by view id.
 */
public class MaterialListAdapter2 extends BaseAdapter implements View.OnClickListener {
    private String downloadUrl;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Typed as Object, but getView casts every entry to Material, so only Material instances (ad
     * rows included, told apart by ad type) may be added.
     */
    private ArrayList<Object> items;
    private DisplayImageOptions imageOptions;
    /**
     * Written by onClick before onDownloadClicked runs and read throughout that method; it holds
     * whichever row was clicked last.
     */
    private MaterialViewHolder clickedHolder;
    private SuperListview listView;
    /**
     * When true, each successful download registration also sends an extra analytics event.
     */
    private Boolean fromPush=false;

    /**
     * Any of inflater and context may be null; the inflater falls back to the context and then to
     * the application instance.
     */
    public MaterialListAdapter2(LayoutInflater inflater, Context context, SuperListview listView, Boolean fromPush) {
        super();
        this.context = context;
        this.listView = listView;

        if (inflater != null) {
            this.inflater = inflater;
        }else {
            if (context != null) {
                this.inflater = LayoutInflater.from(context);
            } else {
                this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
            }
        }

        this.items = new ArrayList<>();

        this.imageOptions = ImageOptionsFactory.createOptions(
                R.drawable.photo,
                true,
                true,true);

        // Base URL with a trailing "?" so downloadMaterial can append its query parameters
        // directly.
        downloadUrl = ConfigServer.getZoneUrl() + "/subtitleClient/downloadMaterial.htm?";
        this.fromPush = fromPush;
    }

    /**
     * Appends without removing duplicates and ignores a null or empty list; passing false defers
     * the refresh to the caller.
     */
    public void addMaterials(ArrayList<Material> Lst, boolean toNotify) {
        if (Lst != null && Lst.size() > 0) {
            this.items.addAll(Lst);
            LogUtil.log("ThemeListViewAdapter", "setList() materialLst.size()" + items.size());
            if (toNotify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list afterwards or the
     * view may ask for positions that no longer exist.
     */
    public void clearMaterials() {
        items.clear();
    }

    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycles row views: a fresh view gets a new holder with all child views looked up, while a
     * recycled view reuses the holder stored in its tag. Ad rows and material rows share one
     * layout and swap visibility between the material and ad sections.
     */
    @Override
    public View getView(final int position,
                        View v,
                        ViewGroup parent) {
        final Material item = (Material) getItem(position);
        if (v == null) {
            v = inflater.inflate(R.layout.material_text_style_listview_item, parent, false);
        }

        final MaterialViewHolder holder;
        // A recycled view whose tag was set by an earlier bind skips the findViewById lookups
        // below; only a new holder registers the adapter as the button's click listener.
        final Object tag = v.getTag();
        if (tag != null) {
            holder = (MaterialViewHolder) tag;
        }else{
            holder = new MaterialViewHolder();
            holder.materialLayout = (FrameLayout)v.findViewById(R.id.fl_material_material_item);
            holder.coverImage = (ImageView)v.findViewById(R.id.iv_cover_material_item);
            holder.nameText = (TextView)v.findViewById(R.id.tv_name_material_item);
            holder.paperText = (TextView)v.findViewById(R.id.tv_paper_material_item);
            holder.downloadButton = (Button)v.findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setOnClickListener(this);
            holder.completeIcon = (ImageView)v.findViewById(R.id.iv_complete_material_item);
            holder.updateIcon = (ImageView)v.findViewById(R.id.iv_update_material_item);
            holder.newIcon = (ImageView)v.findViewById(R.id.iv_new_material_item);
            holder.processButton = (Button)v.findViewById(R.id.tv_process_material_item);
            holder.downloadStateButton = (Button)v.findViewById(R.id.btn_download_state_material_item);
            holder.adLayout = (FrameLayout)v.findViewById(R.id.fl_ad_material_item);
            holder.adContainer = (RelativeLayout)v.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView)v.findViewById(R.id.iv_ad_cover_material_item);
            holder.adName = (TextView)v.findViewById(R.id.tv_ad_name_material_item);
            holder.adPaper = (TextView)v.findViewById(R.id.tv_ad_paper_material_item);
            holder.adAction = (Button)v.findViewById(R.id.btn_ad_action_material_item);
        }

        holder.reused = false;

        if (item != null) {
            // Ad type 1 fills the ad section from the one shared native ad instance, so every row
            // of this type shows the same ad and rebinding replaces its listener each time.
            if(item.getAdType()==1){

                NativeAd ad = FaceBookNativeAdForMaterialList.getInstace().ad;
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {

                        LogUtil.log("ThemeListViewAdapter", "Ad failed to load");
                    }
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad loaded callback
                        LogUtil.log("ThemeListViewAdapter", "Ad onAdLoaded");
                    }
                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                        LogUtil.log("ThemeListViewAdapter", "Ad Clicked");
                        com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_FACEBOOK_NATIVEAD_IN_THEMEDOWNLOAD");
                    }
                });
                holder.materialLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);
                holder.adName.setText(AdUtil.showAdNametitle(context,ad.getAdTitle(),"facebook"));
                holder.adPaper.setText(ad.getAdBody());
                holder.adAction.setText(ad.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.adCover);
                // Hands the ad section to the shared ad helper so that clicks inside it are routed
                // to the ad.
                FaceBookNativeAdForMaterialList.getInstace().registerAds(holder.adLayout,0);
                v.setTag(holder);
            }else if(item.getAdType()==2){
                holder.materialLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);
                v.setTag(holder);
            }else{
                holder.materialLayout.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);
                holder.nameText.setText(item.getMaterial_name());
                holder.paperText.setText(item.getMaterial_paper());
                holder.iconUrl = item.getMaterial_icon();
                // The pro marker wins over the new marker when both flags are 1; otherwise the
                // badge is hidden so a recycled view does not keep a badge from an earlier
                // material.
                if (item.getIs_pro() == 1) {
                    holder.newIcon.setImageResource(R.drawable.bg_pro_material_icon);
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else if (item.getIs_new() == 1) {
                    holder.newIcon.setImageResource(R.drawable.bg_new_version_mark);
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newIcon.setVisibility(View.GONE);
                }

                VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.coverImage, imageOptions);
                holder.state = 0;

                // Materials with no entry in the state map are treated as state 0; the number
                // picked here selects which buttons and text the row shows and is copied into
                // holder.state for the click handler.
                int i = 0;
                if (VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId()) != null) {
                    i = VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId());
                    LogUtil.log("ThemeListViewAdapter", "not null" + "   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + i);
                }else{
                    LogUtil.log("ThemeListViewAdapter", "null" + "   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + 0);
                }
                // Reset on every bind so only state 4 shows the update icon on a recycled view.
                holder.updateIcon.setVisibility(View.GONE);
                switch (i) {
                    case 0:
                        LogUtil.log("ThemeListViewAdapter", "case0" + "   iv_new     holder.state = 0" + "  itemposition为" + position);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setText("");
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.downloadStateButton.setVisibility(View.VISIBLE);
                        holder.processButton.setVisibility(View.VISIBLE);
                        holder.processButton.setText(context.getResources().getString(R.string.material_downlaod_state));
                        holder.state = 0;
                        break;
                    // In state 1 the stored task decides between two displays: a task whose own
                    // state is 6 shows the paused label without setting holder.state, so the
                    // holder keeps the 0 set above.
                    case 1:
                        int mAssetsState = -1;
                        if (VideoEditorApplication.getInstance().taskList.get(item.getId()) != null) {
                            mAssetsState = VideoEditorApplication.getInstance().taskList.get(item.getId()).state;
                        }
                        if (mAssetsState == 6) {
                            LogUtil.log("ThemeListViewAdapter", "taskList state=6");
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.completeIcon.setVisibility(View.GONE);
                            holder.downloadStateButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setText("");
                            SiteInfoBean siteInfoBean;
                            holder.processButton.setVisibility(View.VISIBLE);
                            holder.processButton.setText(context.getResources().getString(R.string.material_pause_state));
                            siteInfoBean = VideoEditorApplication.getInstance().taskList.get(item.getId());
                        } else {
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.completeIcon.setVisibility(View.GONE);
                            LogUtil.log("ThemeListViewAdapter", "case1" + "   iv_loading     holder.state = 1" + "   itemposition为" + position);
                            holder.downloadStateButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setText("");
                            holder.state = 1;
                            holder.processButton.setVisibility(View.VISIBLE);
                            // Progress prefers the length of the file on disk and falls back to
                            // the length recorded in the task.
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(item.getId());
                            if(null!=siteInfoBean) {
                                File f = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                                float downloadlength = (float) (f.exists() ? f.length() : siteInfoBean.downloadLength);
                                float progressd = downloadlength / siteInfoBean.fileSize;
                                // The float cast of floor(fraction × 1000) is divided by the int
                                // 10, which truncates to whole percent; for example 512 bytes of
                                // 2048 gives 0.25, then 250, then 25, shown as "25%".
                                int progress = (int) Math.floor(progressd *1000.0f)/10;
                                holder.processButton.setText(progress + "%");
                            }else{
                                holder.processButton.setText("0%");
                            }
                        }
                        break;
                    // State 2 hides all download controls and the complete icon, so the row offers
                    // no action.
                    case 2:
                        LogUtil.log("ThemeListViewAdapter", "case1" + "   View.GONE holder.state = 2" + "  itemposition为" + position);
                        holder.state = 2;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.downloadStateButton.setVisibility(View.GONE);
                        holder.processButton.setVisibility(View.GONE);
                        break;
                    // State 3 and the default case show the same completed display and both set
                    // holder.state to 3.
                    case 3:
                        holder.state = 3;
                        holder.completeIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.processButton.setVisibility(View.GONE);
                        break;
                    // State 4 shows the update icon next to the download button and the update
                    // label.
                    case 4:
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.updateIcon.setVisibility(View.VISIBLE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setText("");
                        holder.state = 4;
                        holder.processButton.setVisibility(View.VISIBLE);
                        holder.processButton.setText(context.getResources().getString(R.string.material_updtae_state));
                        break;

                    // State 5 shows the paused label; a click on this row then resumes the
                    // download.
                    case 5:
                        LogUtil.log("ThemeListViewAdapter", "case1" + "  iv_pause     holder.state = 5" + "  itemposition为" + position);
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setText("");
                        holder.downloadStateButton.setVisibility(View.VISIBLE);
                        holder.processButton.setText(context.getResources().getString(R.string.material_pause_state));
                        holder.state = 5;
                        holder.processButton.setVisibility(View.VISIBLE);
                        SiteInfoBean siteInfoBean1 = VideoEditorApplication.getInstance().taskList.get(item.getId());
                        break;
                    default:
                        // 已下载 状态
                        LogUtil.log("ThemeListViewAdapter", "default" + "  View.GONE" + "    holder.state = 3    itemposition为"+position);
                        holder.downloadStateButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.processButton.setVisibility(View.GONE);
                        holder.state = 3;
                        holder.completeIcon.setVisibility(View.VISIBLE);
                        break;
                }

                // Binding the material and position into the holder is what lets onClick and the
                // handler check which material a recycled row shows now.
                holder.material = item;
                holder.position = position;
                holder.coverImage.setTag(holder);
                // Each of these views gets a string tag of a prefix plus the material id, for
                // example "process42" for id 42, so one row's views can be looked up by tag.
                holder.downloadStateButton.setTag("state" + item.getId());
                // The download button carries the holder itself, which onClick reads back to know
                // the clicked row.
                holder.downloadButton.setTag(holder);
                holder.completeIcon.setTag("play" + item.getId());
                holder.processButton.setTag("process" + item.getId());
                v.setTag(holder);
            }
        }
        return v;
    }

    /**
     * Pro-only materials in state 0 or 4 open the purchase dialog instead of downloading when the
     * app is not the pro version; all other states, such as pausing or resuming, go on to
     * onDownloadClicked.
     */
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                // clickedHolder is a single field shared by all rows. The download branches copy
                // the row's holder, material and state into the queued message.
                clickedHolder = (MaterialViewHolder) v.getTag();
                if (clickedHolder.material.getIs_pro() == 1 && !VideoEditorApplication.isProVersion()) {
                    if (clickedHolder.state == 0 || clickedHolder.state == 4) {
                        com.umeng.analytics.MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                        showBuyProDialog(context);
                        break;
                    }
                }
                onDownloadClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the message from three strings, the middle one only when the extra tip flag is set;
     * the dialog's OK callback opens the pro purchase flow.
     */
    public void showBuyProDialog(final Context context) {
        String tipContent = context.getString(R.string.buy_pro_tip_content_new)
                + (EditorConfig.showExtraProTip ?  context.getString(R.string.buy_pro_tip_content_new_2) :"")
                + context.getString(R.string.buy_pro_tip_content_new_water);

        Dialog dialog = DialogHelper.showTipsDialog(context, context.getString(R.string.setting_pay),
                tipContent, true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.openProPurchase(context,"utm_source=vungle&utm_medium=banner&utm_campaign=vungle");
                    }
                });

        // Relabels and recolors the buttons after the dialog is shown, relying on the dialog
        // layout holding these two button ids.
        Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setText(R.string.setting_purchase);
        Button cancelBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelBtn.setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    Dialog dialog = null;
    /**
     * Created with no explicit Looper, so it runs on the thread that built the adapter; the
     * adapter must be constructed on a thread with a Looper, such as the UI thread, for these row
     * updates to be allowed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The message carries the holder, material and state captured at click time,
                    // so later clicks that overwrite clickedHolder do not change this request.
                    Object[] queued = (Object[]) msg.obj;
                    MaterialViewHolder queuedHolder = (MaterialViewHolder) queued[0];
                    Material queuedMaterial = (Material) queued[1];
                    int queuedState = (Integer) queued[2];
                    LogUtil.log("ThemeListViewAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    LogUtil.log("ThemeListViewAdapter", "holder1.state" + queuedState);
                    // The oldVerCode in the bundle is 0 for a new download and the stored version
                    // code for an update.
                    if (downloadMaterial(queuedMaterial, queuedMaterial.getMaterial_name(), queuedState, msg.getData().getInt("oldVerCode", 0))) {
                        if(MaterialListAdapter2.this.fromPush) {
                            com.umeng.analytics.MobclickAgent.onEvent(MaterialListAdapter2.this.context,"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        // The holder may have been recycled for another row while the message
                        // waited, so the row is set to state 1 at "0%" only if it still shows the
                        // queued material.
                        if (queuedHolder.material == queuedMaterial) {
                            queuedHolder.state = 1;
                            queuedHolder.downloadStateButton.setVisibility(View.VISIBLE);
                            queuedHolder.processButton.setVisibility(View.VISIBLE);
                            queuedHolder.processButton.setText("0%");
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Checks run in a fixed order: a material that needs a newer app version only prompts an app
     * update; a stored task in state 6 is resumed before holder.state is looked at, unless the row
     * shows state 3; otherwise holder.state chooses the action.
     */
    private void onDownloadClicked(){
        if (clickedHolder.material.getIs_ver_update() == 1) {
            VersionUpdateUtil.promptAppUpdate(MaterialListAdapter2.this.context);
            return;
        }

        if (VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId()) != null) {
            LogUtil.log("ThemeListViewAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId()).state);
        }

        // This path resumes the stored task, sets its map entry to 1 so later binds show progress,
        // and shows the task's own progress text.
        if (VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId()) != null && VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId()).state == 6 && clickedHolder.state != 3) {
            LogUtil.log("ThemeListViewAdapter", "holder1.item.getId()" + clickedHolder.material.getId());
            LogUtil.log("ThemeListViewAdapter", "holder1.state" + clickedHolder.state);
            LogUtil.log("ThemeListViewAdapter", "state == 6");
            if (NetworkUtil.isConnected(context)) {
                SiteInfoBean p = VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId());
                VideoEditorApplication.getInstance().getMaterialStateMap().put(p.materialID, 1);
                MaterialDownloadManager.resumeDownload(p, context);
                clickedHolder.state = 1;
                clickedHolder.downloadStateButton.setVisibility(View.VISIBLE);
                clickedHolder.downloadStateButton.setText("");
                clickedHolder.processButton.setVisibility(View.VISIBLE);
                clickedHolder.processButton.setText(p.getProgressText() + "%");
            } else {
                ToastUtil.show(R.string.network_connect_error, -1, 0);
            }
        } else if (clickedHolder.state == 0 ) {
            // New download: the worker thread only builds the message; downloadMaterial runs later
            // on the handler's thread with oldVerCode 0.
            if (NetworkUtil.isConnected(context)) {
                // Snapshot taken now on the calling thread, before any later click can replace
                // clickedHolder.
                final Object[] queued = {clickedHolder, clickedHolder.material, clickedHolder.state};
                // 开始下载
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int oldVerCode = 0;
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("oldVerCode", oldVerCode);
                                    message.setData(bundle);
                                    message.obj = queued;
                                    handler.sendMessage(message);//不需要oldVerCode 传0；

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);
            }

    } else if (clickedHolder.state == 4) {
            // 进行升级操作
            if (NetworkUtil.isConnected(context)) {
                LogUtil.log("ThemeListViewAdapter", "holder1.item.getId()" + clickedHolder.material.getId());

                // For an update the previous version code is read from the download database,
                // falling back to 0 when no record exists, so the request carries both old and new
                // codes.
                SiteInfoBean p = VideoEditorApplication.getInstance().downloadService.database.findSiteInfo(clickedHolder.material.getId());
                final int oldVerCode = p != null ? p.materialVerCode : 0;
                final Object[] queued = {clickedHolder, clickedHolder.material, clickedHolder.state};

                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    Message message = Message.obtain();
                                    message.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("oldVerCode", oldVerCode);
                                    message.setData(bundle);
                                    message.obj = queued;
                                    handler.sendMessage(message);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);
            }

        } else if (clickedHolder.state == 1) {
            // loading 变成暂停
            LogUtil.log("ThemeListViewAdapter", "设置holder1.state = 5");

            LogUtil.log("ThemeListViewAdapter", "holder1.item.getId()" + clickedHolder.material.getId());

            // Pausing changes the holder and the state map to 5 so the next click on this row, or
            // a later bind, takes the resume path.
            clickedHolder.state = 5;

            clickedHolder.downloadStateButton.setVisibility(View.VISIBLE);

            clickedHolder.downloadStateButton.setText(context.getResources().getString(R.string.material_pause_state));
            clickedHolder.processButton.setVisibility(View.INVISIBLE);
            clickedHolder.processButton.setText(context.getResources()
                    .getString(R.string.material_pause_state));
            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance()
                    .taskList.get(clickedHolder.material.getId());
            LogUtil.log("ThemeListViewAdapter", "siteInfoBean" + siteInfoBean);

            if (siteInfoBean != null) {
                LogUtil.log("ThemeListViewAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
                LogUtil.log("ThemeListViewAdapter", "siteInfoBean.state " + siteInfoBean.state);
            }

            VideoEditorApplication.getInstance().downloadService.pauseDownload(siteInfoBean);
            VideoEditorApplication.getInstance().getMaterialStateMap().put(clickedHolder.material.getId(), 5);

        } else if (clickedHolder.state == 5) {

            // 暂停变成loading 重新开始下载
            if (NetworkUtil.isConnected(context)) {

                // Resumes only when a task for this id is still in the task list; without one the
                // click changes nothing.
                if (VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId()) != null) {
                    clickedHolder.state = 1;
                    clickedHolder.downloadStateButton.setVisibility(View.VISIBLE);
                    clickedHolder.downloadStateButton.setText("");
                    clickedHolder.processButton.setVisibility(View.VISIBLE);
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId());
                    clickedHolder.processButton.setText(siteInfoBean.getProgressText() + "%");

                    VideoEditorApplication.getInstance().getMaterialStateMap().put(clickedHolder.material.getId(), 1);
                    MaterialDownloadManager.resumeDownload(VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId()), context);
                }
            } else {
                ToastUtil.show(R.string.network_connect_error, -1, 0);
            }

        } else if (clickedHolder.state == 2) {
            // States 2 and 3 take no action on click.
            clickedHolder.state = 2;

        } else if (clickedHolder.state == 3) {

        }
    }

    /**
     * Returns true only when the download manager accepts the task, which the caller uses to
     * decide whether to show the row as started.
     */
    private boolean downloadMaterial(Material theme, String themeName, int state, int oldVerCode) {

        String materialId = "" + theme.getId();
        // For example material 42 at version 3 with no earlier copy appends
        // "lang=<code>&osType=1&materialId=42&verCode=0&newVerCode=3" to the base URL.
        String url = downloadUrl + "lang=" + VideoEditorApplication.languageCode + "&osType=1&materialId=" + materialId + "&verCode="
                + oldVerCode;// 旧版本材料
        url += "&newVerCode=" + theme.getVer_code();// 新版本的版本号

        String folderPath = StoragePaths.getMaterialDir();

        // Material type 5 is saved under the music folder; all other types use the material
        // folder, and the file name is the material id.
        if (theme.getMaterial_type() == 5) {
            folderPath = StoragePaths.getMusicDir();
        }

        String fileName = materialId;
        String content = theme.getMaterial_name();
        String iconUrl = theme.getMaterial_icon();
        int materialID = theme.getId();
        int materialType = theme.getMaterial_type();
        int materialVerCode = theme.getVer_code();
        int fileSize = theme.getFile_size();
        double materialPrice = theme.getPrice();
        String materialPaper = theme.getMaterial_paper();
        String materialDetail = theme.getMaterial_detail();
        String materialPubTime = theme.getPub_time();
        int materialIsNew = theme.getIs_new();
        String materialPicUrl = theme.getMaterial_pic();
        int materialSort = theme.getMaterial_sort();

        Gson gson = new Gson();
        String itemListJson = gson.toJson(theme.getItemlist());
        LogUtil.log("ThemeListViewAdapter", "itemList为" + itemListJson);
        // When the item list serializes to a blank string, no task is created and a retry toast is
        // shown.
        if (itemListJson != null && itemListJson.trim().length() > 0) {

            // The click-time state is stored in the task, and state 4 also sets the last argument
            // to "supdate" while all others pass "".
            SiteInfoBean siteInfoBean = new SiteInfoBean(
                    url, folderPath, fileName,
                    0, content, iconUrl, materialID, theme.music_id, materialType, oldVerCode, materialVerCode, materialPrice, materialPaper, materialDetail, materialPubTime,
                    materialIsNew, materialPicUrl, materialSort, itemListJson, fileSize, state, 1, null, null, null, state == 4 ? "supdate" : ""
            );

            // The second element of the response equal to "0" is the only result treated as
            // success.
            String[] response = MaterialDownloadManager.addDownload(siteInfoBean, context);
            if (response[1] != null && response[1].equals("0")) {
                return true;
            }
        } else {
            ToastUtil.show(R.string.download_fail_try_again, -1, 0);

        }
        return false;
    }

    /**
     * Per-row cache of child views plus the material, position and state last bound, shared by
     * getView, onClick and the handler.
     */
    public class MaterialViewHolder {
        public Material material;
        /**
         * Mirrors the display state chosen in getView and is changed by clicks and by the handler,
         * so it can differ from the application state map until the next bind.
         */
        public int state = 0;
        public int position;
        public ImageView coverImage;
        public TextView nameText;
        public TextView paperText;
        public Button downloadButton;
        public FrameLayout materialLayout;
        public FrameLayout adLayout;
        public RelativeLayout adContainer;
        public ImageView adCover;
        public TextView adName;
        public TextView adPaper;
        public Button adAction;


        // 下载数据用
        public String iconUrl;
        /**
         * Set false on every bind and not read anywhere in this adapter.
         */
        public boolean reused = false;

        public Button processButton;// 进度
        public Button downloadStateButton;// loading
        public ImageView completeIcon;// 播放
        public ImageView updateIcon;// 更新
        public ImageView newIcon;// new图标
    }
}
