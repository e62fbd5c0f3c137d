/*
 * Backs a paged list of contest videos with a winner marker. The list starts empty and grows
 * through appendItems. Items flagged 101 or 102 render as plain loading or empty rows. Other items
 * become video rows showing title, duration, formatted publish date, visit count, thumbnail,
 * author nickname and, for ranked entries, a win icon. A recycled view is reused only when its tag
 * is this adapter's holder.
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
import com.midadex.videoslide.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;

public class ContestWinVideoAdapter extends BaseAdapter {
    private Context context;
    private List<VSContestVideoItem> items;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    public ContestWinVideoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.imageOptions = ImageOptionsFactory.createOptions(R.drawable.vsc_empty_photo, true, true, true);
    }


    /**
     * Appends in order and ignores null or empty input. With resetList false nothing is notified,
     * so the caller must trigger a redraw itself.
     */
    public void appendItems(ArrayList<VSContestVideoItem> items, boolean resetList) {
        if (null != items && items.size() > 0) {
            this.items.addAll(items);
            if (resetList) this.notifyDataSetChanged();
        }
    }

    /**
     * Clears without notifying. The view shows stale rows until the next notify, for example from
     * appendItems with resetList true.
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
            // Status rows carry no holder tag, so the video branch never reuses them.
            convertView = inflater.inflate(R.layout.vsc_listview_load, parent, false);

        } else if (item.getStatus_flag() == 102) {
            convertView = inflater.inflate(R.layout.vsc_listview_empty, parent, false);

        } else {

            ContestWinVideoHolder holder;
            // instanceof rejects both a null tag and any other tag type, so only a view built by
            // this branch is cast and reused.
            if (convertView == null || !(convertView.getTag() instanceof ContestWinVideoHolder)) {
                holder = new ContestWinVideoHolder();
                convertView = inflater.inflate(R.layout.adapter_vsc_contest_video_item_new, parent, false);
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_vsc_video_cover);
                holder.duration = (TextView) convertView.findViewById(R.id.iv_vsc_video_time);
                holder.winIcon = (ImageView) convertView.findViewById(R.id.iv_win);
                holder.title = (TextView) convertView.findViewById(R.id.tv_vsc_video_title);
                holder.author = (TextView) convertView.findViewById(R.id.tv_vsc_video_author);
                holder.publishTime = (TextView) convertView.findViewById(R.id.tv_vsc_pub_time);
                holder.visitTime = (TextView) convertView.findViewById(R.id.tv_vsc_video_visit_time);
                convertView.setTag(holder);
            } else {
                holder = (ContestWinVideoHolder) convertView.getTag();
            }

            holder.title.setText(item.getTitle());
            // Stays 00:00 when duration is null; otherwise the unboxed seconds value goes through
            // SystemUtility's minute-second formatter.
            String totalTime = "00:00";
            Integer duration = item.getDuration();
            if (duration != null) {
                totalTime = SystemUtility.getMinSecFormtTime((int) duration);

            }
            holder.duration.setText("" + totalTime);
            // The first ten characters of pub_time go through TimeUtil.formatTime. pub_time must
            // hold at least ten characters, or substring throws.
            holder.publishTime.setText("" + TimeUtil.formatTime(item.getPub_time().substring(0, 10)));
            holder.visitTime.setText("" + item.getVisit_time());

            if (imageOptions != null) {
                VideoEditorApplication.getInstance().displayImage(item.getThumbnail(), holder.cover, imageOptions);
            }
            // A rank above zero shows the win icon; zero or below hides it. Both branches run
            // because a reused row may hold another item's icon state.
            if (item.getRank() > 0) {
                holder.winIcon.setVisibility(View.VISIBLE);
            } else {
                holder.winIcon.setVisibility(View.GONE);
            }

            // Concatenation turns a null nickname into the text null instead of failing.
            holder.author.setText("" + item.getNickname());
        }

        return convertView;
    }


    private class ContestWinVideoHolder {
        private TextView duration;
        public ImageView cover;
        public ImageView winIcon;
        public TextView title;
        public TextView author;
        public TextView publishTime;
        public TextView visitTime;

    }
}
