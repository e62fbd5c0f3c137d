/*
 * Shows contest category names in a list, with a selector image visible only on items whose isShow
 * flag is set. Items come from setItems. getView reuses recycled rows through a holder stored in
 * the view tag and rebinds the text and image visibility on each call.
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
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.obsavel.VsCommunity.entity.HotVideoDataparam;

import java.text.SimpleDateFormat;
import java.util.List;

public class ContestSelectorAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setItems runs; getCount then returns 0, but getContestItem indexes it directly.
     */
    private List<HotVideoDataparam.ContestItem> items;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    public ContestSelectorAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageOptions = ImageOptionsFactory.createOptions(R.drawable.empty_photo, true, true, true);
    }

    /**
     * Stores the caller's list reference and asks the attached view to redraw with it.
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
        ContestSelectorHolder holder;
        // A row's first use inflates it and caches its child views. Recycled rows read the holder
        // back from the tag, which skips the findViewById lookups.
        if (convertView == null) {
            holder = new ContestSelectorHolder();
            convertView = inflater.inflate(R.layout.vsc_contest_selector_list_item, parent, false);
            holder.categoryName = (TextView) convertView.findViewById(R.id.tv_contest_type_name);


            holder.selectorImage = (ImageView) convertView.findViewById(R.id.tv_contest_selector_image);

            convertView.setTag(holder);
        } else {
            holder = (ContestSelectorHolder) convertView.getTag();
        }

        HotVideoDataparam.ContestItem item = this.items.get(pos);

        holder.categoryName.setText(item.getCategory_name());

        // Visibility is set in both branches because a recycled row may still show the previous
        // item's selector state.
        if (item.isShow()) {
            holder.selectorImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectorImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ContestSelectorHolder {
        public TextView categoryName;
        public ImageView selectorImage;
    }
}
