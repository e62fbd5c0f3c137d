/*
 * Backs a paged list of contest videos held in a list that starts empty and grows through
 * appendItems. Items flagged 101 or 102 render as plain loading or empty rows. Any other item
 * becomes a video row showing title, duration, publish date, visit count and thumbnail. Video rows
 * are recycled through a holder in the view tag. Because status rows carry no tag, they are never
 * mistaken for video rows.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.gsonentity.VSContestVideoItem;
import com.midadex.videoslide.util.ImageOptionsFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;

public class ContestVideoAdapter extends BaseAdapter {
    private Context context;
    private List<VSContestVideoItem> items;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    public ContestVideoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.imageOptions = ImageOptionsFactory.createOptions(R.drawable.vsc_empty_photo, true, true, true);
    }


    /**
     * Appends in order and ignores null or empty input. With resetList false the view is not
     * notified, so the new rows show only after a later notifyDataSetChanged.
     */
    public void appendItems(ArrayList<VSContestVideoItem> items, boolean resetList) {
        if (null != items && items.size() > 0) {
            this.items.addAll(items);
            if (resetList) this.notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying. The view keeps its old rows until the next notify, e.g.
     * from appendItems with resetList true.
     */
    public void clear() {
        this.items.clear();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int pos) {
        return getVideoItem(pos);
    }

    public VSContestVideoItem getVideoItem(int pos) {
        return this.items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {



        VSContestVideoItem item = this.items.get(pos);

        // 101 marks a loading row, 102 an empty-list row
        if (item.getStatus_flag() == 101) {
            // Status rows are inflated without a tag; the video branch relies on that null tag to
            // tell them apart.
            convertView = inflater.inflate(R.layout.vsc_listview_load, parent, false);

        } else if (item.getStatus_flag() == 102) {
            convertView = inflater.inflate(R.layout.vsc_listview_empty, parent, false);

        } else {

            ContestVideoHolder holder;
            // A recycled loading or empty row has a null tag, so it is replaced by a fresh video
            // layout instead of being cast to a holder.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ContestVideoHolder();
                convertView = inflater.inflate(R.layout.adapter_vsc_video_item_new, parent, false);
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_vsc_video_cover);
                holder.duration = (TextView) convertView.findViewById(R.id.iv_vsc_video_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_vsc_video_title);
                holder.publishTime = (TextView) convertView.findViewById(R.id.tv_vsc_pub_time);
                holder.visitTime = (TextView) convertView.findViewById(R.id.tv_vsc_video_visit_time);
                convertView.setTag(holder);
            } else {
                holder = (ContestVideoHolder) convertView.getTag();
            }

            holder.title.setText(item.getTitle());
            // Shows 00:00 when duration is null; otherwise the Integer is unboxed and formatted by
            // SystemUtility.
            String totalTime = "00:00";
            Integer duration = item.getDuration();
            if (duration != null) {
                totalTime = SystemUtility.getMinSecFormtTime((int) duration);

            }
            holder.duration.setText("" + totalTime);
            // Keeps the first ten characters of pub_time, e.g. the date part of a yyyy-MM-dd HH:mm
            // string. A null or shorter value makes this line throw.
            holder.publishTime.setText("" + item.getPub_time().substring(0, 10));
            // String concatenation renders visit_time of any type, and a null shows as the text
            // null.
            holder.visitTime.setText("" + item.getVisit_time());


            if (imageOptions != null) {
                VideoEditorApplication.getInstance().displayImage(item.getThumbnail(), holder.cover, imageOptions);
            }
        }

        return convertView;
    }


    /**
     * Caches one video row's child views so recycled rows skip findViewById.
     */
    private class ContestVideoHolder {
        private TextView duration;
        public ImageView cover;
        public TextView title;
        public TextView publishTime;
        public TextView visitTime;

    }
}
