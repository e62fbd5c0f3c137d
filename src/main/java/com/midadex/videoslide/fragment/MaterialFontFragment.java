/*
 * Shows a pull-to-refresh list of cloud fonts fetched through FontSdk, as one page of a tabbed
 * material screen. Loading depends on two flags: onCreateView sets viewCreated and
 * setUserVisibleHint sets userVisible. loadIfReady fetches only when both hold, so the first fetch
 * runs when whichever of the two events comes last arrives. loadMaterials wraps each returned
 * FontInfo in a Material, may splice in one native ad entry, and replaces the adapter contents; on
 * failure it shows the no-data layout with its reload button. A receiver registered with the view
 * redraws the rows after each font-download broadcast, and a footer tip opens a market details
 * page.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.ads.FaceBookNativeAdForMaterialList;
import com.midadex.videoslide.ads.PingStartNativeAdForMaterialList;
import com.midadex.videoslide.activity.BaseFragment;
import com.midadex.videoslide.adapter.FontListAdapter;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.gsonentity.MaterialResult;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.NetworkUtil;
import com.midadex.videoslide.util.superlistviewandgridview.SuperListview;
import com.torberio.fontsdk.FontSdk;
import com.torberio.fontsdk.model.FontInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lint suppression permits the extra constructor. When the framework recreates the fragment
 * through the empty constructor, position and preload keep their defaults, and context and
 * activity are filled only by onAttach and onCreateView.
 */
