/*
 * Lists the fonts already installed through FontSdk, as another page of the material screen. As on
 * the cloud-font page, the list is filled only when the view exists and the page is visible. Each
 * time refreshAdapter passes that check, it re-reads getInstalledFonts and replaces the adapter
 * contents.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.FontSettingListAdapter;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.LoadingDialog;
import com.torberio.fontsdk.FontSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression permits the constructor with arguments. After recreation through the empty
 * constructor, context and activity come from onAttach and onCreateView.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment extends Fragment {

    private ListView listView;
    private int position = 0;
    private LoadingDialog progressDialog;
    private boolean viewCreated = false;
    private boolean userVisible = false;
    private boolean requested;
    private FontSettingListAdapter adapter;

    public MaterialStickerFragment() {

    }

    List<Material> materials = new ArrayList<Material>();
    private Context context;
    private Activity activity;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public MaterialStickerFragment(Context context, int position) {
        LogUtil.debug("MaterialStickerFragment", position + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;

        this.position = position;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.debug("MaterialStickerFragment", position + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        // Clearing requested lets the next visible hint trigger a refresh for this attachment.
        this.requested = false;
        super.onAttach(activity);
    }


    /**
     * Reads the installed fonts from the SDK synchronously on the calling thread. It does nothing
     * until both viewCreated and userVisible are true.
     */
    private void refreshAdapter() {
        if (viewCreated && userVisible) {
            List fontInfoList = FontSdk.getInstance().getInstalledFonts();
            adapter.clear();
            adapter.addFonts(fontInfoList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("MaterialStickerFragment", position + "===>onDestroy");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug("MaterialStickerFragment", position + "===>onDestroyView");
        // Resets requested so that a recreated view refreshes again the next time it becomes
        // visible.
        this.requested = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug("MaterialStickerFragment", position + "===>onDetach");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.debug("MaterialStickerFragment", position + "===>onCreateView");
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        View view = inflater.inflate(R.layout.fragment_material_setting,
                container, false);
        initViews(view);
        // viewCreated is set before refreshAdapter. Trace: if the visibility hint came first,
        // refreshAdapter was a no-op because the view did not exist yet, and this call now fills
        // the list.
        viewCreated = true;
        refreshAdapter();
        return view;
    }

    /**
     * 初始化view
     */
    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listview_material_setting);
        adapter = new FontSettingListAdapter(getActivity());
        listView.setAdapter(adapter);
        progressDialog = LoadingDialog.create(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug("MaterialStickerFragment", position + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        LogUtil.debug("MaterialStickerFragment", position + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
        } else {
            userVisible = false;
        }
        // Runs the refresh once per reset of requested. It returns early, leaving requested set,
        // if no activity is available.
        if (isVisibleToUser && !requested && context != null) {
            requested = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }

            refreshAdapter();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause below, so that the analytics session is tracked per activity.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }


}
