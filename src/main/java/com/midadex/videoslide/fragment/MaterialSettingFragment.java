/*
 * Lists the installed materials of one type, given by a subclass through materialType. load runs
 * only once the view exists and the page is visible to the user. It reads the download table on a
 * new thread, then builds an EmojiSettingAdapter on the main thread through handler. onDestroyView
 * releases the adapter, so the list is read again when the view is made anew.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.EmojiSettingAdapter;
import com.midadex.videoslide.gsonentity.Material;

import java.util.List;

/**
 * A page of MaterialCategorySettingActivity: the installed materials of one type, read from the
 * download table off the main thread once the page is visible; a row's remove deletes the
 * material (EmojiSettingAdapter).
 */
@SuppressLint("ValidFragment")
public abstract class MaterialSettingFragment extends Fragment {
    /**
     * Set by the second constructor and replaced in onAttach, so a page made through the
     * no-argument constructor still gets an activity.
     */
    protected Activity activity;
    protected int position;
    private ListView listView;
    private EmojiSettingAdapter adapter;
    private boolean viewCreated;
    private boolean userVisible;
    private final Handler handler = new Handler();

    public MaterialSettingFragment() {
    }

    /**
     * The context must be an Activity; anything else fails the cast here.
     */
    public MaterialSettingFragment(Context context, int position) {
        this.activity = (Activity) context;
        this.position = position;
    }

    /** 1 sticker, 2 text style, 3 music, 4 sound, 5 theme. */
    protected abstract int materialType();

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_setting, container, false);
        listView = (ListView) view.findViewById(R.id.listview_material_setting);
        // Set before load so its checks see the view as ready. setUserVisibleHint may arrive
        // before or after this point, and both paths call load.
        viewCreated = true;
        load();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called by the pager when the page is shown or hidden; hiding only clears the flag and
        // leaves an existing list in place.
        userVisible = isVisibleToUser;
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a read still running does not set an adapter on a view that is gone. Clearing
        // adapter lets the next view load again.
        viewCreated = false;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    private void load() {
        // Loads only when the view exists, the page is visible and no adapter has been set yet.
        if (!viewCreated || !userVisible || adapter != null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // The database read runs off the main thread; the result goes back through
                // handler, whose looper is that of the thread that built the fragment.
                final List<Material> list = VideoEditorApplication.getInstance().downloadService.database
                        .getMaterialsByType(materialType());
                handler.post(new Runnable() {
                    public void run() {
                        // The view may have been destroyed while the read ran, and a null list
                        // leaves the page empty.
                        if (viewCreated && list != null) {
                            adapter = new EmojiSettingAdapter(activity, list);
                            listView.setAdapter(adapter);
                        }
                    }
                });
            }
        }).start();
    }
}
