package com.midadex.videoslide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list whose rows are the items of one List, position for position (AppInfoAdapter,
 * ChangelogAdapter, FolderListAdapter); the subclass builds the row.
 */
public abstract class ListRowsAdapter<T> extends BaseAdapter {
    protected final LayoutInflater inflater;
    protected List<T> items;

    protected ListRowsAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
