package com.midadex.videoslide.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midadex.videoslide.R;

import org.xvideo.videoeditor.database.AppInfo;

import java.util.List;

/**
 * Rows of the pro-function and changelog list that MainActivity2 shows after an update. A row
 * whose appID is -1 opens a section: its ImageUrl is the section's title, shown above its text.
 */
public class AppInfoAdapter extends ListRowsAdapter<AppInfo> {

    public AppInfoAdapter(Context context, List<AppInfo> infos) {
        super(context, infos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_app_info, null);
        }
        AppInfo info = items.get(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_app_info_title);
        TextView infoView = (TextView) convertView.findViewById(R.id.tv_app_info);
        if (info.appID == -1 && info.ImageUrl != null) {
            titleView.setText(info.ImageUrl);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        infoView.setText(info.info);
        return convertView;
    }
}
