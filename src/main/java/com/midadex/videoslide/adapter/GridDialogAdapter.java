/*
 * Fills a dialog's grid with GridItem cells, each an icon and a name. The inflater comes from the
 * host dialog's context, and each new cell's holder is built with that dialog. Recycled cells
 * reuse the holder kept in their tag.
 */
package com.midadex.videoslide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.tool.DialogGridHost;
import com.midadex.videoslide.tool.GridItem;
import com.midadex.videoslide.tool.GridItemHolder;

import java.util.ArrayList;

public class GridDialogAdapter extends BaseAdapter {

	private DialogGridHost dialog;

	private ArrayList<GridItem> items;

	private LayoutInflater inflater;

	/**
	 * The list is kept by reference, so later changes by the caller show up after a data-set
	 * notification.
	 */
	public GridDialogAdapter(DialogGridHost dialog, ArrayList<GridItem> items) {
		this.dialog = dialog;
		this.items = items;
		inflater = LayoutInflater.from(dialog.getContext());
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridItem item = items.get(position);

		GridItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_dialog_grid_item, null);
			holder = new GridItemHolder(dialog);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder) convertView.getTag();
		}
		if (item != null) {
			// An iconRes of -1 selects the item's drawable; any other value is used as a resource
			// id.
			if (-1 == item.iconRes) {
				holder.icon.setImageDrawable(item.drawable);
			} else {
				holder.icon.setImageResource(item.iconRes);
			}
		}
		holder.name.setText(item.name);

		return convertView;
	}

}
