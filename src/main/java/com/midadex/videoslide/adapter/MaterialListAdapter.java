/*
 * Backs a list of downloadable materials (themes and similar packs) that can also hold native-ad
 * rows, and drives each row's download, pause, resume, update and apply actions. getView reads
 * each material's state code from the application-wide state map and the download task list, then
 * shows the matching buttons and progress text. Clicks on a row's buttons reach onClick, which
 * stores the row's ViewHolder in currentHolder and hands off to handleDownloadClick or starts the
 * apply flow. New downloads and updates go through updateHandler, which calls downloadMaterial to
 * queue the task with MaterialDownloadManager and then marks the row as downloading.
 */
package com.midadex.videoslide.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.ActivityStack;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.EditorChooseActivityNew;
import com.midadex.videoslide.activity.MaterialActivity;
import com.midadex.videoslide.activity.MaterialCategoryActivity;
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

import hl.productor.fxlib.EditorConfig;

import java.io.File;
import java.util.ArrayList;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Also acts as the click listener for every row's download and complete buttons, so one instance
 * serves all rows and tells them apart by the ViewHolder set as each button's tag.
 */
public class MaterialListAdapter extends BaseAdapter implements
        View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * Typed as Object but filled only by addMaterials with Material values, which getView relies
     * on when it casts each item.
     */
    private ArrayList<Object> materials;
    private DisplayImageOptions imageOptions;
    private SuperListview listView;
    private String downloadUrl;
    private Context context;
    /**
     * Shared by onClick, handleDownloadClick and updateHandler; it is overwritten on every click
     * and on every handled message, so it only points at the most recently touched row.
     */
    private ViewHolder currentHolder;
    /**
     * Only decides whether a successful download also logs the push-message analytics event.
     */
    private Boolean fromPush = false;

    public MaterialListAdapter(LayoutInflater inflater, Context mContext, SuperListview listView,Boolean fromPush) {
        this.context = mContext;
        this.listView = listView;
        // Picks an inflater in order of preference: the one passed in, one built from the given
        // context, or one built from the application instance when both are null.
        if(inflater!=null){
            this.inflater = inflater;
        }else if(mContext != null) {
            this.inflater = LayoutInflater.from(mContext);
        }else {
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }
        this.materials = new ArrayList<Object>();
        imageOptions = ImageOptionsFactory.createOptions(
                R.drawable.photo, true, true, true);

        // Built once per adapter from the zone URL read at construction time; downloadMaterial
        // appends its query parameters to it.
        downloadUrl = ConfigServer.getZoneUrl()
                + "/themeClient/downloadMaterial.htm?";
        this.fromPush = fromPush;
    }

    /**
     * Appends to the current list rather than replacing it; null or empty input is ignored. The
     * list view is refreshed only when add is true, so callers passing false must call
     * notifyDataSetChanged themselves.
     */
    public void addMaterials(ArrayList<Material> materials, boolean add) {
        if (materials != null && materials.size() > 0) {
            this.materials.addAll(materials);
            LogUtil.debug("ThemeListViewAdapter",
                    "setList() materialLst.size()" + this.materials.size());
            if (add) {
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does not notify the list view; the caller has to refresh, usually after adding the next
     * batch.
     */
    public void clearMaterials() {
        this.materials.clear();
    }

    /**
     * The null guard is defensive: the constructor always creates the list and no shown method
     * sets it to null.
     */
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    public Object getItem(int position) {
        return materials.get(position);
    }

    /**
     * Uses the position as the id, so ids are not stable across clear-and-reload.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row as either an ad or a material. For a material it reads the state code from the
     * application's state map, picks the button set for that code and stores the material,
     * position and state in the row's ViewHolder, which onClick later reads through the buttons'
     * tags.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Cast assumes every stored item is a Material, which holds because addMaterials only adds
        // Material objects.
        final Material materialItem = (Material) this.getItem(position);
        // Recycled rows keep their inflated layout; only fresh rows are inflated, and their tag
        // starts out null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.material_theme_listview_item, parent, false);
        }

        // A recycled row carries its holder in the view tag, so the findViewById lookups and
        // click-listener wiring below happen once per inflated view.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.materialItemLayout = (FrameLayout)convertView.findViewById(R.id.fl_material_material_item);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            holder.paperText = (TextView) convertView.findViewById(R.id.tv_paper_material_item);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setOnClickListener(this);
            holder.completeButton = (Button) convertView.findViewById(R.id.button_complete_material_item);
            holder.completeButton.setOnClickListener(this);
            holder.updateIcon = (ImageView) convertView.findViewById(R.id.iv_update_material_item);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.processText = (Button) convertView.findViewById(R.id.tv_process_material_item);
            holder.downloadStateButton = (Button)convertView.findViewById(R.id.btn_download_state_material_item);
            holder.adContainer = (FrameLayout)convertView.findViewById(R.id.fl_ad_material_item);
            holder.adLayout = (RelativeLayout)convertView.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
            holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
            holder.adPaper = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
            holder.adAction = (Button)convertView.findViewById(R.id.btn_ad_action_material_item);
        } else {
            holder.reused = false;
        }
        // A null item leaves the row as it is and sets no tag, so a later rebind of that view will
        // build a new holder.
        if (materialItem != null) {
            //Ad
            if(materialItem.getAdType() == 1){
                // All rows with ad type 1 share the single NativeAd held by the singleton, so the
                // listener set below replaces the one set by any earlier bind.
                final NativeAd ad = FaceBookNativeAdForMaterialList.getInstace().ad;
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Ad error callback
                        LogUtil.debug("ThemeListViewAdapter", "Ad failed to load");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad loaded callback
                        LogUtil.debug("ThemeListViewAdapter", "Ad onAdLoaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                        LogUtil.debug("ThemeListViewAdapter", "Ad Clicked");
                        // Counts ad clicks for analytics only; loading and error callbacks just
                        // log.
                        MobclickAgent.onEvent(context, "CLICK_FACEBOOK_NATIVEAD_IN_THEMEDOWNLOAD");
                    }
                });

                // Rows are recycled between ads and materials, so both visibilities are set
                // explicitly on every bind.
                holder.materialItemLayout.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.VISIBLE);
                holder.adName.setText(AdUtil.showAdNametitle(context,ad.getAdTitle(), "facebook"));
                holder.adPaper.setText(ad.getAdBody());
                holder.adAction.setText(ad.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.adCover);
                // Registers the ad container for the shared ad so taps on this row are handled by
                // the ad SDK.
                FaceBookNativeAdForMaterialList.getInstace().registerAds(holder.adContainer,0);
                convertView.setTag(holder);
            }else if(materialItem.getAdType() == 2){
                holder.materialItemLayout.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            //MaterialItem
            else {

                // Reverses the ad-row visibility in case this view was last bound as an ad.
                holder.materialItemLayout.setVisibility(View.VISIBLE);
                holder.adContainer.setVisibility(View.GONE);

                holder.nameText.setText(materialItem.getMaterial_name());
                holder.paperText.setText(materialItem.getMaterial_paper());
                holder.icon = materialItem.getMaterial_icon();
                //设置pro标志
                if (materialItem.getIs_pro() == 1) {
                    // The pro mark takes precedence over the new mark; a material with both flags
                    // shows only the pro badge.
                    holder.newIcon.setImageResource(R.drawable.bg_pro_material_icon);
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else if (materialItem.getIs_new() == 1) {
                    holder.newIcon.setImageResource(R.drawable.bg_new_version_mark);
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newIcon.setVisibility(View.GONE);
                }
                //show icon
                VideoEditorApplication.getInstance().displayImage(holder.icon, holder.cover, imageOptions);
                // Reset before the state lookup so a recycled holder never keeps the previous
                // material's state.
                holder.state = 0;
                //从下载队列里判断当前item下载状态
                int i = 0;
                // Defaults to 0 (downloadable) when the material id has no entry in the state map.
                int intState = 0;
                // The state map is keyed by material id and is updated by the click handlers
                // below, so this reflects presses made since the last bind.
                if (VideoEditorApplication.getInstance().getMaterialStateMap().get(materialItem.getId()) != null) {
                    intState = VideoEditorApplication.getInstance().getMaterialStateMap().get(materialItem.getId());
                    i = intState;
                    LogUtil.debug("ThemeListViewAdapter", "not null"
                            + "   getMaterial_name" + materialItem.getMaterial_name()
                            + ";   material_id" + materialItem.getId()
                            + ";  i" + i
                    );
                } else {
                    LogUtil.debug("ThemeListViewAdapter", "null"
                            + "   getMaterial_name" + materialItem.getMaterial_name()
                            + ";   material_id" + materialItem.getId()
                            + ";  i" + i
                    );
                }
                //i 代表状态
                holder.updateIcon.setVisibility(View.GONE);

                // Codes follow the case labels: 0 downloadable, 1 downloading, 2 installing, 3
                // installed, 4 update available, 5 paused; any other code is drawn like 3.
                switch (i) {
                    // Download button plus "download" text; holder.state 0 makes a later click
                    // start a fresh download.
                    case 0://正常可下载
                        LogUtil.debug("ThemeListViewAdapter", "case0   iv_new"
                                + "     holder.state = 0"
                                + "  itemposition为" + position
                        );
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setText("");
                        holder.completeButton.setVisibility(View.GONE);//完成图标
                        holder.downloadStateButton.setVisibility(View.VISIBLE);
                        holder.processText.setVisibility(View.VISIBLE);
                        holder.processText.setText(context.getResources().getString(R.string.material_downlaod_state));
                        holder.state = 0;
                        break;
                    // A state-map code of 1 can still be paused at the task level: a task-list
                    // entry with state 6 wins, and the row is drawn as paused.
                    case 1://下载中
                        //item没有下载，但是任务列表里
                        boolean isSt6 =false;
                        // Looks the task up by material id twice; a missing entry skips this
                        // branch and the row is drawn as downloading.
                        if (VideoEditorApplication.getInstance().taskList.get(materialItem.getId()) != null &&
                                VideoEditorApplication.getInstance().taskList.get(materialItem.getId()).state == 6) {
                            LogUtil.debug("ThemeListViewAdapter", "taskList state=6");
                            isSt6=true;
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.completeButton.setVisibility(View.GONE);
                            holder.downloadStateButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setText("");
                            holder.processText.setVisibility(View.VISIBLE);
                            holder.processText.setText(context.getResources().getString(R.string.material_pause_state));
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(materialItem.getId());
                            // Leaves holder.state at 0 from the reset above, so
                            // handleDownloadClick sees the task's state 6 and resumes it rather
                            // than starting a new download.
                            break;
                        }
                        // Drawn as an active download: holder.state becomes 1 so the next click
                        // pauses it.
                        if(!isSt6){
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.completeButton.setVisibility(View.GONE);
                            LogUtil.debug("ThemeListViewAdapter", "case1   iv_loading"
                                    + "     holder.state = 1"
                                    + "   itemposition为" + position
                            );
                            holder.downloadStateButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setText("");
                            holder.state = 1;
                            holder.processText.setVisibility(View.VISIBLE);
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(materialItem.getId());
                            if(siteInfoBean != null) {
                                // Progress prefers the size of the partly written file on disk and
                                // falls back to the length recorded in the task.
                                File destFile = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                                long length = destFile.exists() ? destFile.length():siteInfoBean.downloadLength;
                                // Scales to tenths of a percent, floors, then drops the tenth by
                                // integer division: 1234 bytes of 10000 gives 123.4, floor 123,
                                // then 123 / 10 = 12, shown as "12%".
                                int percent = (int) Math.floor(((float)length/(float)siteInfoBean.fileSize*1000))/10;
                                holder.processText.setText(percent + "%");
                            }else {
                                holder.processText.setText("0%");
                            }
                            break;
                        }
                    // While installing, every action control is hidden, so the row offers no click
                    // targets until the state changes.
                    case 2://正在安装//查看预览
                        LogUtil.debug("ThemeListViewAdapter", "case1   View.GONE"
                                + " holder.state = 2"
                                + "  itemposition为" + position
                        );
                        holder.state = 2;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.completeButton.setVisibility(View.GONE);
                        holder.downloadStateButton.setVisibility(View.GONE);
                        holder.processText.setVisibility(View.GONE);
                        break;
                    // Only the complete button shows; clicking it applies the material through
                    // onClick's complete branch.
                    case 3: //安装完成
                        holder.state = 3;
                        holder.completeButton.setVisibility(View.VISIBLE);//完成
                        holder.downloadStateButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.processText.setVisibility(View.GONE);
                        break;
                    // Like case 0 but with the update badge and update text; holder.state 4 makes
                    // handleDownloadClick send the stored version code with the download request.
                    case 4://发现更新//更新
                        holder.completeButton.setVisibility(View.GONE);
                        holder.updateIcon.setVisibility(View.VISIBLE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setText("");
                        holder.state = 4;
                        holder.processText.setVisibility(View.VISIBLE);
                        holder.processText.setText(context.getResources().getString(R.string.material_updtae_state));
                        break;
                    // Paused: the next click goes to handleDownloadClick's state-5 branch, which
                    // resumes the task if it is still in the task list.
                    case 5://暂停//继续
                        LogUtil.debug("ThemeListViewAdapter", "case1  iv_pause"
                                + "     holder.state = 5"
                                + "  itemposition为" + position
                        );
                        holder.completeButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setText("");
                        holder.downloadStateButton.setVisibility(View.VISIBLE);
                        holder.processText.setText(context.getResources().getString(R.string.material_pause_state));
                        holder.state = 5;
                        holder.processText.setVisibility(View.VISIBLE);
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(materialItem.getId());
                        break;
                    // Unknown codes fall back to the installed look and set holder.state to 3.
                    default:
                        LogUtil.debug("ThemeListViewAdapter", "default"
                                        + "  View.GONE"
                                        + "    holder.state = 3"
                                        + "    itemposition为" + position
                        );
                        //完成
                        holder.downloadStateButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.processText.setVisibility(View.GONE);
                        holder.state = 3;
                        holder.completeButton.setVisibility(View.VISIBLE);
                        break;
                }
                // These fields are what the click handlers read back, so they must be refreshed on
                // every bind or a recycled row would act on the old material.
                holder.material = materialItem;
                holder.position = position;
                holder.cover.setTag(holder);
                // These two views get string tags built from the material id, while the clickable
                // buttons and cover carry the holder itself.
                holder.downloadStateButton.setTag("state" + materialItem.getId());
                holder.downloadButton.setTag(holder);
                holder.completeButton.setTag(holder);
                holder.processText.setTag("process" + materialItem.getId());
                // Set last so the holder stored on the view has its state and material already
                // filled in.
                convertView.setTag(holder);
            }
        }
        return convertView;
    }

    /**
     * Routes by view id; both buttons were tagged in getView with the holder of the row they sit
     * in, which is how the clicked row is found.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_download_material_item://下载（下载或者暂停或者重新开始）
                // A free user tapping a pro material in state 0 (new) or 4 (update) gets the
                // purchase dialog instead of a download; pausing or resuming a download already
                // under way still goes through.
                currentHolder = (ViewHolder) v.getTag();
                //点击下载 购买点击
                if(currentHolder.material.getIs_pro() == 1&&(!VideoEditorApplication.isProVersion())){
                    if(currentHolder.state == 0 || currentHolder.state ==4)
                    {
                        MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                        showBuyProDialog(context);
                    } else {
                        handleDownloadClick();
                    }
                }else {
                    handleDownloadClick();
                }
                break;
            case R.id.button_complete_material_item://应用

                currentHolder = (ViewHolder) v.getTag();
                // When opened from the editor, the chosen theme id is returned to the caller with
                // result code 14 and this screen closes.
                if(MaterialCategoryActivity.fromEditPage){
                    Intent i = new Intent();
                    // Both branches depend on context being an Activity, since it is cast for
                    // setResult, startActivity and finish.
                    i.putExtra("apply_new_theme_id",currentHolder.material.getId());
                    ((Activity) context).setResult(14,i);
                    ((Activity) context).finish();
                }else{
                    // Otherwise opens the media picker for a new video project, passing the theme
                    // id so it can be applied there.
                    Intent intent2 = new Intent();
                    intent2.setClass(context, EditorChooseActivityNew.class);
                    intent2.putExtra("type", "input");
                    intent2.putExtra("load_type", "image/video");
                    intent2.putExtra("bottom_show", "true");
                    intent2.putExtra("editortype", "editor_video");
                    intent2.putExtra("apply_new_theme_id",currentHolder.material.getId());
                    ((Activity) context).startActivity(intent2);
                    ((Activity) context).finish();
                    // Also closes the material activity kept in the activity stack so going back
                    // does not return to the download lists.
                    ActivityStack.getInstance().finishActivity(MaterialActivity.class);
                }

                break;
        }
    }
    /**
     * Shows a tips dialog explaining the pro version and opens the purchase flow from its confirm
     * button.
     */
    public void showBuyProDialog(final Context mContext) {

        // The message is three strings joined with nothing in between; the middle one is included
        // only when EditorConfig.showExtraProTip is set.
        String buy_pro_tip = mContext.getString(R.string.buy_pro_tip_content_new) +
                (EditorConfig.showExtraProTip?mContext.getString(R.string.buy_pro_tip_content_new_2):"")+
                mContext.getString(R.string.buy_pro_tip_content_new_water);
        Dialog dialog = DialogHelper.showTipsDialog(mContext,
                mContext.getString(R.string.setting_pay), buy_pro_tip,
                true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The query string passes fixed campaign-tracking values to the purchase
                        // flow.
                        VideoEditorApplication.openProPurchase(mContext,"utm_source=vungle&utm_medium=banner&utm_campaign=vungle");

                    }
                });


        // Relabels and recolors the dialog's buttons after it is shown, which requires the dialog
        // layout returned by DialogHelper to contain these two ids.
        Button btok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btok.setText(R.string.setting_purchase);
        Button btbind = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btbind.setTextColor(mContext.getResources().getColor(R.color.bt_dialog_cancel_color));

    }
    boolean pending = false;
    boolean loading= false;
    Dialog dialog = null;

    /**
     * Acts on currentHolder, which onClick sets just before calling here. It checks, in order: app
     * version too old, a task paused at state 6, then the row's own state code 0, 4, 1, 5, 2 or 3.
     */
    private void handleDownloadClick() {
        // Materials flagged as needing a newer app version never start downloading; the user is
        // asked to update the app instead.
        if (currentHolder.material.getIs_ver_update() == 1) {
            VersionUpdateUtil.promptAppUpdate(context);
            return;
        }
        if (VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId()) != null) {

            LogUtil.debug("ThemeListViewAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId()).state);
        }
        // A task in state 6 is resumed whatever the row shows, except when the row already shows
        // installed (state 3).
        if (VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId()) != null && VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId()).state == 6 && currentHolder.state != 3) {
            LogUtil.debug("ThemeListViewAdapter", "holder1.item.getId()" + currentHolder.material.getId());
            LogUtil.debug("ThemeListViewAdapter", "holder1.state" + currentHolder.state);
            LogUtil.debug("ThemeListViewAdapter", "state == 6");
            if (NetworkUtil.isConnected(context)) {
                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId());
                // Updates the shared state map to 1 before resuming so the next getView draws this
                // row as downloading.
                VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                MaterialDownloadManager.resumeDownload(siteInfoBean, context);
                currentHolder.state = 1;
                currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
                currentHolder.downloadStateButton.setText("");

                currentHolder.processText.setVisibility(View.VISIBLE);
                // Progress text comes from the task record, not from the file on disk as in
                // getView.
                currentHolder.processText.setText(siteInfoBean.getProgressText()+"%");
            } else {
                ToastUtil.show(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
            }
        } else if (currentHolder.state == 0) //开始下载
        {
            // Without a connection only a toast is shown and the row state is left unchanged.
            if (NetworkUtil.isConnected(context)) {

                // Captures the row now, because currentHolder may point at another row by the time
                // the message is handled.
                final ViewHolder holder = currentHolder;
                // The worker thread only builds and posts the message; downloadMaterial itself
                // runs later in updateHandler's handleMessage, on the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = holder;
                            Bundle data = new Bundle();
                            // A fresh download reports version 0 as the currently held version.
                            data.putInt("oldVerCode", 0);
                            msg.setData(data);
                            updateHandler.sendMessage(msg); // send message
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ToastUtil.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        } else if (currentHolder.state == 4)//更新
        {
            if (NetworkUtil.isConnected(context)) {
                LogUtil.debug("ThemeListViewAdapter", "holder1.item.getId()"
                        + currentHolder.material.getId()
                );
                // For an update, the held version comes from the stored download record; if there
                // is no record it falls back to 0, the same as a new download.
                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().downloadService.database.findSiteInfo(currentHolder.material.getId());
                final int oldVerCode = siteInfoBean != null ? siteInfoBean.materialVerCode : 0;
                final ViewHolder holder = currentHolder;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = holder;
                            Bundle data = new Bundle();
                            data.putInt("oldVerCode", oldVerCode);
                            msg.setData(data);
                            updateHandler.sendMessage(msg); // send message
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ToastUtil.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        } else if (currentHolder.state == 1)//暂停
        {
            LogUtil.debug("ThemeListViewAdapter", "设置holder1.state = 5");
            LogUtil.debug("ThemeListViewAdapter", "holder1.item.getId()" + currentHolder.material.getId());
            // Pausing switches the row to state 5 and hides the progress text at once, before the
            // download service is asked to pause.
            currentHolder.state = 5;
            currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
            currentHolder.downloadStateButton.setText(context.getResources().getString(R.string.material_pause_state));
            currentHolder.processText.setVisibility(View.INVISIBLE);
            currentHolder.processText.setText(context.getResources().getString(R.string.material_pause_state));
            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId());
            LogUtil.debug("ThemeListViewAdapter", "siteInfoBean" + siteInfoBean);
            if (siteInfoBean != null) {
                LogUtil.debug("ThemeListViewAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
                LogUtil.debug("ThemeListViewAdapter", "siteInfoBean.state " + siteInfoBean.state);
            }
            VideoEditorApplication.getInstance().downloadService.pauseDownload(siteInfoBean);
            // Records the pause in the shared state map so rebinding the row keeps the paused
            // look.
            VideoEditorApplication.getInstance().getMaterialStateMap().put(currentHolder.material.getId(), 5);
        } else if (currentHolder.state == 5)//暂停后重新开始
        {
            // A resume needs both a connection and a task still in the task list; if the task is
            // gone the click does nothing and the row stays paused.
            if (NetworkUtil.isConnected(context)) {
                if (VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId()) != null) {

                    currentHolder.state = 1;
                    currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
                    currentHolder.downloadStateButton.setText("");

                    currentHolder.processText.setVisibility(View.VISIBLE);
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId());
                    currentHolder.processText.setText(siteInfoBean.getProgressText()+"%");

                    // Map update comes before the resume call, the same order as the state-6
                    // branch above.
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(currentHolder.material.getId(), 1);
                    MaterialDownloadManager.resumeDownload(VideoEditorApplication.getInstance().taskList.get(currentHolder.material.getId()), context);
                }

            } else {
                ToastUtil.show(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
            }
        } else if (currentHolder.state == 2) {
            // Installing and installed rows ignore the download click; the installed row is
            // applied through the complete button instead.
            currentHolder.state = 2;
        } else if (currentHolder.state == 3) {
        }

    }

    @SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
        // Runs on the thread that created the adapter, since the Handler is built without an
        // explicit Looper. It takes the row carried by the message, so each download goes to
        // the row that was clicked when the message was sent.
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Restores currentHolder to the row captured when the message was sent,
                    // replacing whatever a later click left there.
                    currentHolder = (ViewHolder) msg.obj;
                    LogUtil.debug("ThemeListViewAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    LogUtil.debug("ThemeListViewAdapter", "holder1.state" + currentHolder.state);
                    // Passes the row's current state code, so a state of 4 here makes
                    // downloadMaterial mark the task as an update.
                    if (downloadMaterial(currentHolder.material, currentHolder.material.getMaterial_name(), currentHolder.state, msg.getData().getInt("oldVerCode", 0)))
                    {
                        if(fromPush){
                            MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        // The row switches to downloading with "0%" only when the download was
                        // queued successfully; on failure it keeps its earlier look.
                        currentHolder.state = 1;
                        currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
                        currentHolder.processText.setVisibility(View.VISIBLE);
                        currentHolder.processText.setText("0%");
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Builds the request URL and a SiteInfoBean for the material and queues it with
     * MaterialDownloadManager. Returns true only when the manager's reply has "0" as its second
     * element.
     */
    private boolean downloadMaterial(Material holder1,
                                     String sFileName, int state, int oldVerCode) {
        String isMusic = "0";
        // Decides whether the server should include the material's music. For music_id 7: with no
        // stored record for 7, isMusic is "1"; with a stored record whose music path is empty,
        // that record is deleted and isMusic is "1"; with a record that has a path, it stays "0".
        if (holder1.music_id > 0) {
            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().downloadService.database.findSiteInfo(holder1.music_id);
            if (siteInfoBean != null) {
                if(TextUtils.isEmpty(siteInfoBean.getMusicPath()))
                {
                    VideoEditorApplication.getInstance().downloadService.database.deleteByMaterialId(holder1.music_id);
                    isMusic = "1";
                }
            }else {
                isMusic = "1";
            }
        }
        // Example result: the base URL, then
        // lang=<code>&osType=1&materialId=42&verCode=0&newVerCode=3&isMusic=1 for a first download
        // of version 3 of material 42.
        String url = downloadUrl + "lang=" + VideoEditorApplication.languageCode + "&osType="
                + "1" + "&" + "materialId=" + holder1.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + holder1.getVer_code()+"&isMusic="+isMusic;
        String sSavePath = StoragePaths.getMaterialDir();
        // Type 5 materials are saved under the theme path; all other types go to the general
        // material directory.
        if (holder1.getMaterial_type() == 5) {
            sSavePath = StoragePaths.getThemePath();
        }
        // The downloaded file is named after the material id.
        String sFileTitle = holder1.getId() + "";
        String sIconUrl = holder1.getMaterial_name();
        String sNetIconUrl = holder1.getMaterial_icon();
        int nId = holder1.getId();
        int nVerCode = holder1.getVer_code();
        int nFileSize = holder1.getFile_size();
        double dPrice = holder1.getPrice();
        String sMaterialPaper = holder1.getMaterial_paper();
        String sMaterialDetail = holder1.getMaterial_detail();
        String sPubTime = holder1.getPub_time();
        int nIsNew = holder1.getIs_new();
        String sMaterialPic = holder1.getMaterial_pic();
        int nMaterialSort = holder1.getMaterial_sort();
        int nMaterialType = holder1.getMaterial_type();
        int nMusicId = holder1.music_id;
        // The item list is serialized to JSON and stored with the task.
        String itemList = new Gson().toJson(holder1.getItemlist());
        LogUtil.debug("ThemeListViewAdapter", "itemList为" + itemList);
        // A blank JSON string aborts the download with a retry toast and returns false without
        // calling the download manager.
        if (itemList == null || itemList.trim().length() <= 0) {
            ToastUtil.show(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        } else {
            // Only update downloads (state 4) get this file-extension value; all others pass an
            // empty string.
            String downloadFileExtName = "supdate";
            SiteInfoBean siteInfoBean = new SiteInfoBean(url, sSavePath, sFileTitle, 0, sIconUrl,
                    sNetIconUrl, nId, nMusicId, nMaterialType,oldVerCode, nVerCode, dPrice, sMaterialPaper,
                    sMaterialDetail, sPubTime, nIsNew, sMaterialPic, nMaterialSort, itemList,
                    nFileSize, state, 1, null, null, null, state == 4 ? downloadFileExtName : "");
            String[] codeRet = MaterialDownloadManager.addDownload(siteInfoBean, context);
            // A null second element or any value other than "0" is treated as failure.
            if (codeRet[1] != null && codeRet[1].equals("0"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * One per inflated row view, stored as the view's tag; it caches the child views and carries
     * the bound material, its position and its state code for the click handlers.
     */
    public class ViewHolder {
        public Material material;
        public String icon;
        /**
         * Uses the same codes as the state map (0 to 5) and is changed by getView,
         * handleDownloadClick and updateHandler.
         */
        public int state = 0;
        public int position;
        public boolean reused = false;

        public FrameLayout materialItemLayout;
        public FrameLayout adContainer;
        public RelativeLayout adLayout;
        public ImageView cover;
        public TextView nameText;
        public TextView paperText;
        public Button downloadButton;
        public Button downloadStateButton;
        public Button completeButton;
        public ImageView updateIcon;
        public ImageView newIcon;
        /**
         * Declared as a Button although it only shows progress or status text.
         */
        public Button processText;
        public ImageView adCover;
        public TextView adName;
        public TextView adPaper;
        public Button adAction;
    }

}