@SuppressLint("ValidFragment")
public class MaterialFontFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Rebuilt from scratch on every successful fetch: the fonts in server order, plus at most one
     * ad entry.
     */
    protected ArrayList<Material> materials;
    public Handler handler;
    private SuperListview listView;
    private int offset = 0;

    private FontListAdapter adapter;
    private int position = 0;
    private LoadingDialog progressDialog;
    /**
     * Together with userVisible, this gates loadIfReady. Both must be true before any automatic
     * fetch starts.
     */
    private boolean viewCreated = false;
    private boolean userVisible = false;
    private int page = 1;
    private int pageSize = 50;

    /**
     * Marks that a load was started for the current visibility. onAttach and onDestroyView reset
     * it so that a recreated view can load again.
     */
    private boolean requested;
    private BroadcastReceiver fontDownloadReceiver;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    private String responseJson;
    private TextView downloadTipView;
    private int fetchIndex;

    private Context context;
    private Activity activity;
    private boolean preload;

    public MaterialFontFragment() {

    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public MaterialFontFragment(Context context, int position, Boolean isPreload) {
        LogUtil.debug("MaterialFontFragment", position + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.requested = false;

        this.position = position;
        this.preload = isPreload;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_font, container, false);
        // Falls back first to the host activity and then to the application, so that NetworkUtil
        // and LoadingDialog always get a non-null context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        initViews(inflater, view);

        // The dialog can be closed with back but not by touching outside it, so the user can leave
        // a slow fetch without tapping it away by accident.
        progressDialog = LoadingDialog.create(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // This must be set before loadIfReady runs. Otherwise the gate fails when the visibility
        // hint arrived first and nothing else triggers a load.
        viewCreated = true;
        loadIfReady();
        return view;
    }

    /**
     * Does nothing until the view exists and the page is visible. When offline, it only reveals
     * the no-data layout if the list is empty. When online, it resets paging and starts a fetch
     * with the dialog showing.
     */
    private void loadIfReady() {
        if (viewCreated && userVisible) {
            if (!NetworkUtil.isConnected(context)) {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            } else {
                noDataLayout.setVisibility(View.GONE);
                // Fetches only into an empty list, so returning to an already filled tab does not
                // reload it. Pull-to-refresh and the reload button skip this check.
                if (adapter == null || adapter.getCount() == 0) {
                    offset = 0;
                    progressDialog.show();
                    page = 1;
                    fetchIndex = 0;
                    requested = true;
                    loadMaterials(fetchIndex);
                }
            }

        }
    }


    @Override
    public void onAttach(Activity activity) {
        requested = false;
        context = activity;
        this.activity = activity;
        // The Handler binds to the looper of the thread that attaches the fragment, which is
        // normally the main thread.
        handler = new Handler();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    /**
     * 初始化view
     */
    private void initViews(LayoutInflater inflater, View view) {

        listView = (SuperListview) view.findViewById(R.id.list_material);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue), getResources().getColor(R.color.green), getResources().getColor(R.color.red));
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        // The footer is added to the list below, before setAdapter is called, which older ListView
        // versions require.
        adapter = new FontListAdapter(getActivity());

        fontDownloadReceiver = new FontDownloadReceiver();
        // This registration is paired with unregisterReceiver in onDestroyView. Each created view
        // registers a fresh receiver.
        getActivity().registerReceiver(fontDownloadReceiver, new IntentFilter("android.intent.action.FONT_DOWNLOAD_SUCCESS_ACTION"));
        LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.layout_fontlist_foot_view, null);
        listView.getList().addFooterView(itemView);
        reloadButton.setOnClickListener(this);
        // The list stays hidden until a fetch succeeds and onSuccess makes it visible.
        listView.setVisibility(View.GONE);
        downloadTipView = (TextView) itemView.findViewById(R.id.tv_download_fontmanager);
        setupDownloadTip(downloadTipView);
        listView.setAdapter(adapter);
    }

    /**
     * Highlights every occurrence of a key phrase in the tip string and makes the whole tip open a
     * market details page when tapped.
     */
    private void setupDownloadTip(TextView text) {
        String downloadTip = getString(R.string.hifont_download_tip);
        String downloadTipHighLight;
        // Picks the phrase to highlight: the first of the two listed phrases that the localized
        // tip contains, or else the Latin name.
        if (downloadTip.toUpperCase().contains(("字体管家").toUpperCase())) {
            downloadTipHighLight = "字体管家";
        } else if (downloadTip.toUpperCase().contains(("字體管家").toUpperCase())) {
            downloadTipHighLight = "字體管家";
        } else {
            downloadTipHighLight = "Hifont";
        }

        if (downloadTip != null && downloadTip.toUpperCase().contains(downloadTipHighLight.toUpperCase())) {
            SpannableString sp = new SpannableString(downloadTip);
            int pos = downloadTip.indexOf(downloadTipHighLight);
            int endPos = 0;
            // Each pass colours one match and searches again from one past its end. For example, a
            // 6-character phrase at index 4 spans 4 to 10, and the next search starts at 11. The
            // loop stops when indexOf returns -1, which is below endPos.
            while (pos >= endPos) {
                endPos = pos + downloadTipHighLight.length();
                sp.setSpan(new ForegroundColorSpan(Color.BLUE), pos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Bold covers the same range as the blue colour.
                sp.setSpan(new StyleSpan(Typeface.BOLD), pos, endPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                pos = downloadTip.indexOf(downloadTipHighLight, endPos + 1);
            }
            text.setText(sp);
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which route was attempted, so that the success or failure event
                    // reports the store app or the browser route.
                    boolean isFromGp = false;
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // When the store app is installed, the intent targets its activity
                        // explicitly. Otherwise the system resolves the implicit VIEW intent.
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            isFromGp = true;
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        }
                        intent.setData(Uri
                                .parse("market://details?id=com.torberio.font&referrer=utm_source%3Dsampleapp%26utm_medium%3Dcpc"));
                        activity.startActivity(intent);
                        if (isFromGp) {
                            MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_GP_SUCCESSFUL");
                        } else {
                            MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_BROWSER_SUCCESSFUL");
                        }
                    } catch (Exception e) {
                        // startActivity throws if nothing can handle the intent. The failure is
                        // logged as an analytics event instead of crashing.
                        if (isFromGp) {
                            MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_GP_FAILED");
                        } else {
                            MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_BROWSER_FAILED");
                        }
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requested = false;
        // Unregisters the receiver registered in initViews. Without this, the activity would keep
        // a receiver that refers to a dead adapter.
        getActivity().unregisterReceiver(fontDownloadReceiver);
    }

    @Override
    public void onStart() {
        // Redraws the rows when the fragment becomes visible again, so that download state changed
        // elsewhere shows up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser) {
            userVisible = true;
        } else {
            userVisible = false;
        }
        // Starts a load at most once per reset of requested. It returns early if no activity is
        // available yet.
        if (isVisibleToUser && !requested && context != null) {
            requested = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }
            loadIfReady();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadMaterials(int index) {
        if (!NetworkUtil.isConnected(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            try {
                final List<FontInfo> cloudFonts = new ArrayList<FontInfo>();
                // Only these country codes are passed to the SDK as they are. Any other code falls
                // back to "us". A match is tested on the lower-cased, trimmed value, but the
                // original string is passed on.
                String[] langs = "cn,us,jp,kr,pt,de,fr,es".split(",");
                List<String> languages = Arrays.asList(langs);
                String countryCode = DeviceUtil.getCountryCode();
                if (languages.contains(countryCode.toLowerCase().trim())) {
                } else {
                    countryCode = "us";
                }
                FontSdk.getInstance().requestFontList(new com.torberio.fontsdk.listener.FontListListener() {

                    @Override
                    public void onSuccess(Object o) {
                        // The dialog is dismissed only while the activity is alive, because
                        // dismissing a dialog of a finishing or destroyed activity can throw.
                        if (progressDialog != null && progressDialog.isShowing()
                                && activity != null && (!(activity.isFinishing())) && !VideoEditorApplication.isActivityDestroyed(activity)) {
                            progressDialog.dismiss();
                        }
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The SDK delivers an untyped Object here, which is cast to the font list.
                        List<FontInfo> fonts = (List<FontInfo>) o;
                        LogUtil.debug("MaterialFontFragment", "getHotFontListFromServer success" + fonts.size());
                        materials = new ArrayList<Material>();
                        for (int i = 0; i < fonts.size(); i++) {
                            Material m = new Material();
                            m.setFont(fonts.get(i));
                            m.setAdType(0);
                            materials.add(m);
                        }
                        // An ad entry is inserted only when the ad holder has both a material and
                        // a next native ad ready.
                        if (FaceBookNativeAdForMaterialList.getInstace().material != null &&
                                FaceBookNativeAdForMaterialList.getInstace().getNextNativeAd()
                                != null) {
                            int start = (int) (Math.random() * 3) + 1;
                            if (materials.size() >= 1) {
                                // The ad index is never 0, so the first font stays on top. With 2
                                // fonts, the index is 1 or 2, so the ad may be appended last. With
                                // 10 fonts, the index is 1 to 4.
                                int insertPosition = materials.size() <= 3 ?
                                        (int) (Math.random() * materials.size()) + 1 :
                                        (int) (Math.random() * 4) + 1;
                                materials.add(insertPosition, FaceBookNativeAdForMaterialList
                                        .getInstace().material);
                            }
                        } else {
                            PingStartNativeAdForMaterialList.getInstace();
                            // PingStart ads are never inserted
                            if (false) {
                                int start = (int) (Math.random() * 3) + 1;
                                if (materials.size() >= 1) {
                                    int insertPosition = materials.size() <= 3 ?
                                            (int) (Math.random() * materials.size
                                                    ()) + 1 :
                                            (int) (Math.random() * 4) + 1;
                                    materials.add(insertPosition, PingStartNativeAdForMaterialList
                                            .getInstace().material);
                                }
                            }
                        }
                        // Replaces the old contents instead of appending, so each refresh shows
                        // exactly the latest result.
                        adapter.clear();
                        adapter.addMaterials(materials);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String s) {
                        LogUtil.error
                                ("MaterialFontFragment", s);
                        if (progressDialog != null && progressDialog.isShowing()
                                && activity != null && (!(activity.isFinishing())) && !VideoEditorApplication.isActivityDestroyed(activity)) {
                            progressDialog.dismiss();
                        }
                        // On failure, a list that already has entries is kept and only a toast is
                        // shown.
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        ToastUtil.show(R.string.network_bad, -1, 0);
                    }
                }, countryCode);
            } catch (Exception e) {
                // Exceptions thrown while the request is being set up get the same handling as
                // onFailed: the dialog is dismissed, the empty-state layout is shown, and a toast
                // appears.
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()
                        && activity != null && (!(activity.isFinishing())) && !VideoEditorApplication.isActivityDestroyed(activity)) {
                    progressDialog.dismiss();
                }
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                ToastUtil.show(R.string.network_bad, -1, 0);
            }

        }
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (progressDialog != null && progressDialog.isShowing()
                            && activity != null && (!(activity.isFinishing())) && !VideoEditorApplication.isActivityDestroyed(activity)) {
                        progressDialog.dismiss();
                    }
                    if ((responseJson == null || responseJson.equals("")) && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.show(R.string.network_bad, -1, 0);
                    break;
                case 10:
                    if (progressDialog != null && progressDialog.isShowing()
                            && activity != null && (!(activity.isFinishing())) && !VideoEditorApplication.isActivityDestroyed(activity)) {
                        progressDialog.dismiss();
                    }
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    MaterialResult materialResult = gson.fromJson(responseJson, MaterialResult.class);
                    materialResult.getResource_url();
                    page = 1;
                    listView.hideMoreProgress();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload_material_list:
                // Unlike loadIfReady, this always refetches, even into a filled list, and shows
                // the dialog first.
                if (NetworkUtil.isConnected(context)) {
                    progressDialog.show();
                    page = 1;
                    offset = 0;
                    fetchIndex = 0;
                    loadMaterials(fetchIndex);
                } else {
                    ToastUtil.show(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Invalidating the adapter makes the list rebuild its rows so that newly downloaded fonts show
     * their new state.
     */
    class FontDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetInvalidated();
        }
    }


    /**
     * Pull-to-refresh always refetches and relies on the list's own spinner instead of the dialog.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isConnected(context)) {
            page = 1;
            offset = 0;
            fetchIndex = 0;
            loadMaterials(fetchIndex);
        } else {
            ToastUtil.show(R.string.network_bad, -1, 0);
        }
    }
}
