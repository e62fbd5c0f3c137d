/*
 * Lists exported videos as rows of thumbnail, name and modified time, each row a map keyed icon,
 * name, path and lastmodified. A tap passes the row's path to VSCommunityUtils for upload with
 * source 1, then finishes the hosting activity so the picker closes. setList swaps the data and
 * redraws, and release clears the adapter's own ThumbnailLoader cache.
 */
package com.midadex.videoslide.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.loader.ThumbnailLoader;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The user's exported videos (maps with icon, name, path, lastmodified) to pick one for the current
 * contest: a tap uploads that video (videoFrom 1, a contest page) and closes the picker.
 */
public class VideoListAdapter extends BaseAdapter {
    private final Activity activity;
    private final LayoutInflater inflater;
    private final ThumbnailLoader thumbLoader;
    /**
     * Three spaces separate the date from the time.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
    private List<HashMap<String, String>> items;

    public VideoListAdapter(Activity activity, List<HashMap<String, String>> items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.thumbLoader = new ThumbnailLoader(activity);
        this.items = items;
    }

    public void setList(List<HashMap<String, String>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void release() {
        thumbLoader.clearCache();
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vsc_video_select_item, parent, false);
        }
        final HashMap<String, String> item = items.get(position);
        thumbLoader.displayImage(item.get("icon"), (ImageView) convertView.findViewById(R.id.iv_thumb), "vsc_video_select");
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.get("name"));
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                dateFormat.format(new Date(Long.parseLong(item.get("lastmodified")))));
        // The listener is set again on each bind, so a recycled row uploads the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = item.get("path");
                // The same path goes in both as a string and as a File.
                VSCommunityUtils.upLoadVideoAndStartYoutubeService(activity, path, new File(path), 1);
                activity.finish();
            }
        });
        return convertView;
    }
}
