/*
 * Shows advertised apps in a grid, each cell an icon and an app name. Icons load through the
 * application's shared image loader using display options built once in the constructor. Entries
 * only grow through addAppInfos, which can refresh the grid itself when asked to.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.bean.AdAppInfo;
import com.midadex.videoslide.tool.DisplayUtil;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.util.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdAdapter extends BaseAdapter {

	private List<AdAppInfo> appInfos;
	private final Context context;
	private DisplayImageOptions imageOptions;

	public GridViewAdAdapter(Context context) {
		this.context = context;
		appInfos = new ArrayList<AdAppInfo>();
		imageOptions = ImageOptionsFactory.createOptions(R.drawable.photo, true, true, true);
	}

	/**
	 * Null or empty input is ignored, and in that case no notification is sent even if one was
	 * requested.
	 */
	public void addAppInfos(List<AdAppInfo> adAppInfoList, boolean notifyDataChanged) {
		if (adAppInfoList != null && adAppInfoList.size() > 0) {
			appInfos.addAll(adAppInfoList);
			LogUtil.debug("GVAdAdapter", "setList() adAppInfoList.size()" + appInfos.size());
			if (notifyDataChanged) {
				notifyDataSetChanged();
			}
		}

	}

	@Override
	public int getCount() {
		// Returns 0 when there is no list, so the grid asks for no cells.
		return appInfos == null ? 0 : appInfos.size();
	}

	public AdAppInfo getAppInfo(int index) {
		return appInfos == null ? null : appInfos.get(index);
	}

	@Override
	public Object getItem(int index) {
		return getAppInfo(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View itemView, ViewGroup parent) {
		AdItemHolder holder;
		if (itemView == null) {
			holder = new AdItemHolder();
			itemView = LayoutInflater.from(context).inflate(R.layout.adapter_gv_ad, null);
			holder.container = (LinearLayout) itemView.findViewById(R.id.ll_gv_ad_item);
			// each item takes half the screen width
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(VideoEditorApplication.screenWidth / 2, DisplayUtil.dp2px(context, 100.0F));
			holder.container.setLayoutParams(params);
			holder.icon = (ImageView) itemView.findViewById(R.id.iv_gv_ad_item);
			holder.title = (TextView) itemView.findViewById(R.id.tv_gv_ad_item);
			itemView.setTag(holder);
		} else {
			holder = (AdItemHolder) itemView.getTag();
		}
		// A recycled cell is rebound here; the image loader replaces the icon for the new entry.
		AdAppInfo gvInfo = getAppInfo(index);

		VideoEditorApplication.getImageLoader().displayImage(gvInfo.getAppIconPath(), holder.icon, imageOptions);
		holder.title.setText(gvInfo.getAppName());
		return itemView;
	}

	class AdItemHolder {
		LinearLayout container;
		ImageView icon;
		TextView title;
	}

}
