/*
 * Lists image folders for the clip chooser. setFolders swaps the backing list and redraws, and
 * getView fills each row with the folder's name, its item count and the first item's thumbnail
 * from the ThumbnailLoader. release clears that loader's cache once the list is done.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.loader.ThumbnailLoader;
import com.midadex.videoslide.tool.ImageFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The clip chooser's list of folders: each row shows the newest item of the folder, its name and
 * how many items it holds.
 */
public class FolderListAdapter extends ListRowsAdapter<ImageFolder> {
    private ThumbnailLoader thumbnails;

    public FolderListAdapter(Context context) {
        super(context, new ArrayList<ImageFolder>());
        thumbnails = ThumbnailLoader.getInstance(context);
    }

    public void setFolders(List<ImageFolder> folders) {
        // A null list becomes an empty one, so getCount never reads a null list.
        this.items = folders != null ? folders : new ArrayList<ImageFolder>();
        notifyDataSetChanged();
    }

    public List<ImageFolder> getFolders() {
        return items;
    }

    /** Drops the thumbnails it loaded. */
    public void release() {
        if (thumbnails != null) {
            thumbnails.clearCache();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_list_item, parent, false);
        }
        ImageFolder folder = items.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_folder_cover);
        // A null imageList counts as empty.
        int count = folder.imageList == null ? 0 : folder.imageList.size();
        ((TextView) convertView.findViewById(R.id.tv_folder_name)).setText(folder.name);
        ((TextView) convertView.findViewById(R.id.tv_folder_count)).setText(folder.type == -1 ? "" : String.valueOf(count));
        if (count > 0) {
            thumbnails.displayImage(folder.imageList.get(0).path, cover, "hsview");
        } else {
            // Clearing the image keeps a recycled row from showing another folder's cover.
            cover.setImageDrawable(null);
        }
        return convertView;
    }
}
