/*
 * Lists the materials of type 5 from the download database, loading them the first time the page
 * becomes visible. setUserVisibleHint shows a loading dialog and calls loadMaterials, which reads
 * the database on a new thread and reports through a LoadCallback. Both outcomes are posted to
 * handler, which dismisses the dialog and then either binds an EmojiSettingAdapter or shows a
 * toast. loadRequested allows one load per attachment or view and is cleared in onAttach and
 * onDestroyView.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.midadex.videoslide.event.EventListener;
import com.midadex.videoslide.event.Event;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.network.callback.LoadCallback;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialStickerFragment2 extends Fragment implements EventListener {

    /**
     * Both refer to the host once attached; onCreateView falls back to the application instance if
     * context is still null.
     */
    private Context context;
    private Activity activity;

    private LoadingDialog loadingDialog = null;

    private int fragmentIndex;

    List<Material> materials = new ArrayList<Material>();

    private EmojiSettingAdapter materialAdapter;

    /**
     * Set when a load starts so that repeated visibility hints don't reload; cleared on attach and
     * when the view is destroyed, so a rebuilt view loads again.
     */
    private boolean loadRequested;

    private ListView materialListView;

    public MaterialStickerFragment2() {
    }

    /**
     * The context is cast straight to Activity, so it must be one.
     */
    public MaterialStickerFragment2(Context context, int fragmentIndex) {
        LogUtil.log("MaterialStickerFragment", fragmentIndex + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.fragmentIndex = fragmentIndex;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.log("MaterialStickerFragment", fragmentIndex + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        this.loadRequested = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("MaterialStickerFragment", fragmentIndex + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.log("MaterialStickerFragment", fragmentIndex + "===>onDestroyView");
        this.loadRequested = false;
        // The adapter is released along with the view and loadRequested is cleared, so the next
        // visible view loads and binds a new adapter.
        if (this.materialAdapter != null) {
            this.materialAdapter.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.log("MaterialStickerFragment", fragmentIndex + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("MaterialStickerFragment", fragmentIndex + "===>onCreateView");
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        View view = inflater.inflate(R.layout.fragment_material_setting, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        this.materialListView = (ListView) view.findViewById(R.id.listview_material_setting);
        this.loadingDialog = LoadingDialog.create(context);
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.log("MaterialStickerFragment", fragmentIndex + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.log("MaterialStickerFragment", fragmentIndex + "===>setUserVisibleHint=" + isVisibleToUser);
        // Loads only when visible, not yet requested and with a context. A fragment made with the
        // no-argument constructor has no context before onAttach, so until then the hint is only
        // passed on.
        if (isVisibleToUser && !loadRequested && context != null) {
            this.loadRequested = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }
            }
            if (loadingDialog != null && !activity.isFinishing()) {
                loadingDialog.show();
            }
            loadMaterials(new LoadCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The callback runs on the loader thread, so both outcomes are posted to
                    // handler to touch views and dialogs on its looper's thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }

                            // The result replaces materials and gets a new adapter, replacing any
                            // earlier one on the list.
                            materials = (List<Material>) result;
                            materialAdapter = new EmojiSettingAdapter(context, materials);
                            materialListView.setAdapter(materialAdapter);
                        }
                    });

                }

                @Override
                public void onFailed(String tips) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                            ToastUtil.show(tips, -1, 1);
                        }
                    });

                }
            });
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadMaterials(final LoadCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                // Reads the list off the main thread; a null result becomes onFailed with the text
                // "error", which the failure path shows as a toast.
                List<Material> list = VideoEditorApplication.getInstance().downloadService.database.getMaterialsByType(5);

                if (list != null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; it handles no message types and serves only to post runnables.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                default:
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(activity);
    }

    @Override
    public void onEvent(Event event) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("MaterialStickerFragment", "MaterialStickerFragment" + fragmentIndex + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);

    }
}
