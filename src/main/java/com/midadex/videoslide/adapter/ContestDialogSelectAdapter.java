/*
 * Lists contest names, each with a radio button, for picking a single contest. Clicking a row
 * writes that contest's id and name into static fields on VideoEditorApplication. It then marks
 * only that position as checked in checkedStates and redraws the list. On redraw each row's radio
 * button follows the map. Recycled rows keep their child views in a holder stored in the view tag.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.obsavel.VsCommunity.entity.HotVideoDataparam;

import java.util.HashMap;
import java.util.List;

public class ContestDialogSelectAdapter extends BaseAdapter {
    private Context context;
    private List<HotVideoDataparam.ContestItem> items;
    private LayoutInflater inflater;
    // checked state per position, keyed by the position as a string
    HashMap<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    /**
     * Only a false value in checkedStates leaves a radio button unchecked. A missing key is turned
     * into false on first display.
     */
    private boolean initialChecked = true;


    public ContestDialogSelectAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The first row starts checked, while the static selected-contest fields stay untouched
        // until a row is clicked.
        checkedStates.put("0", true);
    }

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
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ContestDialogHolder holder;
        if (convertView == null) {
            holder = new ContestDialogHolder();
            convertView = inflater.inflate(R.layout.adapter_vs_contest_dialog_select_item, parent, false);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.title = (TextView) convertView.findViewById(R.id.tv_contest_title);
            holder.radioButton = (AppCompatRadioButton) convertView.findViewById(R.id.rb_item);
            convertView.setTag(holder);
        } else {
            holder = (ContestDialogHolder) convertView.getTag();
        }

        HotVideoDataparam.ContestItem item = this.items.get(pos);

        holder.title.setText(item.getCategory_name());
        holder.title.setTag(pos);

        // A new listener is attached on every bind so it captures the current pos, not the
        // position the recycled view was first built for.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditorApplication.selectedContestId = items.get(pos).getId();
                VideoEditorApplication.selectedContestName = items.get(pos).getCategory_name();
                // Only values of existing keys change, so calling put while iterating keySet does
                // not throw ConcurrentModificationException. Positions never displayed have no key
                // and simply stay absent.
                for (String key : checkedStates.keySet()) {
                    checkedStates.put(key, false);
                }
                checkedStates.put(String.valueOf(pos), true);
                notifyDataSetChanged();
            }
        });

        // The null test runs before the comparison so a missing Boolean is never unboxed. For
        // example, after clicking row 3, row 0 reads false and row 3 reads true, so only row 3 is
        // checked.
        if (checkedStates.get(String.valueOf(pos)) == null || checkedStates.get(String.valueOf(pos)) == false) {
            checkedStates.put(String.valueOf(pos), false);
            holder.radioButton.setChecked(false);
        } else {
            holder.radioButton.setChecked(true);
        }
        return convertView;
    }

    private class ContestDialogHolder {
        public TextView title;
        public LinearLayout itemLayout;
        public AppCompatRadioButton radioButton;
    }
}
