/*
 * Shows changelog strings in the platform's one-line list layout, one string per row, and reuses a
 * recycled row when the list offers one.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The changelog list of the settings (ChangelogClickListener): one entry a row.
 */
public class ChangelogAdapter extends ListRowsAdapter<String> {

    public ChangelogAdapter(Context context, ArrayList<String> entries) {
        super(context, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false gives the row the list's layout params without attaching
            // it, since the list attaches the row itself.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position));
        return convertView;
    }
}
