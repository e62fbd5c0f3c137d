/*
 * Binds media clips to thumbnail items in a HorizontalListView and reports delete taps, touches
 * and long presses on those items back to that list view by position. The mode set in the
 * constructor fixes both the layout and the item style: mode 0 items carry a delete button, and
 * any other mode highlights the background of the selected index. Each bind picks a thumbnail
 * path, applies a rotation and passes loading to ThumbnailLoader. Item positions travel as view
 * tags, so every bind rewrites the tags on recycled views.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.loader.ThumbnailLoader;
import com.midadex.videoslide.util.BitmapRotator;
import com.midadex.videoslide.tool.HorizontalListView;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.MediaClip;

public class HorizontalClipAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports no items.
     */
    public ArrayList<MediaClip> clips;

    /**
     * 上下文对象
     */
    public final Context context;

    /**
     * 选择项的序号
     */
    public int selectedIndex = -1;

    /**
     * 模式，为 0 时列表项带删除按钮，否则显示选中项的背景
     */
    public int mode;
    /**
     * 使用的布局
     */
    public int layoutRes;

    public ThumbnailLoader imageLoader;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the item's position and is rewritten on every bind.
            int position = (Integer) v.getTag();
            listView.onDeleteClick(position);
        }
    };

    /**
     * Shared by the touch and long-click listeners: the item that received the last down event, a
     * copy of that event, and whether the finger is still down.
     */
    int pressedIndex = 0;
    MotionEvent touchEvent = null;
    boolean pressed = false;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressedIndex = (Integer) v.getTag();
                    // MotionEvent.obtain makes a copy that must be recycled, so the previous copy
                    // is released before the new one is kept. The framework may reuse the original
                    // event once this callback returns.
                    if (touchEvent != null) {
                        touchEvent.recycle();
                    }
                    touchEvent = MotionEvent.obtain(event);
                    pressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    listView.setItemTonTouchEventUp(event);
                    pressed = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_MOVE:
                    listView.setItemTonTouchEventMove(event);
                    break;
            }
            // Returning false leaves the event unconsumed, so the image's long-click handling
            // still runs.
            return false;
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (Integer) v.getTag();
            // Acts only when the long press lands on the item that got the last down event and the
            // finger has not been lifted. The saved down event is then used to find the touched
            // view.
            if (pressedIndex == position && pressed) {
                View remove = listView.getTouchedView(touchEvent);
                listView.onItemLongPress(remove, touchEvent, position);
            }
            return false;
        }
    };

    private HorizontalListView listView;

    public HorizontalClipAdapter(Context context, int mode, HorizontalListView listView) {
        this.context = context;
        this.imageLoader = new ThumbnailLoader(context);
        this.mode = mode;
        this.listView = listView;

        if (mode == 0) {
            this.layoutRes = R.layout.img_editor_slidingview_item;
        } else {
            this.layoutRes = R.layout.img_editor_slidingview_itemto;
        }
    }

    @Override
    public int getCount() {
        if (clips != null) {
            return clips.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return getClip(position);
    }

    public MediaClip getClip(int position) {
        return clips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setClips(ArrayList<MediaClip> clips) {
        this.clips = clips;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        // Refreshes only when the index actually changes, so setting the same index again causes
        // no redraw.
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClipViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, null);
            viewHolder = new ClipViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.itemImage);
            viewHolder.backImage = (ImageView) convertView.findViewById(R.id.itemImageBack);
            if (mode == 0) {
                viewHolder.deleteImage = (ImageView) convertView.findViewById(R.id.itemDetele);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClipViewHolder) convertView.getTag();
        }
        MediaClip clip = getClip(position);

        String imagePath;

        // A non-empty momentPath takes priority over path for the thumbnail.
        if (clip.momentPath != null && clip.momentPath.length() > 0) {
            imagePath = clip.momentPath;
        } else {
            imagePath = clip.path;
        }
        if (mode != 0) {
            if (position == selectedIndex) {
                viewHolder.backImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.backImage.setVisibility(View.GONE);
            }
        }

        // Items with mediaType 1 use the rotation read from the file, unless rotate_changed is
        // set, in which case video_rotate is used. All other items get 0, which also clears any
        // rotation left on a recycled view.
        if (clip.mediaType == 1 && !clip.rotate_changed) {
            BitmapRotator.rotate(BitmapRotator.readRotation(imagePath), viewHolder.image);
        } else if (clip.mediaType == 1 && clip.rotate_changed) {
            BitmapRotator.rotate(clip.video_rotate, viewHolder.image);
        } else {
            BitmapRotator.rotate(0, viewHolder.image);
        }
        imageLoader.displayImage(imagePath, viewHolder.image, "hsview");

        // Only mode 0 looked up deleteImage, so only mode 0 wires up the delete listener.
        if (mode == 0) {
            viewHolder.deleteImage.setTag(position);
            viewHolder.deleteImage.setOnClickListener(clickListener);
        }
        viewHolder.image.setTag(position);
        viewHolder.image.setOnTouchListener(touchListener);
        viewHolder.image.setOnLongClickListener(longClickListener);
        return convertView;
    }

    static class ClipViewHolder {
        public ImageView image;
        public ImageView backImage;
        public ImageView deleteImage;
    }

}
