/*
 * Backs a list of recommended videos held in a list that starts empty and grows through
 * appendItems. An item whose isTips flag is set becomes a tips row whose delete icon forwards
 * clicks, with its position tag, to the constructor listener. Other items become video rows
 * showing title, duration, publish date, visit count, thumbnail, author and a win icon for ranked
 * entries. Each row is built from scratch on every getView call.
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

public class RecommendVideoAdapter extends BaseAdapter {
    private Context context;
    private List<VSContestVideoItem> items;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Receives clicks only from tips-row delete icons; video rows get no click listener here.
     */
    private View.OnClickListener tipsClickListener;

    public RecommendVideoAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.tipsClickListener = listener;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.imageOptions = ImageOptionsFactory.createOptions(R.drawable.vsc_empty_photo, true, true, true);
    }


    /**
     * Appends in order and ignores null or empty input. With resetList false the view is not
     * notified, so new rows wait for a later notifyDataSetChanged.
     */
    public void appendItems(ArrayList<VSContestVideoItem> items, boolean resetList) {
        if (null != items && items.size() > 0) {
            this.items.addAll(items);
            if (resetList) this.notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying, so the view keeps old rows until the next notify.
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
        // Tips rows reuse the shared tips layout with the recommend text.
        if (item.isTips()) {
            convertView = inflater.inflate(R.layout.vsc_tips_list_item, parent, false);
            TextView tipsTextView = (TextView) convertView.findViewById(R.id.iv_tips_textview);
            tipsTextView.setText(R.string.vsc_recommend_tips);
            ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.iv_delete_imageview);
            // Puts the position on the delete icon's tag so it reaches the listener's onClick with
            // the view.
            deleteImageView.setTag(pos);
            deleteImageView.setOnClickListener(tipsClickListener);
        } else {

            // rows are always inflated anew, convertView is not reused
            RecommendVideoHolder holder;
            holder = new RecommendVideoHolder();
            convertView = inflater.inflate(R.layout.adapter_vsc_video_item_new, parent, false);
            holder.winIcon = (ImageView) convertView.findViewById(R.id.iv_win);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_vsc_video_cover);
            holder.duration = (TextView) convertView.findViewById(R.id.iv_vsc_video_time);
            holder.title = (TextView) convertView.findViewById(R.id.tv_vsc_video_title);
            holder.author = (TextView) convertView.findViewById(R.id.tv_vsc_video_author);
            holder.publishTime = (TextView) convertView.findViewById(R.id.tv_vsc_pub_time);
            holder.visitTime = (TextView) convertView.findViewById(R.id.tv_vsc_video_visit_time);
            convertView.setTag(holder);

            holder.title.setText(item.getTitle());
            // Defaults to 00:00 for a null duration; otherwise the Integer is unboxed and
            // formatted by SystemUtility.
            String totalTime = "00:00";
            Integer duration = item.getDuration();
            if (duration != null) {
                totalTime = SystemUtility.getMinSecFormtTime((int) duration);

            }
            holder.duration.setText("" + totalTime);
            // Shows the first ten characters of pub_time, e.g. the date part of a yyyy-MM-dd HH:mm
            // value. A null or shorter string makes substring throw.
            holder.publishTime.setText("" + item.getPub_time().substring(0, 10));
            // Concatenation converts visit_time of any type, and a null shows as the text null.
            holder.visitTime.setText("" + item.getVisit_time());


            if (imageOptions != null) {
                VideoEditorApplication.getInstance().displayImage(item.getThumbnail(), holder.cover, imageOptions);
            }
            // A rank above zero shows the win icon; zero or below hides it.
            if (item.getRank() > 0) {
                holder.winIcon.setVisibility(View.VISIBLE);
            } else {
                holder.winIcon.setVisibility(View.GONE);
            }

            // A null nickname appears as the text null because of the string concatenation.
            holder.author.setText("" + item.getNickname());
        }

        return convertView;
    }


    /**
     * Filled for each row and stored as its tag, but never read back, since rows are rebuilt on
     * every call.
     */
    private class RecommendVideoHolder {
        public ImageView winIcon;
        private TextView duration;
        public TextView title;
        public ImageView cover;
        public TextView author;
        public TextView publishTime;
        public TextView visitTime;

    }
}
