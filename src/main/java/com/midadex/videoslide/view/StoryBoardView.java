/*
 * Hosts a HorizontalListView and a HorizontalClipAdapter in a horizontal scroll view and receives
 * their delete and move callbacks. The clip list given to setData is the caller's own object and
 * is edited in place. Each change reaches the adapter before the matching listener hears of it.
 */
package com.midadex.videoslide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.adapter.HorizontalClipAdapter;
import com.midadex.videoslide.tool.HorizontalListView;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.MediaClip;

/**
 * The strip of chosen clips under the clip chooser. Each clip has a delete button, and a long
 * press drags it to another place. Both change the given clip list itself.
 */
public class StoryBoardView extends HorizontalScrollView implements HorizontalListView.Callback {

    public interface OnDeleteClipListener {
        void onDeleteClip(MediaClip clip);
    }

    public interface OnMoveListener {
        void onMove(int oldIndex, int newIndex);
    }

    private final HorizontalListView gridView;
    private final HorizontalClipAdapter adapter;
    private ArrayList<MediaClip> clips;
    private OnDeleteClipListener deleteClipListener;
    private OnMoveListener moveListener;

    public StoryBoardView(Context context) {
        this(context, null);
    }

    public StoryBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        gridView = new HorizontalListView(context);
        addView(gridView, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new HorizontalClipAdapter(context, 0, gridView);
        gridView.setAdapter(adapter);
        gridView.setCallback(this);
        gridView.setItemWidth(getResources().getDimensionPixelSize(R.dimen.storyboard_item_width));
    }

    public void setData(ArrayList<MediaClip> clips) {
        this.clips = clips;
        adapter.setClips(clips);
        // fitItems runs whenever the clip count changes here: after setData and after a delete.
        gridView.fitItems();
    }

    public AdapterView<?> getSortClipGridView() {
        return gridView;
    }

    public BaseAdapter getSortClipAdapter() {
        return adapter;
    }

    public void setOnDeleteClipListener(OnDeleteClipListener listener) {
        this.deleteClipListener = listener;
    }

    public void setMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }

    @Override
    public void onDelete(int position) {
        // A null list or an out-of-range position is ignored without notifying anyone.
        if (clips == null || position < 0 || position >= clips.size()) {
            return;
        }
        // The clip leaves the shared list before the listener is told, so the listener sees the
        // list without it.
        MediaClip clip = clips.remove(position);
        adapter.notifyDataSetChanged();
        gridView.fitItems();
        if (deleteClipListener != null) {
            deleteClipListener.onDeleteClip(clip);
        }
    }

    @Override
    public void onMove(int from, int to) {
        if (clips == null || to >= clips.size()) {
            return;
        }
        // For [A, B, C, D], moving from 0 to 2 removes A and then inserts it at 2, giving [B, C,
        // A, D].
        clips.add(to, clips.remove(from));
        // The count is unchanged, so unlike a delete no fitItems call follows.
        adapter.notifyDataSetChanged();
        if (moveListener != null) {
            moveListener.onMove(from, to);
        }
    }
}
