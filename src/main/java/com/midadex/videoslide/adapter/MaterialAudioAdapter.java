/*
 * Backs a list of downloadable audio materials mixed with native-ad rows, and moves each material
 * row through download, pause, resume and update. getView binds a recycled ViewHolder from the
 * application-wide material state map and task list in VideoEditorApplication. Download button
 * taps go to onClick, which either acts at once through MaterialDownloadManager or the download
 * service, or builds a request on a worker thread and posts it to downloadHandler, which queues it
 * through downloadMaterial. Row taps start a NativeAdBinder per material, kept in adBindings, and
 * only the last one started is tracked for stopping.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.MaterialDetailActivity;
import com.midadex.videoslide.dao.SoundsHistoryDao;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.gsonentity.SiteInfoBean;
import com.midadex.videoslide.materialdownload.MaterialDownloadManager;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.ads.FaceBookNativeAdForMaterialList;
import com.midadex.videoslide.ads.NativeAdBinder;
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.midadex.videoslide.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.xvideo.videoeditor.database.ConfigServer;

public class MaterialAudioAdapter extends BaseAdapter implements OnClickListener {
    /**
     * Rows in display order; allocated in the constructor and only appended to or cleared here, so
     * a position indexes straight into it.
     */
    private ArrayList<Material> materials;
    private LayoutInflater inflater;
    Context context;
    /**
     * Zero makes the complete icon a static download-done mark; any other value shows the add icon
     * and makes it forward taps to clickListener.
     */
    private int mode;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private int selectedPosition = -1;
    /**
     * One binding per material, replaced on each row tap, so a recycled view showing that material
     * can be handed its current binding in getView.
     */
    private Map<Material, NativeAdBinder> adBindings;
    /**
     * Binding that was started last; null before any row tap.
     */
    private NativeAdBinder selectedBinding;

    public static interface OnMaterialClickListener {
        void onMaterialClick(MaterialAudioAdapter adapter, Material material);
    }

    private OnMaterialClickListener clickListener;
    /**
     * Used only for saveMaterial when a row tap or a download tap clears a new mark.
     */
    private SoundsHistoryDao newMarkListener;
    /**
     * Holder of the last tapped download button. Each download message carries the holder of its
     * own tap, so downloadHandler does not read this field.
     */
    private ViewHolder clickedHolder;
    /**
     * Base URL for material downloads; the request builders and downloadMaterial append query
     * parameters to it, each starting with an ampersand.
     */
    private String downloadUrl;

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when rows are inserted before a row.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    /**
     * Read only when a queued download is accepted, to send the extra
     * MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE event.
     */
    private Boolean fromPushMessage = false;

    public MaterialAudioAdapter(Context context,Boolean fromPushMessage, int mode, SoundsHistoryDao newMarkListener,
                                OnMaterialClickListener listener) {
        this.context = context;
        this.mode = mode;
        this.newMarkListener = newMarkListener;
        this.clickListener = listener;
        inflater = LayoutInflater.from(context);
        materials = new ArrayList<Material>();
        imageOptions = ImageOptionsFactory.createOptions(R.drawable.photo, true, true, true);
        // Built once from the zone URL at construction; a later change of zone is not seen by this
        // adapter.
        downloadUrl = ConfigServer.getZoneUrl() + "/soundClient/downloadMaterial.htm?";
        this.fromPushMessage = fromPushMessage;
        adBindings=new HashMap<Material, NativeAdBinder>();
    }

    /**
     * Stops the binding of the previously selected row before a new one is started, even if the
     * list has since been replaced. It does nothing before the first row tap.
     */
    public void cancelSelectedLoader(){
        if (selectedBinding!=null)
            selectedBinding.stop();
    }

    /**
     * Appends a non-empty batch; null or empty input is ignored. The list is redrawn only when
     * isMarkNew is true, otherwise the caller must call notifyDataSetChanged itself.
     */
    public void addMaterials(ArrayList<Material> materials, boolean isMarkNew) {
        if (materials != null && materials.size() > 0) {
            this.materials.addAll(materials);
            LogUtil.d("MaterialAudioAdapterNew", "setList() materialLst.size()" + this.materials.size());
            if (isMarkNew)
                notifyDataSetChanged();
        }
    }


    /**
     * Null is ignored. Since the constructor always allocates the list and nothing here sets it to
     * null, the first branch does not run and the rows are appended to the current ones, then
     * redrawn.
     */
    public void setMaterials(ArrayList<Material> materials2) {
        if (materials2 != null) {
            if (materials == null) {
                this.materials = materials2;
                notifyDataSetChanged();
            } else {
                materials.addAll(materials2);
                LogUtil.d("MaterialAudioAdapterNew", "setList() materialLst.size()" + this.materials.size());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the rows without notifying, so the list view keeps showing the old rows until a
     * notify or a later add.
     */
    public void clearMaterials() {
        this.materials.clear();
    }


    @Override
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    public Material getMaterial(int position) {
        // Throws IndexOutOfBoundsException for a position outside the rows.
        return materials.get(position);
    }



    /**
     * Binds one row: ad rows get only their ad layout, material rows get name, cover, new mark and
     * a download layout chosen from the global state map, then the complete icon and row tap
     * listeners are attached.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final Material item = getMaterial(position);
        if (convertView == null) {
            view = inflater.inflate(R.layout.material_listview_audio, parent, false);
        } else {
            view = convertView;
        }
        // The holder lives in the view's tag, so a recycled view keeps its looked-up children; a
        // fresh holder finds them once and registers this adapter as the download button's click
        // handler.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.materialLayout= (FrameLayout) view.findViewById(R.id.fl_material_material_item);
            holder.cover = (ImageView) view.findViewById(R.id.iv_cover_material_item);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name_material_item);
            holder.downloadButton = (Button) view.findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setOnClickListener(this);
            holder.completeIcon = (ImageView) view.findViewById(R.id.iv_complete_material_item);
            holder.newIcon = (ImageView) view.findViewById(R.id.iv_new_material_item_name);
            holder.processButton = (Button) view.findViewById(R.id.tv_process_material_item);
            holder.stateButton = (Button) view.findViewById(R.id.btn_download_state_material_item);
            holder.soundIcon = (ImageView) view.findViewById(R.id.iv_sound);
            holder.adLayout= (FrameLayout) view.findViewById(R.id.fl_ad_material_item);
            holder.adRoot= (RelativeLayout) view.findViewById(R.id.rl_ad);
            holder.adCover= (ImageView) view.findViewById(R.id.iv_ad_cover_material_item);
            holder.adName= (TextView) view.findViewById(R.id.tv_ad_name_material_item);
            holder.adPaper= (TextView) view.findViewById(R.id.tv_ad_paper_material_item);
            holder.adAction= (Button) view.findViewById(R.id.btn_ad_action_material_item);
        } else {
            holder.reused=false;
        }
        if (item != null) {
            // Ad rows return early after clearing the row and icon listeners, because a recycled
            // view may still carry the listeners of a material row. Type 1 also attaches a new
            // AudioAdListener to the shared native ad each time it is bound.
            if(item.getAdType()==1){
                view.setOnClickListener(null);
                view.setClickable(false);
                holder.completeIcon.setOnClickListener(null);
                FaceBookNativeAdForMaterialList.getInstace().ad.setAdListener(new AudioAdListener(this));
                holder.materialLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);
                view.setTag(holder);
                return view;
            }else if(item.getAdType()==2){
                view.setOnClickListener(null);
                view.setClickable(false);
                holder.completeIcon.setOnClickListener(null);
                holder.materialLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);
                view.setTag(holder);
                return view;
            }else{
                // Any other ad type is a material row; the ad layout is hidden so a view recycled
                // from an ad row shows the material again.
                holder.materialLayout.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);
            }
            holder.nameText.setText(item.getMaterial_name());
            holder.icon = item.getMaterial_icon();
            // The new mark follows is_new at bind time.
            if (item.getIs_new() == 1) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }
            VideoEditorApplication.getInstance().displayImage(holder.icon, holder.cover, imageOptions);

            // Reset because a recycled holder keeps the previous row's state; the task-state-6
            // branch of case 1 leaves it at 0.
            holder.state =0;
            int i;
            // The state comes from the application-wide map keyed by material id; an id with no
            // entry counts as 0.
            if (VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId()) != null) {
                i = VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId());
                LogUtil.d("MaterialAudioAdapterNew","not null   getMaterial_name"+item.getMaterial_name()+";   material_id"+item.getId()+";  i"+i);
            } else {
                i = 0;
                LogUtil.d("MaterialAudioAdapterNew","null   getMaterial_name"+item.getMaterial_name()+";   material_id"+item.getId()+";  i"+i);
            }
            // Values handled: 0 shows the download layout, 1 progress, 2 and 3 the complete icon,
            // 4 the update label, 5 the pause label; anything else is treated as 3.
            switch (i) {
                case 0:
                    LogUtil.d("MaterialAudioAdapterNew","case0   iv_new     holder.state = 0  itemposition为" + position);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setText("");
                    holder.completeIcon.setVisibility(View.GONE);
                    holder.stateButton.setVisibility(View.VISIBLE);
                    holder.processButton.setVisibility(View.VISIBLE);
                    holder.processButton.setText(context.getResources().getString(R.string.material_downlaod_state));
                    holder.state = 0;
                    break;
                case 1: {
                    // A download marked in progress whose task has state 6 is shown with the pause
                    // label while holder.state stays 0; onClick checks the task state first and
                    // resumes it.
                    if (VideoEditorApplication.getInstance().taskList.get(item.getId()) != null && VideoEditorApplication.getInstance().taskList.get(item.getId()).state == 6) {
                        LogUtil.d("MaterialAudioAdapterNew", "taskList state=6");
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.stateButton.setVisibility(View.VISIBLE);
                        holder.stateButton.setText("");
                        holder.processButton.setVisibility(View.VISIBLE);
                        holder.processButton.setText(context.getResources().getString(R.string.material_pause_state));
                        SiteInfoBean siteInfoBean3 = VideoEditorApplication.getInstance().taskList.get(item.getId());
                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.state = 1;
                        LogUtil.d("MaterialAudioAdapterNew", "case1   iv_loading     holder.state = 1   itemposition为" + position);
                        holder.stateButton.setVisibility(View.VISIBLE);
                        holder.stateButton.setText("");
                        holder.processButton.setVisibility(View.VISIBLE);

                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(item.getId());
                        if (siteInfoBean != null) {
                            File file = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                            // Progress in whole percent: bytes on disk if the file exists, else
                            // the task's downloadLength, over fileSize, scaled to tenths and
                            // floored, then divided by 10 in integer math. For example 333 of 1000
                            // bytes gives 333 tenths, so 33%.
                            int percent = (int) Math.floor((float) (file.exists() ? file.length() : siteInfoBean.downloadLength) / siteInfoBean.fileSize * 1000) / 10;
                            holder.processButton.setText(percent + "%");
                        } else {
                            holder.processButton.setText("0%");
                        }
                    }

                    break;
                }
                // States 2 and 3 show only the complete icon; onClick treats them differently, 2
                // logging an event and 3 opening the detail screen.
                case 2:
                    LogUtil.d("MaterialAudioAdapterNew", "case1   View.GONE holder.state = 2  itemposition为" + position);
                    holder.state = 2;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.completeIcon.setVisibility(View.VISIBLE);
                    holder.stateButton.setVisibility(View.GONE);
                    holder.processButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.state = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.completeIcon.setVisibility(View.VISIBLE);
                    holder.stateButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.processButton.setVisibility(View.GONE);
                    break;
                // Update available: download layout with the update label; a tap downloads again,
                // passing the installed version code.
                case 4:
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.completeIcon.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setText("");
                    holder.state = 4;
                    holder.processButton.setVisibility(View.VISIBLE);
                    holder.processButton.setText(context.getResources().getString(R.string.material_updtae_state));
                    break;
                // Paused: download layout with the pause label; a tap resumes only if the download
                // service still holds the paused task.
                case 5: {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.completeIcon.setVisibility(View.GONE);
                    LogUtil.d("MaterialAudioAdapterNew", "case1  iv_pause     holder.state = 5  itemposition为" + position);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setText("");
                    holder.stateButton.setVisibility(View.VISIBLE);
                    holder.processButton.setText(context.getResources().getString(R.string.material_pause_state));
                    holder.state = 5;
                    holder.processButton.setVisibility(View.VISIBLE);
                    SiteInfoBean siteInfoBean2 = VideoEditorApplication.getInstance().taskList.get(item.getId());
                    break;
                }
                // Unknown map values get state 3, so a tap opens the detail screen, while the
                // download button stays visible.
                default:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    LogUtil.d("MaterialAudioAdapterNew", "default  View.GONE    holder.state = 3    itemposition为" + position);
                    holder.stateButton.setVisibility(View.GONE);
                    holder.processButton.setVisibility(View.GONE);
                    holder.state = 3;
                    holder.completeIcon.setVisibility(View.VISIBLE);
                    break;
            }
            // The holder records its material and the download button's tag points back to it,
            // which is how onClick finds the tapped row; the other views get string tags built
            // from the material id.
            holder.material = item;
            holder.position = position;
            holder.cover.setTag(holder);
            holder.stateButton.setTag("state" + item.getId());
            holder.downloadButton.setTag(holder);
            holder.completeIcon.setTag("play" + item.getId());
            holder.processButton.setTag("process" + item.getId());
            view.setTag(holder);

        }
        // The icon image follows mode; this and the listeners below run for material rows and for
        // a null item, never for ad rows, which returned earlier.
        if (mode == 0) {
            holder.completeIcon.setImageResource(R.drawable.ic_audio_download_ok);
        } else {
            holder.completeIcon.setImageResource(R.drawable.bt_audio_add);
        }
        holder.completeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 0 taps do nothing. Otherwise the icon is disabled while the listener
                // runs, and the listener receives the item captured for this bind, not the
                // holder's current material.
                if (mode != 0) {
                    v.setEnabled(false);
                    if (clickListener != null) {
                        clickListener.onMaterialClick(MaterialAudioAdapter.this, item);
                    }
                    v.setEnabled(true);
                }
            }
        });
        holder.soundIcon.setVisibility(View.GONE);
        final ViewHolder finalHolder = holder;
        // A material tapped before keeps its binding in adBindings; the view's sound icon is
        // tagged with it, or with null, and passed to setSoundIcon when a binding exists.
        NativeAdBinder adBinding=adBindings.get(item);
        finalHolder.soundIcon.setTag(adBinding);
        if(adBinding!=null)
            adBinding.setSoundIcon(finalHolder.soundIcon);
        final ImageView soundIcon=finalHolder.soundIcon;
        final ImageView newIcon=finalHolder.newIcon;
        final View containerView=view;
        // A row tap stops the last started binding, starts a new one for this item on the serial
        // AsyncTask executor, so bindings from all taps run one after another, and replaces the
        // item's entry in adBindings.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(context,"CLICK_AUDIO_PLAY");
                cancelSelectedLoader();
                selectedPosition =position;
                v.setEnabled(false);
                final NativeAdBinder newBinding=new NativeAdBinder(context, item, containerView, soundIcon);
                adBindings.put(item,newBinding);
                selectedBinding=newBinding;
                newBinding.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{""});
                // A tap also clears the new mark, persisting it through newMarkListener and
                // zeroing is_new so rebinding keeps it hidden.
                if (newIcon.getVisibility() == View.VISIBLE) {
                    newIcon.setVisibility(View.GONE);
                    newMarkListener.saveMaterial(item);
                    item.setIs_new(0);
                }
            }
        });
        return view;
    }


    /**
     * Handles download button taps only; holder.state, set in getView or by earlier taps, picks
     * the action, except that a task with state 6 is resumed first whatever the holder state,
     * unless it is 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                 clickedHolder = (ViewHolder) v.getTag();
                final ViewHolder tappedHolder = clickedHolder;
                // Tapping the button clears the new mark the same way a row tap does.
                if (clickedHolder.newIcon.getVisibility() == View.VISIBLE) {
                    clickedHolder.newIcon.setVisibility(View.GONE);
                    newMarkListener.saveMaterial(clickedHolder.material);
                    clickedHolder.material.setIs_new(0);
                }
                // Created on demand so the lookups below can read it; the application shares this
                // table.
                if(VideoEditorApplication.getInstance().taskList == null) {
                    VideoEditorApplication.getInstance().taskList = new Hashtable<Integer, SiteInfoBean>();
                }
                if (VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId()) != null) {
                    LogUtil.d("MaterialAudioAdapterNew", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId()).state);
                }
                if(VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId()) != null&&VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId()).state == 6 && clickedHolder.state != 3) {
                    LogUtil.d("MaterialAudioAdapterNew", "holder1.item.getId()" + clickedHolder.material.getId());
                    LogUtil.d("MaterialAudioAdapterNew", "holder1.state" + clickedHolder.state);
                    LogUtil.d("MaterialAudioAdapterNew", "state == 6");
                    if(NetworkUtil.isConnected(context)) {
                        SiteInfoBean siteInfoBean = null;
                        siteInfoBean = VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId());

                        // The state map is set to 1 before resuming so a redraw shows the progress
                        // layout, and the row is updated at once with the task's progress text.
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                        MaterialDownloadManager.resumeDownload(siteInfoBean, context);

                        clickedHolder.state = 1;
                        clickedHolder.stateButton.setVisibility(View.VISIBLE);
                        clickedHolder.stateButton.setText("");
                        clickedHolder.processButton.setVisibility(View.VISIBLE);
                        clickedHolder.processButton.setText(siteInfoBean.getProgressText() + "%");
                    } else{
                        ToastUtil.show(R.string.network_connect_error,-1,Toast.LENGTH_SHORT);
                    }
                } else if (clickedHolder.state == 0) {
                    // Fresh download: the request is built on a worker thread and posted to
                    // downloadHandler, so downloadMaterial and the row updates run on the
                    // handler's thread. An oldVerCode of 0 marks no installed version.
                    if (NetworkUtil.isConnected(context)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    clickedHolder.requestUrl = downloadUrl + "&lang=" + VideoEditorApplication.languageCode + "&osType=1&materialId=" + clickedHolder.material.getId() + "&verCode=0" + "&newVerCode=" + clickedHolder.material.getVer_code();
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle data = new Bundle();
                                    data.putInt("oldVerCode", 0);
                                    msg.setData(data);
                                    msg.obj = tappedHolder;
                                    downloadHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        ToastUtil.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                } else if (clickedHolder.state == 4) {
                    // Update: the installed version code is read from the download database on the
                    // tapping thread before the worker starts, defaulting to 0 when there is no
                    // record, and is sent with the message.
                    if (NetworkUtil.isConnected(context)) {
                        LogUtil.d("MaterialAudioAdapterNew", "holder1.item.getId()" + clickedHolder.material.getId());
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().downloadService.database.findSiteInfo(clickedHolder.material.getId());
                        final int oldVerCode = siteInfoBean != null ? siteInfoBean.materialVerCode : 0;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    clickedHolder.requestUrl = downloadUrl + "&lang=" + VideoEditorApplication.languageCode + "&osType=1&materialId=" + clickedHolder.material.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + clickedHolder.material.getVer_code();
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle data = new Bundle();
                                    data.putInt("oldVerCode", oldVerCode);
                                    msg.setData(data);
                                    msg.obj = tappedHolder;
                                    downloadHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        ToastUtil.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                } else if (clickedHolder.state == 1) {
                    LogUtil.d("MaterialAudioAdapterNew", "设置holder1.state = 5");
                    LogUtil.d("MaterialAudioAdapterNew", "holder1.item.getId()" + clickedHolder.material.getId());
                    // Pause: the row switches to state 5 at once, the service pauses the task if
                    // the task table has one, and the map records 5 in either case so a redraw
                    // shows the pause label.
                    clickedHolder.state = 5;
                    clickedHolder.stateButton.setVisibility(View.VISIBLE);
                    clickedHolder.stateButton.setText(context.getResources().getString(R.string.material_pause_state));
                    clickedHolder.processButton.setVisibility(View.INVISIBLE);
                    clickedHolder.processButton.setText(context.getResources().getString(R.string.material_pause_state));
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId());
                    LogUtil.d("MaterialAudioAdapterNew", "siteInfoBean" + siteInfoBean);
                    if (siteInfoBean != null) {
                        LogUtil.d("MaterialAudioAdapterNew", "siteInfoBean.materialID " + siteInfoBean.materialID);
                        LogUtil.d("MaterialAudioAdapterNew", "siteInfoBean.state " + siteInfoBean.state);
                        VideoEditorApplication.getInstance().downloadService.pauseDownload(siteInfoBean);
                    }
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(clickedHolder.material.getId(), 5);

                } else if (clickedHolder.state == 5) {//如果点击的暂停状态，就启动下载

                    if(NetworkUtil.isConnected(context)) {
                        // Resumes only when the download service still holds the paused task;
                        // otherwise the tap changes nothing even when online.
                        if (VideoEditorApplication.getInstance().downloadService.pausedTasks.get(clickedHolder.material.getId()) != null) {
                            clickedHolder.state = 1;
                            clickedHolder.stateButton.setVisibility(View.VISIBLE);
                            clickedHolder.stateButton.setText("");
                            clickedHolder.processButton.setVisibility(View.VISIBLE);
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId());
                            clickedHolder.processButton.setText(siteInfoBean.getProgressText() + "%");
                            VideoEditorApplication.getInstance().getMaterialStateMap().put(clickedHolder.material.getId(), 1);
                            MaterialDownloadManager.resumeDownload(VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId()), context);
                        }
                    }else {
                        ToastUtil.show(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                    }
                } else if (clickedHolder.state == 2) {
                    // A tap in state 2 only logs the DOWNLOAD_AUDIO_SUCCESS event.
                    clickedHolder.state = 2;
                    com.umeng.analytics.MobclickAgent.onEvent(context,"DOWNLOAD_AUDIO_SUCCESS");
                } else if (clickedHolder.state == 3) {
                    // State 3, including unknown map values, opens MaterialDetailActivity with the
                    // material as an extra.
                    Intent i = new Intent(context, MaterialDetailActivity.class);
                    i.putExtra("material", clickedHolder.material);
                    context.startActivity(i);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter; the worker threads in onClick post what=1 messages here.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ViewHolder downloadHolder = (ViewHolder) msg.obj;
                    LogUtil.d("MaterialAudioAdapterNew", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    LogUtil.d("MaterialAudioAdapterNew", "holder1.state" + downloadHolder.state);
                    // Queues the download with the holder's state at message time and the
                    // oldVerCode from the bundle, 0 if absent. Only when the manager accepts it
                    // does the row switch to state 1 at 0%; on failure the row is left as it was.
                    if (downloadMaterial(downloadHolder.material, downloadHolder.material.getMaterial_name(), downloadHolder.state, msg.getData().getInt("oldVerCode", 0))) {
                        if(fromPushMessage){
                            com.umeng.analytics.MobclickAgent.onEvent(context,"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        downloadHolder.state = 1;
                        downloadHolder.stateButton.setVisibility(View.VISIBLE);
                        downloadHolder.processButton.setVisibility(View.VISIBLE);
                        downloadHolder.processButton.setText("0%");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cached child views of one row plus its bound material, its download state value as used in
     * the state map, and its position; one instance lives in each row view's tag.
     */
    public class ViewHolder {
        public String icon;
        public ImageView cover;
        public ImageView newIcon;
        public TextView nameText;
        public Button downloadButton;
        public Button stateButton;

        public Button processButton;
        public ImageView completeIcon;
        public ImageView soundIcon;
        public FrameLayout materialLayout;
        public FrameLayout adLayout;
        public RelativeLayout adRoot;
        public ImageView adCover;
        public TextView adName;
        public TextView adPaper;
        public Button adAction;
        public int state = 0;
        public Material material;
        public String requestUrl;
        public boolean reused = false;
        public int position;
    }



    // Queues the material for download; true when the download manager accepted it.
    private boolean downloadMaterial(Material material, String name, int state, int verCode) {
        // Same query as the URL stored in requestUrl: language, osType 1, material id, installed
        // version code verCode and the material's current version.
        String url = downloadUrl + "&lang=" + VideoEditorApplication.languageCode + "&osType=1&materialId=" + material.getId() + "&verCode=" + verCode +"&newVerCode=" + material.getVer_code();
        String pathForStore = StoragePaths.getAudioMaterialPath();
        String materialIdTmp = "" + material.getId();
        String materialName = material.getMaterial_name();
        String material_icon = material.getMaterial_icon();
        int material_id = material.getId();
        int materialType = material.getMaterial_type();
        int newVerCode = material.getVer_code();
        int fileSize = material.getFile_size();
        double materialPrice = material.getPrice();
        String materialPaper = material.getMaterial_paper();
        String materialDetail = material.getMaterial_detail();
        String material_pub_time = material.getPub_time();
        int is_new = material.getIs_new();
        String materialPic = material.getMaterial_pic();
        int sort_num = material.getMaterial_sort();

        // The material's item list is serialized to JSON and stored with the task; a blank result
        // shows a retry toast and returns false.
        String itemList = new Gson().toJson(material.getItemlist());
        LogUtil.i("MaterialAudioAdapterNew","itemList为"+itemList);
        if (itemList != null && itemList.trim().length() > 0) {
            // Arguments are positional; state is passed through, and a state of 4 adds the supdate
            // marker in the last slot.
            SiteInfoBean siteInfoBean = new SiteInfoBean(url, pathForStore, materialIdTmp,
                    0, materialName, material_icon, material_id,
                    material.getMusic_id(), materialType, verCode,
                    newVerCode, materialPrice, materialPaper,
                    materialDetail, material_pub_time, is_new,
                    materialPic, sort_num, itemList, fileSize,
                    state, 1, null, null, null, (state == 4 ? "supdate" : ""));
            String[] result = MaterialDownloadManager.addDownload(siteInfoBean,context);
            // Any other value in result[1], including null, returns false without a toast.
            if (result[1] != null && result[1].equals("0")) {
                return true;
            }
        } else {
            ToastUtil.show(R.string.download_fail_try_again,-1,Toast.LENGTH_SHORT);
        }
        return false;
    }
}
