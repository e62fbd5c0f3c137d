/*
 * Binds a list of string maps, one per saved media file, to list rows in one of two layouts chosen
 * by the display mode. Each map supplies the path, name, lastmodified, size, adType and isSelect
 * values that getView reads. In Normal mode a row shows a thumbnail, title and date, plus share
 * and more buttons whose click listeners are attached once at inflation and read the path and
 * position from view tags refreshed on every bind. The more menu leads to delete and rename
 * dialogs, which change files on disk and then edit the list through removeItem and updateItem. In
 * ClientShare mode a row click returns the chosen file to the hosting activity and finishes it.
 */
package com.midadex.videoslide.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.ShareActivity;
import com.midadex.videoslide.loader.ThumbnailLoader;
import com.midadex.videoslide.loader.ClipLoadTask;
import com.midadex.videoslide.fragment.ExportFragment;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.bitmap.FileUtils;
import com.obsavel.videoeditor.activity.Tools;
import app.main.MainActivity2;
import hl.productor.fxlib.FxEngine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyStudioAdapter extends BaseAdapter {

	public enum DisplayMode {
		ClientShare, Normal
	}

	/**
	 * May be null, in which case getCount reports zero rows; removeItem and updateItem change this
	 * same list object and its maps in place.
	 */
	private List<HashMap<String, String>> items;
	private LayoutInflater inflater;

	Context context;
    ExportFragment launcher;

	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Set only by the constructors, so a view inflated for one mode is never rebound in the other.
	 */
	private DisplayMode mode;
	public ThumbnailLoader thumbLoader;
	private Boolean selectable;

	/**
	 * Leaves launcher unset; share clicks go through launcher, which only the five-argument
	 * constructor assigns.
	 */
	public MyStudioAdapter(Context context,
			List<HashMap<String, String>> items, DisplayMode mode,
			Boolean selectable){
		this.inflater = LayoutInflater.from(context);
		this.thumbLoader = new ThumbnailLoader(context);
		this.items = items;
		this.context = context;
		this.selectable = selectable;
		this.mode = mode;
	}

	public MyStudioAdapter(Context context,
			List<HashMap<String, String>> items,
			ExportFragment launcher, DisplayMode mode,
			Boolean selectable) {
		this.inflater = LayoutInflater.from(context);
		this.thumbLoader = new ThumbnailLoader(context);
		this.items = items;
		this.context = context;
        this.launcher = launcher;
		this.selectable = selectable;
		this.mode = mode;
	}
	public void setSelectable(Boolean selectable) {
		this.selectable = selectable;
	}

	public void setItems(List<HashMap<String, String>> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Indexes outside the list are ignored; a valid removal shifts later rows up one, and the
	 * refresh rebinds them so their position tags match again.
	 */
	public void removeItem(int id){
		if(id >= 0 && id < items.size()){
			items.remove(id);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces name and path in the existing row map rather than building a new one, so other keys
	 * such as lastmodified keep their old values.
	 */
	public void updateItem(int id, String name, String path){
		if(id >= 0 && id < items.size()){
			items.get(id).put("name", name);
			items.get(id).put("path", path);
			notifyDataSetChanged();
		}
	}

	/**
	 * Reports the same id, zero, for every row.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Resource ids serve only as tag keys, and the keys differ per view: thumb and stateIcon
		// hold the path under iv_state_icon, moreMenu holds path under rl_more_menu and position
		// under iv_share, and shareButton holds path under iv_share and position under
		// iv_state_icon. The listeners read exactly these pairs.
		HashMap<String, String> item = items.get(position);
		String path = item.get("path");
		String name = FileUtil.getDisplayName(item.get("name"));
		String lastmodified = item.get("lastmodified");
		String size = item.get("size");
		String adType = item.get("adType");
		String isSelect = item.get("isSelect");

		ViewHolder holder = null;
		View v = convertView;
		// A fresh view is inflated and given listeners only when nothing is recycled; a recycled
		// view keeps its listeners and only needs new tags, because the listeners look up the path
		// and position at click time.
		if (v == null && mode == DisplayMode.Normal) {
			v = inflater.inflate(R.layout.mystudio_listview_item, null);
			holder = new ViewHolder();
			holder.selectBackView = (LinearLayout) v.findViewById(R.id.selectBackView);
			holder.thumb = (ImageView) v.findViewById(R.id.iv_thumb);
			holder.studioLayout = (RelativeLayout) v.findViewById(R.id.ll_my_studo);
			holder.thumbLayout = (RelativeLayout) v.findViewById(R.id.rela_thumb);

			holder.thumb.setTag(R.id.iv_state_icon, path);
			holder.thumb.setOnClickListener(new ItemClickListener());
			holder.stateIcon = (ImageView) v.findViewById(R.id.iv_state_icon);
			holder.stateIcon.setTag(R.id.iv_state_icon, path);
			holder.stateIcon.setOnClickListener(new ItemClickListener());
			// ...更多按钮
			holder.moreMenu = (RelativeLayout) v.findViewById(R.id.rl_more_menu);
			holder.moreMenu.setTag(R.id.rl_more_menu, path);
			holder.moreMenu.setTag(R.id.iv_share, position);
			holder.moreMenu.setOnClickListener(new MoreClickListener());
			// 分享按钮
			holder.shareButton = (ImageView) v.findViewById(R.id.iv_share);
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.shareButton.setTag(R.id.iv_share, path);
			holder.shareButton.setTag(R.id.iv_state_icon, position);
			holder.shareButton.setOnClickListener(new ShareClickListener());
			// 标题
			holder.title = (TextView) v.findViewById(R.id.tv_title);
			// 日期
			holder.time = (TextView) v.findViewById(R.id.tv_time);

			// 广告
			holder.adLayout = (FrameLayout) v.findViewById(R.id.fl_ad);
			holder.adRelative = (RelativeLayout) v.findViewById(R.id.rl_ad);
			holder.adCover = (ImageView) v.findViewById(R.id.iv_ad_cover);
			holder.adName = (TextView) v.findViewById(R.id.tv_ad_name);
			holder.adPaper = (TextView) v.findViewById(R.id.tv_ad_paper);
			holder.adAction = (Button) v.findViewById(R.id.btn_ad_action);

			v.setTag(holder);
		} else if (v != null && mode == DisplayMode.Normal) {
			holder = (ViewHolder) v.getTag();
			holder.thumbLayout = (RelativeLayout) v.findViewById(R.id.rela_thumb);

			holder.thumb.setTag(R.id.iv_state_icon, path);
			holder.stateIcon.setTag(R.id.iv_state_icon, path);
			holder.moreMenu.setTag(R.id.rl_more_menu, path);
			holder.moreMenu.setTag(R.id.iv_share, position);
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.shareButton.setTag(R.id.iv_share, path);
			holder.shareButton.setTag(R.id.iv_state_icon, position);
		}

		ShareViewHolder shareHolder = null;
		if (v == null && mode == DisplayMode.ClientShare) {

			v = inflater.inflate(R.layout.share_tutorail_item, null);

			shareHolder = new ShareViewHolder();
			v.setOnClickListener(new ItemClickListener());
			shareHolder.thumb = (ImageView) v.findViewById(R.id.iv_thumb_Content);
			shareHolder.name = (TextView) v.findViewById(R.id.sharevideo_name);
			shareHolder.size = (TextView) v.findViewById(R.id.sharevideo_Size);
			shareHolder.createTime = (TextView) v.findViewById(R.id.sharevideo_CreateTime);

			// The path is kept on the holder because the row itself is the click target and
			// ItemClickListener reads it back from the row's tag.
			shareHolder.path = path;

			v.setTag(shareHolder);
		} else if (v != null && mode == DisplayMode.ClientShare) {

			shareHolder = (ShareViewHolder) v.getTag();
			shareHolder.path = path;

		}

		// Rows with adType "1" or "2" get the same handling: the studio layout is hidden, the ad
		// layout shown, and the method returns early, skipping thumbnail, date and selection
		// binding.
		if (mode == DisplayMode.Normal){// ad rows show only the ad layout
			if (adType != null && adType.equals("1")) {
				holder.studioLayout.setVisibility(View.GONE);
				holder.adLayout.setVisibility(View.VISIBLE);
                v.setTag(holder);
				return v;

			}else if (adType != null && adType.equals("2")) {
				holder.studioLayout.setVisibility(View.GONE);
				holder.adLayout.setVisibility(View.VISIBLE);
				v.setTag(holder);
				return v;
			}else{
				// Both visibilities are set explicitly so a recycled view that last showed an ad
				// row becomes a normal row again.
				holder.studioLayout.setVisibility(View.VISIBLE);
				holder.adLayout.setVisibility(View.GONE);
			}
		}

        // 设置与显示缩略图
        if (mode == DisplayMode.Normal){

            thumbLoader.displayImage(path, holder.thumb,
                    "my_studio_videos");
			// lastmodified is parsed as epoch milliseconds; a missing or non-numeric value throws
			// NumberFormatException. The date is shown as month/day/year, three spaces, then
			// 24-hour hours and minutes.
			long dateVal = Long.parseLong(lastmodified);
			Date fileDate = new Date(dateVal);

			holder.time.setText(dateFormat.format(fileDate));

			holder.title.setText(name);

        }else if(mode == DisplayMode.ClientShare){

            // Odd positions get the opaque light grey 0xfff9f9f9 and even ones white, striping the
            // list; for example position 3 is grey and position 4 white.
            if(position%2!=0){
                v.setBackgroundColor(0xfff9f9f9);
            }else{
                v.setBackgroundColor(Color.WHITE);
            }

			thumbLoader.displayImage(path, shareHolder.thumb, "video");

			shareHolder.name.setText(name);

            shareHolder.size.setText(size);

			long dateVal = Long.parseLong(lastmodified);
			Date fileDate = new Date(dateVal);
            shareHolder.createTime.setText(dateFormat.format(fileDate));

        }

		if(mode == DisplayMode.Normal){
			// Hidden first so a recycled row never keeps an overlay from a previous item; it is
			// shown again only when selection is on and isSelect is exactly "1". With selection
			// on, every non-ad row needs an isSelect value.
			holder.selectBackView.setVisibility(View.GONE);
			if(selectable){				
				if(isSelect.equals("1")){
					holder.selectBackView.setVisibility(View.VISIBLE);
				}else{
					holder.selectBackView.setVisibility(View.GONE);
				}
			}
		}

		return v;

	}

	/**
	 * Holds the most recently opened menu; each tap on a more button builds a new one.
	 */
	private PopupMenu popupMenu;

	/**
	 * 加载更多菜单
	 * 
	 * @param anchor
	 */
	private void showMoreMenu(final View anchor) {
		// Item id 1 is delete and 2 is rename; the anchor is the moreMenu view, whose tags carry
		// the path and position the choice acts on.
		popupMenu = new PopupMenu(context, anchor, Gravity.RIGHT | Gravity.TOP);
		Menu menu = popupMenu.getMenu();
		menu.add(0, 1, 0, context.getResources().getString(R.string.delete));
		menu.add(0, 2, 1, context.getResources().getString(R.string.rename));

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case 1:
					MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_DELETE");
					// 删除
					String path = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
					int p = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
					confirmDelete(context, p, path, MyStudioAdapter.this);
					break;

				case 2:
					MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_RENAME");
					// 重命名
					String path2 = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
					int p2 = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
					showRenameDialog(context, p2, path2, MyStudioAdapter.this);
					break;
				}

				return false;
			}
		});
		popupMenu.show();

	}

	/**
	 * 确认删除
	 * 
	 * @param context
	 * @param path 视频路径
	 */
	public void confirmDelete(final Context context, final int p, final String path, final MyStudioAdapter adapter) {
		// Nothing changes until the dialog's confirm button is pressed; then the file is deleted
		// before its row is removed, followed by resetting MainActivity2's firstRun and
		// selectedPath.
		DialogHelper.showTipsDialog(context,
				context.getString(com.midadex.videoslide.R.string.sure_delete),
				context.getString(com.midadex.videoslide.R.string.sure_delete_file),
				false,
				new View.OnClickListener() {
					
			        public void onClick(View v) {	    
						FileUtil.deleteFile(path);
						adapter.removeItem(p);
                        new ClipLoadTask(context,
                                new File(path));
						MainActivity2.firstRun = true;
						MainActivity2.selectedPath = "";

			        }
				});

	}

	/**
	 * 显示重命名对话框
	 * 
	 * @param context
	 * @param path
	 */
	public void showRenameDialog(final Context context, final int p, final String path, final MyStudioAdapter adapter) {

		// The rename dialog is created without its own handlers; the ok button's listener is
		// attached below and dismisses the dialog in both branches.
		final Dialog dialog = DialogHelper.showEditWithTitleDialog(context,
				context.getString(R.string.rename_dialog_title),
				null,
				null,
				null);

		final EditText dialog_edit = (EditText) dialog.findViewById(R.id.dialog_edit);

		Button ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				String fileName = dialog_edit.getText().toString();
				if(!TextUtils.isEmpty(fileName)){
					// The new path keeps the folder and extension and swaps in the typed name: if
					// the helpers return /sdcard/out and mp4 for /sdcard/out/clip.mp4 and the user
					// types trip, the result is /sdcard/out/trip.mp4. The row's name becomes the
					// typed text without the extension.
					String ext = FileUtils.getFileExtension(path);
					String folderPath = FileUtil.getParentPath(path);
					String newPath = folderPath + "/" + fileName + "." + ext;
					FileUtil.renameFile(path, newPath);

					//刷新列表
					adapter.updateItem(p, fileName, newPath);

                    new ClipLoadTask(context,
                            new File(newPath));
					MainActivity2.firstRun = true;
					MainActivity2.selectedPath = "";

				}else{
					// Empty input changes neither the file nor the list; only a toast is shown.
					ToastUtil.show(MyStudioAdapter.this.context.getResources().getString(R.string.rename_no_text));	
				}
				dialog.dismiss();
			}
		});

	}

	// 更多
	class MoreClickListener implements View.OnClickListener {
		public void onClick(View v) {
			MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
			showMoreMenu(v);
		}
	}

	// 分享按钮
	class ShareClickListener implements View.OnClickListener {
		/**
		 * The path and position come from the tags that getView set on the share button.
		 */
		public void onClick(View v) {
			MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");

			final String path = (String) ((ImageView) v).getTag(R.id.iv_share);
			int position = (Integer) ((ImageView) v).getTag(R.id.iv_state_icon);
			
			Intent intent = new Intent();
			intent.setClass(context, ShareActivity.class);
			intent.putExtra("tag", 4);
			intent.putExtra("path", path);
			intent.putExtra("exporttype", "3");
			intent.putExtra("path", path);
			intent.putExtra("position", position);
			intent.putExtra("enableads", false);
			intent.putExtra("export2share", false);
			// The export status is reset to zero before the share screen is launched.
			VideoEditorApplication.exportStatus = 0;

			launcher.launchActivity(intent);
		}
	}

	// 点击play
	class ItemClickListener implements View.OnClickListener {
		public void onClick(View v) {
			
			// In Normal mode only image views (the thumbnail and the state icon) react, and they
			// play the file by path.
			if(mode == DisplayMode.Normal){
				if(v instanceof ImageView){
					// FxEngine.cleanUp runs on a separate thread, so the viewer launch below does
					// not wait for it.
					new Thread(new Runnable() {
						public void run() {
							FxEngine.cleanUp();
						}
					}).start();

					String path = (String) ((ImageView) v).getTag(R.id.iv_state_icon);
					Intent videoIntent = new Intent("android.intent.action.VIEW");//ACTION_VIEW

					String ptype = Tools.getMediaType(path) == 0 ? "video/*" : "audio/*";
					videoIntent.setDataAndType(
							Uri.parse("file://" + path),
							ptype);
					context.startActivity(videoIntent);
				}
		
				
			}else if(mode == DisplayMode.ClientShare){
				
				// The clicked row's tag must be a ShareViewHolder and the context must be an
				// Activity, since the result is posted back to it with RESULT_OK before it
				// finishes.
				Bundle bundle = new Bundle();
		    	bundle.putString("results", "Thanks Thanks");
		    	Intent mIntent = new Intent();
		    	mIntent.putExtras(bundle);
		    	ShareViewHolder shareholder= (ShareViewHolder) v.getTag();
		    	mIntent.setData(Uri.parse("file://" + shareholder.path));
		    	((Activity)context).setResult(Activity.RESULT_OK, mIntent);
		    	((Activity)context).finish();
				
			}
		}
	}

	/**
	 * Caches the Normal-mode views found at inflation so rebinding skips repeated lookups; the ad
	 * views are looked up but only their containers' visibility is changed in this adapter.
	 */
	class ViewHolder {
		public ImageView thumb;
		public ImageView shareButton;
		public ImageView stateIcon;

		public TextView title;

		public TextView time;

		public RelativeLayout moreMenu;
		public RelativeLayout thumbLayout;
		public LinearLayout selectBackView;

		public RelativeLayout studioLayout;
		public FrameLayout adLayout;
		public RelativeLayout adRelative;
		public ImageView adCover;
		public TextView adName;
		public TextView adPaper;
		public Button adAction;

	}

	/**
	 * path is rewritten on every bind, unlike the view fields, which are looked up once.
	 */
	class ShareViewHolder {
		public ImageView thumb;
		public TextView name;
		public TextView size;
		public TextView createTime;
		
		public String path;
	}
	
	/**
	 * Clears the thumbnail loader's cache; the adapter can still display rows afterwards because
	 * the loader itself is kept.
	 */
	public void release(){
		if(thumbLoader != null)
			thumbLoader.clearCache();
	}

}
