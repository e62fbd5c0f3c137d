/*
 * Feeds a list view with contest rows from the HotVideoDataparam.ContestItem list passed to
 * setItems. Each row is either a tips row or a contest card showing cover, category name, bonus,
 * end time and an end-state marker. Every getView call inflates a fresh row instead of reusing
 * convertView. Cards share one fixed size computed once from the screen width. One constructor
 * listener serves the tips delete icon and the card view, and each carries its position as a tag.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.midadex.videoslide.util.TimeUtil;
import com.obsavel.VsCommunity.entity.HotVideoDataparam;

import java.util.List;

public class ContestCardAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setItems runs; getCount then reports 0, while getContestItem and getView index
     * the list directly.
     */
    private List<HotVideoDataparam.ContestItem> items;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * The same listener serves both row types, so the clicked view and its position tag are all
     * that tell clicks apart.
     */
    private View.OnClickListener itemClickListener;

    /**
     * Built once and shared by every card; integer division truncates, e.g. a 1081-pixel screen
     * width gives 1081 * 3 / 4 = 3243 / 4 = 810 pixels of height.
     */
    private final AbsListView.LayoutParams layoutParams;


    public ContestCardAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.itemClickListener = listener;
        inflater = LayoutInflater.from(context);
        // These options are used for every cover load in getView, which skips loading entirely
        // when they are null.
        imageOptions = ImageOptionsFactory.createOptions(R.drawable.vsc_empty_photo, true, true, true);
        // card height is three quarters of its width
        layoutParams = new AbsListView.LayoutParams(VideoEditorApplication.screenWidth, VideoEditorApplication.screenWidth * 3 / 4);
    }

    /**
     * Keeps the caller's list reference rather than a copy and asks the attached view to redraw.
     */
    public void setItems(List<HotVideoDataparam.ContestItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int pos) {
        return getContestItem(pos);
    }

    public HotVideoDataparam.ContestItem getContestItem(int pos) {
        return this.items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {


        HotVideoDataparam.ContestItem item = this.items.get(pos);

        // Both branches inflate a new view, so a recycled row of the other type is never bound by
        // mistake.
        if (item.isTips()) {

            convertView = inflater.inflate(R.layout.vsc_tips_list_item, parent, false);
            TextView tipsTextView = (TextView) convertView.findViewById(R.id.iv_tips_textview);
            tipsTextView.setText(R.string.vsc_contest_tips);
            ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.iv_delete_imageview);
            // The position goes on the delete icon's tag so it reaches the listener's onClick with
            // the view.
            deleteImageView.setTag(pos);
            deleteImageView.setOnClickListener(itemClickListener);

        } else {
            ContestCardHolder holder;
            holder = new ContestCardHolder();
            convertView = inflater.inflate(R.layout.fragment_vs_contest_item, parent, false);
            holder.cardView = (CardView) convertView.findViewById(R.id.iv_contest_card_view);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_contest_cover);
            holder.title = (TextView) convertView.findViewById(R.id.tv_contest_title);
            holder.bonus = (TextView) convertView.findViewById(R.id.tv_contest_bonus);
            holder.endTime = (TextView) convertView.findViewById(R.id.tv_contest_end_time);
            holder.endText = (TextView) convertView.findViewById(R.id.tv_contest_end_text);
            holder.endCover = (LinearLayout) convertView.findViewById(R.id.ll_end_cover);
            holder.checkWin = (LinearLayout) convertView.findViewById(R.id.ll_check_win);
            // Gives the card the shared layout params, so every card has the same width-derived
            // height.
            convertView.setLayoutParams(layoutParams);
            convertView.setTag(holder);

            holder.cardView.setTag(pos);
            holder.cardView.setOnClickListener(itemClickListener);


            holder.title.setText(item.getCategory_name());
            // The end-time label is the localized prefix followed by TimeUtil's rendering of
            // off_time.
            holder.endTime.setText(context.getResources().getString(R.string.vsc_contest_end_time) + TimeUtil.formatTime(item.getOff_time()));

            if (imageOptions != null) {
                VideoEditorApplication.getInstance().displayImage(item.getCover(), holder.cover, imageOptions);
            }
            // is_end picks the marker: 1 shows the end text, 2 shows the check-win panel, 0 hides
            // both. endCover is hidden in all three cases. Any other value leaves the freshly
            // inflated layout's default visibility.
            if (item.getIs_end() == 1) {
                holder.endCover.setVisibility(View.GONE);
                holder.endText.setVisibility(View.VISIBLE);
                holder.checkWin.setVisibility(View.GONE);
            } else if (item.getIs_end() == 2) {
                holder.endCover.setVisibility(View.GONE);
                holder.endText.setVisibility(View.GONE);
                holder.checkWin.setVisibility(View.VISIBLE);
            } else if (item.getIs_end() == 0) {
                holder.endCover.setVisibility(View.GONE);
                holder.endText.setVisibility(View.GONE);
                holder.checkWin.setVisibility(View.GONE);
            }


            // The bonus label is the purchase-price text followed by bonus_money turned into a
            // string by String.valueOf.
            holder.bonus.setText(context.getResources().getText(R.string.vs_contest_item_purchase_price) + String.valueOf(item.getBonus_money()));

            //set tags
            holder.cover.setTag(pos);
            holder.title.setTag(pos);
        }
        return convertView;
    }

    /**
     * Caches the card's child views and is stored as the row tag, though getView never reads it
     * back because each card is inflated anew.
     */
    private class ContestCardHolder {
        private CardView cardView;
        public ImageView cover;
        public TextView title;
        public TextView bonus;
        public TextView endTime;
        public TextView endText;
        public LinearLayout endCover;
        public LinearLayout checkWin;
    }
}
