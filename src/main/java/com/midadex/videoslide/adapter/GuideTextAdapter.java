/*
 * Shows guide strings as a numbered list, one row per string with a 1-based index and the text.
 * Rows are reused through a view holder stored in each row's tag.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midadex.videoslide.R;

import java.util.ArrayList;

public class GuideTextAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<String> guideTexts;

    @Override
    public Object getItem(int position) {
        return getText(position);
    }

    public GuideTextAdapter(Context context, ArrayList<String> guideTexts) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.guideTexts = guideTexts;
    }

    @Override
    public int getCount() {
        // The list must not be null; the count is taken straight from its size.
        return guideTexts.size();
    }

    /**
     * Throws for an out-of-range position, just as List.get does.
     */
    public String getText(int position) {
        return guideTexts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuideTextAdapter.GuideViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new GuideTextAdapter.GuideViewHolder();
            convertView = inflater.inflate(R.layout.adapter_guide_page, null);
            viewHolder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_desc);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GuideTextAdapter.GuideViewHolder) convertView.getTag();

        }
        // The index is 1-based: position 0 shows "1." and position 2 shows "3.".
        viewHolder.indexView.setText((position + 1) + ".");
        viewHolder.descView.setText(guideTexts.get(position));

        return convertView;
    }

    private class GuideViewHolder {
        TextView indexView;
        TextView descView;
    }
}
