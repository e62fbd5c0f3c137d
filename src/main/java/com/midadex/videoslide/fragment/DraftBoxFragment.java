/*
 * Lists saved video drafts from DraftBoxDatabase a page at a time, loading the first page on a
 * worker thread once the view exists and the fragment is visible, then posting it to the main
 * thread, where one ad placeholder row may be inserted before a new adapter is built. Scrolling to
 * the last row starts another worker that reads the next page and hands it to the Handler, which
 * appends it. Long-pressing a row starts a multi-select mode whose bottom bar deletes the chosen
 * drafts together, and each row's menu offers single delete and rename. Tapping a thumbnail
 * reloads the draft, moves saved text and sticker positions into their live fields, and opens the
 * editor; the share icon does the same for the share screen. The paging fields pageCount, adOffset
 * and canLoadMore are read and written on both the main thread and worker threads.
 */
package com.midadex.videoslide.fragment;

import app.main.MainActivity2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.EditorActivity;
import com.midadex.videoslide.activity.ShareActivity;
import com.midadex.videoslide.ads.AdUtil;
import com.midadex.videoslide.ads.FaceBookNativeAdForMyDraftList;
import com.midadex.videoslide.ads.PingStartNativeAdForMyDraftList;
import com.midadex.videoslide.network.callback.LoadCallback;
import com.midadex.videoslide.loader.ThumbnailLoader;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.draft.DraftBoxDatabase;
import org.xvideo.videoeditor.draft.DraftBoxEntity;

/**
 * 草稿箱
 */
@SuppressLint("ValidFragment")
public class DraftBoxFragment extends Fragment implements OnClickListener {
    private ProgressBar progressBar;
    private ListView listView;
    private DraftAdapter adapter;
    private View footerView;
    /**
     * Rows per page, used as the query limit for every page read and as the divisor when counting
     * pages.
     */
    private int pageSize = 10;
    /**
     * Total number of draft pages, rounded up. It starts at 1, so onScroll loads nothing until
     * fetchDrafts finds a full first page; for example, 23 drafts with pageSize 10 give 3.
     */
    private int pageCount = 1;
    /**
     * Allows one page load at a time: onScroll clears it before starting a worker, and the Handler
     * sets it again once the page has been appended.
     */
    private boolean canLoadMore = true;
    private PopupMenu popupMenu;
    /**
     * Number of ad rows in the list, 0 or 1, set to 1 when a placeholder is inserted. It is
     * subtracted from row counts to get database offsets, so the ad row never shifts paging.
     */
    private int adOffset = 0;

    /**
     * viewCreated and visibleToUser must both be true before loadDrafts reads anything;
     * firstResume lets onResume skip its ad refresh on the first call.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private boolean firstResume = true;
    private Activity activity;

    //长按选择模式
    private RelativeLayout bottomBar;
    private Button deleteButton;
    private AppCompatButton cancelButton;
    /**
     * True while long-press selection is active. Item clicks toggle selection only in this mode,
     * and a long press starts the mode only when it is off.
     */
    public boolean selectMode = false;
    /**
     * Entities chosen in select mode. They are the same objects held in draftList, so
     * draftList.remove(item) in deleteSelected removes exactly these rows.
     */
    final List<DraftBoxEntity> selectedDrafts = new ArrayList<>();
    /**
     * Row that started select mode. Because onItemLongClick returns false, the release of that
     * same press can also reach onItemClick. The first click on this row therefore only resets
     * this to -1 and does not toggle the row back off.
     */
    private int selectedPosition;
    /**
     * Rows shown by the adapter, ad placeholder included. setDrafts makes this and the adapter's
     * drafts the same list object, so a removal or append through either is seen by both.
     */
    private List<DraftBoxEntity> draftList = new ArrayList<>();

    /**
     * The context argument is ignored. The activity is picked up in onAttach, or from getActivity
     * in onCreateView.
     */
    public DraftBoxFragment(Context context) {

    }

    public DraftBoxFragment() {
    }

    /**
     * Receives each further page from the paging and delete workers as msg.obj (the what value,
     * 100, is not checked). It appends the page, redraws, drops the loading footer if it is
     * attached, and allows the next page load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj must be a List of DraftBoxEntity; anything else fails this unchecked cast when
            // addDrafts iterates it.
            List<DraftBoxEntity> nextPageData = (List<DraftBoxEntity>) msg.obj;
            adapter.addDrafts(nextPageData);
            adapter.notifyDataSetChanged();
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            canLoadMore = true;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // dataLoaded is reset on every attach, so the next visible hint after a reattach triggers
        // a fresh load.
        this.activity = activity;
        dataLoaded = false;
        super.onAttach(activity);
    }

    /**
     * Set once setUserVisibleHint has asked for a load. Cleared in onAttach and onDestroy, so
     * showing and hiding the page repeatedly does not reload the list.
     */
    private boolean dataLoaded;

    /**
     * Called from both onCreateView and setUserVisibleHint. Whichever call finds both flags set
     * does the actual read, and each successful read replaces the adapter with a new one.
     */
    private void loadDrafts() {
        if (!viewCreated || !visibleToUser) {
            return;
        }

        fetchDrafts(activity, new LoadCallback() {
            @Override
            public void onSuccess(final Object result) {
                final List<DraftBoxEntity> data = (List<DraftBoxEntity>) result;
                // onSuccess runs on the fetchDrafts worker thread, so all list and view changes
                // are posted to the Handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An ad row is added only when the Facebook ad helper has material and a
                        // next ad. With more than 3 drafts the index is random 1 to 4; otherwise
                        // it is 1 to size, so with 2 drafts the ad lands at index 1 or 2. Index 0
                        // is never chosen, so a draft always stays on top, and the index never
                        // exceeds size, so add() stays in range.
                        if (FaceBookNativeAdForMyDraftList.getInstace().material != null && FaceBookNativeAdForMyDraftList.getInstace().getNextNativeAd() != null) {
                            if (data.size() >= 1) {
                                // From here on, paging offsets subtract this one ad row.
                                adOffset = 1;
                                int random = (int) (Math.random() * 4);
                                int size = data.size();
                                int index = size > 3 ? random + 1 : (int) (Math.random() * size) + 1;
                                DraftBoxEntity drafbox = new DraftBoxEntity();
                                drafbox.adType = 1;
                                data.add(index, drafbox);
                            }
                        } else {
                            PingStartNativeAdForMyDraftList.getInstace();
                            if (false) {
                                int random = (int) (Math.random() * 3) + 1;
                                if (data.size() >= 1) {
                                    adOffset = 1;
                                    int size = data.size();
                                    int index = size > 3 ? (int) (Math.random() * 4) + 1 : (int) (Math.random() * size) + 1;
                                    DraftBoxEntity drafbox = new DraftBoxEntity();
                                    drafbox.adType = 2;
                                    data.add(index, drafbox);
                                }
                            }
                        }
                        // A new adapter replaces any earlier one, and setDrafts points draftList
                        // at this same data list.
                        adapter = new DraftAdapter(activity);
                        adapter.setDrafts(data);
                        loadState = SUCCESS;
                        listView.setAdapter(adapter);
                        // Removes the spinner footer that onCreateView added before any data
                        // arrived.
                        listView.removeFooterView(footerView);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                // Only the state is recorded on failure, so the progress bar stays visible.
                loadState = FAILED;
            }
        });
    }

    /**
     * Reads the first page (offset 0, pageSize rows) on a new thread and passes it to the callback
     * before anything else. Only when that page is full does it count all drafts and set pageCount
     * by rounding up, for example 20 drafts to 2 or 21 to 3. A short first page leaves pageCount
     * unchanged. Any exception is printed and reported through onFailed.
     */
    public void fetchDrafts(final Context context, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DraftBoxDatabase draftDatabase = VideoEditorApplication.getInstance().getDraftBoxDatabase();
                    List<DraftBoxEntity> list = draftDatabase.getDrafts(0, pageSize);
                    callback.onSuccess(list);
                    if (list.size() >= pageSize) {
                        int draftNum = draftDatabase.getDraftCount();
                        pageCount = (draftNum % pageSize) == 0 ? draftNum / pageSize : (draftNum / pageSize + 1);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("ERROR");
                }
            }
        }).start();
    }

    /**
     * 0 until the first load reports back, then SUCCESS or FAILED.
     */
    private int loadState = 0;
    private final static int SUCCESS = 1;
    private final static int FAILED = 2;

    /**
     * Set the first time the fragment is shown to the user.
     */
    private boolean hasBeenVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shots, null);
        // Both ad helpers are flagged for a first display whenever the view is built; onResume
        // turns the flag off on every call after the first.
        FaceBookNativeAdForMyDraftList.getInstace().setFirstShowAd(true);
        PingStartNativeAdForMyDraftList.getInstace().setFirstShowAd(true);
        listView = (ListView) view.findViewById(R.id.draftbox_listview);
        // The scroll listener drives the loading of every page after the first.
        listView.setOnScrollListener(new ScrollListener());

        bottomBar = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        deleteButton = (Button) view.findViewById(R.id.btn_delete);
        cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_load_videos);
        footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
        // The footer is attached before any adapter so the loading spinner shows; loadDrafts
        // removes it once the first page is displayed.
        listView.addFooterView(footerView);

        // onAttach normally sets activity already; this covers a fragment that reaches view
        // creation without it.
        if (activity == null) {
            activity = getActivity();
        }

        // If the fragment is already visible, this call does the first load. Otherwise the later
        // setUserVisibleHint call does it.
        viewCreated = true;
        loadDrafts();
        if (!hasBeenVisible) {
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks count only in select mode and only for rows inside draftList; a position
                // past its end is the footer.
                if (selectMode && position < draftList.size()) {
                    if (selectedPosition != position) {
                        if (draftList.get(position).isSelect == 1) {
                            view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                            draftList.get(position).isSelect = 0;
                            selectedDrafts.remove(draftList.get(position));
                        } else {
                            view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                            draftList.get(position).isSelect = 1;
                            selectedDrafts.add(draftList.get(position));
                        }
                        // The delete button is enabled exactly when at least one draft is
                        // selected.
                        if (selectedDrafts.size() > 0) {
                            deleteButton.setEnabled(true);
                        } else {
                            deleteButton.setEnabled(false);
                        }
                    } else {
                        selectedPosition = -1;
                    }
                }


            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press outside select mode starts the mode with the pressed row already
                // selected; a long press during select mode only updates the delete button.
                if (!selectMode && position < draftList.size()) {
                    // Gives a 50 ms vibration as feedback that select mode has started.
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    selectMode = true;
                    bottomBar.setVisibility(View.VISIBLE);
                    selectedPosition = position;
                    view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                    draftList.get(position).isSelect = 1;
                    selectedDrafts.add(draftList.get(position));
                    // Redraws every visible row so each one shows its overlay according to
                    // isSelect under the new mode.
                    adapter.notifyDataSetChanged();
                }
                if (selectedDrafts.size() > 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
                // Returning false leaves the press unconsumed; the selectedPosition check in the
                // click listener absorbs the click that can follow.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        com.umeng.analytics.MobclickAgent.onResume(activity);
        if (!firstResume) {
            FaceBookNativeAdForMyDraftList.getInstace().setFirstShowAd(false);
            PingStartNativeAdForMyDraftList.getInstace().setFirstShowAd(false);
            if (FaceBookNativeAdForMyDraftList.getInstace().material != null && FaceBookNativeAdForMyDraftList.getInstace().getNextNativeAd() != null) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                PingStartNativeAdForMyDraftList.getInstace();
                if (false && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            if (!dataLoaded) {
                if (activity != null) {
                    dataLoaded = true;
                    if (activity == null) {
                        if (getActivity() == null) {
                            return;
                        } else {
                            activity = getActivity();
                        }
                    }
                    loadDrafts();
                }
            }
        } else {
            // Hiding the page blocks loadDrafts until it is shown again.
            visibleToUser = false;
        }

        if (isVisibleToUser && !hasBeenVisible) {

            hasBeenVisible = true;

        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * The position is an adapter position and counts any ad row above it. After confirmation the
     * row leaves the list at once, and database work follows on a worker in deleteDraftData.
     */
    public void confirmDelete(Context context, final int position, final DraftBoxEntity draft) {
        DialogHelper.showTipsDialog(context,
                context.getString(R.string.sure_delete),
                context.getString(R.string.sure_delete_file),
                false, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        adapter.removeDraft(position);
                        adapter.notifyDataSetChanged();
                        deleteDraftData(draft);
                    }
                });
    }

    /**
     * Redraws the list, then writes the given entity back through updateDraft on a worker thread
     * and logs the result. Rename calls it after changing drafName, so the new name is both shown
     * and stored.
     */
    private void deleteDraftFile(final DraftBoxEntity draft) {
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    DraftBoxDatabase draftDatabase = VideoEditorApplication.getInstance().getDraftBoxDatabase();
                    boolean result = draftDatabase.updateDraft(draft);
                    LogUtil.d("ShotsFragment",
                            "deleteDraftBoxDataFile: " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs after the row is already gone from the adapter, so count + 1 is the row count before
     * removal. With pageSize 10 and one ad row, 11 or more rows means a full page was shown, and
     * pageCount is recounted. With fewer rows, the drafts after the ones already shown are read at
     * offset count + 1 - adOffset and appended through the Handler, if there are any. For example,
     * 5 drafts plus an ad leave 5 rows, and the read starts at offset 5.
     */
    private void deleteDraftData(final DraftBoxEntity draft) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    DraftBoxDatabase draftDatabase = VideoEditorApplication.getInstance().getDraftBoxDatabase();
                    if ((adapter.getCount() + 1) >= (pageSize + adOffset)) {
                        int draftNum = draftDatabase.getDraftCount();
                        pageCount = (draftNum % pageSize) == 0 ? draftNum / pageSize : (draftNum / pageSize + 1);//重新计算分页
                    } else {
                        List<DraftBoxEntity> list = draftDatabase.getDrafts((adapter.getCount() + 1) - adOffset, pageSize);
                        if (list != null && list.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(100, list));
                        }
                    }

                    // The full record is loaded before deleteDraft removes it, so its project's
                    // text entries can still be read for file cleanup.
                    DraftBoxEntity draftboxEntity = draftDatabase.loadDraft(draftDatabase.findByFilePath(draft.filePath));

                    boolean result = draftDatabase.deleteDraft(draft);
                    LogUtil.d("ShotsFragment",
                            "deleteDraftBoxDataFile: " + result);

                    // Text entries with effectMode 1 have a file under the subtitle text
                    // directory, and that file is deleted once the draft row is gone.
                    if (draftboxEntity != null) {
                        MediaDatabase project = draftboxEntity.getMediaDatabase();
                        if (project != null) {
                            for (TextEntity textEntity : project.getTextList()) {
                                if (textEntity.effectMode == 1) {
                                    FileUtil.deleteFile(StoragePaths.getSubtitleTextDir() + textEntity.subtitleTextPath);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts loading the next page when the last row comes into view, as long as more pages exist
     * and no load is running.
     */
    private final class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
            // With a single page every draft is already shown, so scrolling never triggers a load.
            if (pageCount <= 1)
                return;

            // Fires only when the last visible position is the final item, meaning the user
            // reached the bottom.
            if (listView.getLastVisiblePosition() + 1 == totalItemCount) {
                if ((totalItemCount - adOffset) > 0) {
                    // Works out the current page from the number of drafts shown, ad row excluded,
                    // rounding up. For example, 21 rows with adOffset 1 are 20 drafts, which is
                    // page 2, so page 3 is fetched only if pageCount is at least 3.
                    int currentPage = (totalItemCount - adOffset) % pageSize == 0 ? (totalItemCount - adOffset) / pageSize
                            : ((totalItemCount - adOffset) / pageSize + 1);
                    int nextPage = currentPage + 1;
                    if (nextPage <= pageCount && canLoadMore) {
                        // Cleared before the worker starts, so the many onScroll callbacks that
                        // arrive during the load cannot start a second one; the Handler sets it
                        // back.
                        canLoadMore = false;
                        listView.addFooterView(footerView);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DraftBoxDatabase draftDatabase = VideoEditorApplication.getInstance().getDraftBoxDatabase();
                                    // The offset equals the number of drafts already listed, so
                                    // the query returns the next pageSize drafts.
                                    List<DraftBoxEntity> list = draftDatabase.getDrafts(totalItemCount - adOffset, pageSize);
                                    handler.sendMessage(handler.obtainMessage(100, list));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                }
            }
        }
    }

    /**
     * Binds draft rows and ad placeholder rows to one recycled item layout. A row with adType 1 or
     * 2 shows the ad container; any other row shows thumbnail, name and date. The select overlay
     * follows isSelect only in select mode. Each clickable child carries its row position as a
     * tag, which its listener reads at click time.
     */
    public class DraftAdapter extends BaseAdapter {
        private final Context context;
        private List<DraftBoxEntity> drafts;
        private LayoutInflater inflater;
        public ThumbnailLoader thumbnailLoader;
        private int itemOffset = 0;
        /**
         * Formats showTime as month/day/year, three spaces, then 24-hour time, in the device's
         * default locale.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM/dd/yyyy   HH:mm");
        SimpleDateFormat timeFormat = new SimpleDateFormat(
                "HH:mm");
        public int lastPosition = -1;

        /**
         * Shares the list with the fragment's draftList instead of copying it, then redraws.
         */
        public void setDrafts(List<DraftBoxEntity> drafts) {
            draftList = drafts;
            this.drafts = drafts;
            notifyDataSetChanged();
        }

        public DraftAdapter(Context context) {
            super();
            this.context = context;
            thumbnailLoader = new ThumbnailLoader(this.context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return drafts != null ? drafts.size() : 0;
        }

        /**
         * Appends to the list held here, which after setDrafts is the same object as draftList, so
         * both grow together.
         */
        public void addDrafts(List<DraftBoxEntity> drafts) {
            this.drafts.addAll(drafts);
        }

        @Override
        public Object getItem(int position) {
            return drafts.get(position);
        }

        /**
         * A position past the end is ignored, so a stale tag cannot throw here.
         */
        public void removeDraft(int position) {
            if (position < drafts.size()) {
                drafts.remove(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change when rows are removed.
            return position;
        }

        /**
         * Reuses convertView when possible. The position tags are rewritten on every bind because
         * a recycled view may belong to a different row, and since ad rows return early, they skip
         * the select overlay code below.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            ViewHolder mHolder = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.mystudio_listview_item, null);
                mHolder = new ViewHolder();
                mHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.ll_my_studo);
                mHolder.selectOverlay = (LinearLayout) view.findViewById(R.id.selectBackView);
                mHolder.thumb = (ImageView) view.findViewById(R.id.iv_thumb);
                mHolder.thumb.setOnClickListener(new EditClickListener());
                // Listeners are created once per inflated view and read the position from the tag
                // at click time, so they stay correct after recycling.
                mHolder.thumb.setTag(position);
                mHolder.stateIcon = (ImageView) view.findViewById(R.id.iv_state_icon);
                mHolder.stateIcon.setOnClickListener(new EditClickListener());
                mHolder.stateIcon.setTag(position);
                mHolder.stateIcon.setBackgroundResource(R.drawable.my_studio_edit_icon);
                mHolder.moreMenu = (RelativeLayout) view.findViewById(R.id.rl_more_menu);
                mHolder.moreMenu.setOnClickListener(new MoreClickListener());
                mHolder.moreMenu.setTag(position);
                mHolder.shareButton = (ImageView) view.findViewById(R.id.iv_share);
                mHolder.shareButton.setTag(position);
                mHolder.shareButton.setOnClickListener(new ShareClickListener());
                mHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
                mHolder.timeView = (TextView) view.findViewById(R.id.tv_time);

                //tin quang cao
                mHolder.adContainer = (FrameLayout) view.findViewById(R.id.fl_ad);
                mHolder.adLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);
                mHolder.adCover = (ImageView) view.findViewById(R.id.iv_ad_cover);
                mHolder.adName = (TextView) view.findViewById(R.id.tv_ad_name);
                mHolder.adBody = (TextView) view.findViewById(R.id.tv_ad_paper);
                mHolder.adAction = (Button) view.findViewById(R.id.btn_ad_action);

                view.setTag(mHolder);
            } else {
                view = convertView;
                mHolder = (ViewHolder) view.getTag();
                mHolder.thumb.setTag(position);
                mHolder.stateIcon.setTag(position);
                mHolder.moreMenu.setTag(position);
                mHolder.shareButton.setTag(position);
            }

            final DraftBoxEntity draft = drafts.get(position);
            if (draft != null) {
                // Fills the row from the ad helper's current NativeAd. registerViewForInteraction
                // lets the ad library take over clicks and impressions on the container.
                if (draft.adType == 1) {
                    NativeAd mNativeAd = FaceBookNativeAdForMyDraftList.getInstace().ad;
                    mHolder.contentLayout.setVisibility(View.GONE);
                    mHolder.adContainer.setVisibility(View.VISIBLE);
                    mHolder.adName.setText(AdUtil.showAdNametitle(context, mNativeAd.getAdTitle(), "facebook"));
                    mHolder.adBody.setText(mNativeAd.getAdBody());
                    mHolder.adAction.setText(mNativeAd.getAdCallToAction());
                    NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), mHolder.adCover);
                    FaceBookNativeAdForMyDraftList.getInstace().ad.registerViewForInteraction(mHolder.adContainer);
                    view.setTag(mHolder);
                    return view;
                } else if (draft.adType == 2) {
                    mHolder.contentLayout.setVisibility(View.GONE);
                    mHolder.adContainer.setVisibility(View.VISIBLE);
                    view.setTag(mHolder);
                    return view;
                }
                // Both visibilities are set again because a recycled view may last have shown an
                // ad.
                mHolder.contentLayout.setVisibility(View.VISIBLE);
                mHolder.adContainer.setVisibility(View.GONE);
                String picPath = draft.showPicPath;
                // The tag string is passed to the thumbnail loader along with the image path and
                // target view.
                thumbnailLoader.displayImage(picPath, mHolder.thumb, "hsview_big");

                // showTime is read as milliseconds since the epoch by Date(long).
                mHolder.timeView.setText(dateFormat.format(new Date(draft.showTime)));
                mHolder.titleView.setText(draft.drafName);

            }
            // The overlay is reset first, so outside select mode it is always hidden even on a
            // recycled, previously selected view.
            mHolder.selectOverlay.setVisibility(View.GONE);
            if (selectMode) {
                if (draft.isSelect == 1) {
                    mHolder.selectOverlay.setVisibility(View.VISIBLE);
                } else {
                    mHolder.selectOverlay.setVisibility(View.GONE);
                }
            }

            return view;
        }

        /**
         * 释放资源
         */
        public void release() {
            if (thumbnailLoader != null) {
                thumbnailLoader.clearCache();
            }
        }

        /**
         * Builds the delete and rename menu anchored at the row's more button. Both choices read
         * the row position from that button's tag.
         */
        private void showMoreMenu(final View target) {
            popupMenu = new PopupMenu(context, target,
                    Gravity.TOP | Gravity.RIGHT);
            final Menu menu = popupMenu.getMenu();
            // 菜单项 1: 删除, 2: 重命名
            menu.add(Menu.NONE, 1, Menu.NONE, context.getResources().getString(R.string.delete));
            menu.add(Menu.NONE, 2, 1, context.getResources().getString(R.string.rename));


            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    switch (id) {
                        case 1:
                            com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_DELETE");
                            RelativeLayout layout = (RelativeLayout) target;
                            int position = (Integer) layout.getTag();
                            // The tag may be older than the current list, so the position is
                            // checked against the count before use.
                            if (position <= (adapter.getCount() - 1)) {
                                Object object = adapter.getItem(position);
                                if (object != null) {
                                    DraftBoxEntity data = (DraftBoxEntity) object;
                                    confirmDelete(activity, position, data);
                                }
                            }
                            break;
                        case 2:
                            com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_RENAME");
                            layout = (RelativeLayout) target;
                            position = (Integer) layout.getTag();
                            showRenameDialog(context, position, adapter);
                            break;


                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed.
                    return false;
                }
            });
            popupMenu.show();
        }

        /**
         * Names starting with AutoDraft are treated as generated, so the field starts empty
         * instead. OK with text sets drafName on the list's own entity and saves it through
         * deleteDraftFile. Empty text shows a toast and leaves the name as it was. The dialog
         * closes in both cases.
         */
        public void showRenameDialog(final Context context, int position, DraftAdapter mAdapter) {
            if (position < mAdapter.getCount()) {
                Object object = mAdapter.getItem(position);
                if (object != null) {
                    final DraftBoxEntity data = (DraftBoxEntity) object;
                    String title = data.drafName;
                    if (title != null && title.startsWith("AutoDraft")) {
                        title = "";
                    }
                    final Dialog renameDialog = DialogHelper.showEditWithTitleDialog(
                            context,
                            context.getString(R.string.rename_dialog_title),
                            title, null, null);

                    final EditText editText = (EditText) renameDialog
                            .findViewById(R.id.dialog_edit);
                    Button okBtn = (Button) renameDialog
                            .findViewById(R.id.bt_dialog_ok);
                    okBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String title = editText.getText().toString();
                            if (!TextUtils.isEmpty(title)) {
                                if (data == null)
                                    return;
                                data.drafName = title;
                                deleteDraftFile(data);
                            } else {
                                ToastUtil.showToast(DraftAdapter.this.context.getResources()
                                        .getString(R.string.rename_no_text));
                            }
                            renameDialog.dismiss();
                        }
                    });
                }
            }
        }

        /**
         * Holds one item layout's views so rebinding avoids repeated findViewById calls; the ad
         * views and the draft views live in the same layout.
         */
        class ViewHolder {
            // 缩略图
            public ImageView thumb;
            // 编辑图标
            public ImageView stateIcon;

            // 更多
            public RelativeLayout moreMenu;

            //分享
            public ImageView shareButton;
            public TextView titleView;
            public TextView timeView;
            //list条目主布局
            public RelativeLayout contentLayout;
            //选择
            public LinearLayout selectOverlay;
            //侦听容器
            public FrameLayout adContainer;
            //广告内容容器
            public RelativeLayout adLayout;
            //广告封面
            public ImageView adCover;
            //广告标题
            public TextView adName;
            //广告介绍内容
            public TextView adBody;
            //广告行为按钮
            public Button adAction;
        }

        /**
         * 编辑显示原工程
         */
        public class EditClickListener implements OnClickListener {
            /**
             * Edits the draft in the tapped row. The row entity is looked up again by filePath and
             * loaded in full, and that loaded copy goes to the editor. If it has no project, the
             * row is removed and its record deleted instead.
             */
            @Override
            public void onClick(View v) {
                int position = (Integer) ((ImageView) v).getTag();

                DraftBoxEntity draftboxEntity = null;
                // Both branches read the same drafts list; the else branch is reached only when
                // the tag points past its end.
                if (adapter.getCount() > position) {
                    draftboxEntity = (DraftBoxEntity) adapter.getItem(position);
                } else {
                    if (drafts.size() > position) {
                        draftboxEntity = drafts.get(position);
                    }
                }

                //获取草稿箱版本表 以便获取文件路劲
                DraftBoxDatabase draftboxDataBase = VideoEditorApplication.getInstance().getDraftBoxDatabase();
                DraftBoxEntity draftboxEntityTem = null;
                if (draftboxEntity != null) {
                    draftboxEntityTem = draftboxDataBase
                            .loadDraft(draftboxDataBase
                                    .findByFilePath(draftboxEntity.filePath));
                } else {
                    draftboxEntityTem = draftboxEntity;
                }

                // A draft without a stored record or project cannot be opened, so it is removed
                // from both the list and the database.
                if (draftboxEntityTem == null
                        || draftboxEntityTem.getMediaDatabase() == null) {
                    ToastUtil.showToastRes(R.string.draftbox_is_null);
                    adapter.removeDraft(position);
                    adapter.notifyDataSetChanged();
                    deleteDraftData(draftboxEntity);
                } else {
                    if (draftboxEntity != null) {
                        // Carries over the name from the list entry, which may hold a rename not
                        // yet reloaded.
                        draftboxEntityTem.drafName = draftboxEntity.drafName;
                    }
                    MediaDatabase value = draftboxEntityTem.getMediaDatabase();
                    if (value != null) {
                        // A theme with id above 1 and a path, but no config.json under that path,
                        // is cleared and the theme setup run again with no theme, so the editor
                        // does not open a theme whose files are missing.
                        if (value.getFxThemeU3DEntity() != null && value.getFxThemeU3DEntity().fxThemeId > 1
                                && !TextUtils.isEmpty(value.getFxThemeU3DEntity().u3dThemePath)
                                && !new File(value.getFxThemeU3DEntity().u3dThemePath + "config.json").exists()) {
                            value.setThemeU3dEntity(null);
                            value.initThemeU3D(null, true, false, false);
                        }
                        value.isDraft = true;
                        // For drafts with versionCode 0, each text entry with a nonzero config x
                        // moves its saved position and size into the live fields, then zeros the
                        // config fields. Entries with config x 0 are left alone, so running this a
                        // second time changes nothing.
                        if (draftboxEntityTem.versionCode == 0) {
                            for (TextEntity textTem : value.getTextList()) {
                                if(textTem.config_offset_x != 0){
                                    textTem.offset_x =  textTem.config_offset_x;
                                    textTem.offset_y =  textTem.config_offset_y;
                                    textTem.size =  textTem.config_size;
                                    textTem.config_offset_x =  0;
                                    textTem.config_offset_y =  0;
                                    textTem.config_size =  0;
                                }
                            }

                            // Stickers get the same move of saved position and size into live
                            // fields, keyed on a nonzero configStickerPosX.
                            for (FxStickerEntity stickerTem : value.getStickerList()) {
                                if(stickerTem.configStickerPosX != 0){
                                    stickerTem.stickerPosX = stickerTem.configStickerPosX;
                                    stickerTem.stickerPosY = stickerTem.configStickerPosY;
                                    stickerTem.stickerWidth = stickerTem.configStickerWidth;
                                    stickerTem.stickerHeight = stickerTem.configStickerHeight;
                                    stickerTem.configStickerPosX = 0;
                                    stickerTem.configStickerPosY = 0;
                                    stickerTem.configStickerWidth = 0;
                                    stickerTem.configStickerHeight = 0;
                                }
                            }

                            // Drawn stickers are handled exactly like the sticker list above.
                            for (FxStickerEntity stickerTem : value.getDrawStickerList()) {
                                if(stickerTem.configStickerPosX != 0){
                                    stickerTem.stickerPosX = stickerTem.configStickerPosX;
                                    stickerTem.stickerPosY = stickerTem.configStickerPosY;
                                    stickerTem.stickerWidth = stickerTem.configStickerWidth;
                                    stickerTem.stickerHeight = stickerTem.configStickerHeight;
                                    stickerTem.configStickerPosX = 0;
                                    stickerTem.configStickerPosY = 0;
                                    stickerTem.configStickerWidth = 0;
                                    stickerTem.configStickerHeight = 0;
                                }
                            }
                        }
                        // Opens the editor with the full entity under draftboxentity, selected 0
                        // and isone_clip as the string false, then finishes the host activity.
                        Intent intent = new Intent(activity, EditorActivity.class);
                        Bundle data = new Bundle();
                        data.putSerializable("draftboxentity",
                                draftboxEntityTem);
                        intent.putExtras(data);
                        intent.putExtra("selected", 0);
                        intent.putExtra("isone_clip", "false");
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
            }
        }

        class ShareClickListener implements OnClickListener {
            /**
             * Shares the tapped draft. It reloads the record by filePath and, as in
             * EditClickListener, removes drafts without a project and migrates versionCode 0
             * positions. Only then does it start the share screen with the project itself instead
             * of the draft entity.
             */
            @Override
            public void onClick(View view) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");

                int position = (Integer) ((ImageView) view).getTag();

                DraftBoxEntity drafts = null;
                if (adapter.getCount() > position) {
                    drafts = (DraftBoxEntity) adapter.getItem(position);
                } else {
                    // The else branch reads the same drafts list as adapter.getItem and is reached
                    // only when the tag points past its end.
                    if (DraftAdapter.this.drafts.size() > position) {
                        drafts = DraftAdapter.this.drafts.get(position);
                    }
                }

                if (null != drafts) {

                    DraftBoxDatabase databaseCopy = VideoEditorApplication.getInstance()
                            .getDraftBoxDatabase();
                    DraftBoxEntity drafts_e_copy = null;
                    drafts_e_copy = databaseCopy.loadDraft(databaseCopy.findByFilePath(drafts.filePath));
                    if (drafts_e_copy == null
                            || drafts_e_copy.getMediaDatabase() == null) {
                        ToastUtil.showToastRes(R.string.draftbox_is_null);
                        adapter.removeDraft(position);
                        adapter.notifyDataSetChanged();
                        deleteDraftData(drafts);
                    } else {

                        MediaDatabase newProject = drafts_e_copy.getMediaDatabase();
                        if (newProject != null) {
                            newProject.isDraft = true;
                            // Same versionCode 0 move of text and sticker positions as in
                            // EditClickListener, applied to the loaded project before it is sent.
                            if (drafts_e_copy.versionCode == 0) {
                                for (TextEntity textTem : newProject.getTextList()) {
                                    if(textTem.config_offset_x != 0){
                                        textTem.offset_x =  textTem.config_offset_x;
                                        textTem.offset_y =  textTem.config_offset_y;
                                        textTem.size =  textTem.config_size;
                                        textTem.config_offset_x =  0;
                                        textTem.config_offset_y =  0;
                                        textTem.config_size =  0;
                                    }
                                }

                                for (FxStickerEntity stickerTem : newProject.getStickerList()) {
                                    if(stickerTem.configStickerPosX != 0){
                                        stickerTem.stickerPosX = stickerTem.configStickerPosX;
                                        stickerTem.stickerPosY = stickerTem.configStickerPosY;
                                        stickerTem.stickerWidth = stickerTem.configStickerWidth;
                                        stickerTem.stickerHeight = stickerTem.configStickerHeight;
                                        stickerTem.configStickerPosX = 0;
                                        stickerTem.configStickerPosY = 0;
                                        stickerTem.configStickerWidth = 0;
                                        stickerTem.configStickerHeight = 0;
                                    }
                                }

                                for (FxStickerEntity stickerTem : newProject.getDrawStickerList()) {
                                    if(stickerTem.configStickerPosX != 0){
                                        stickerTem.stickerPosX = stickerTem.configStickerPosX;
                                        stickerTem.stickerPosY = stickerTem.configStickerPosY;
                                        stickerTem.stickerWidth = stickerTem.configStickerWidth;
                                        stickerTem.stickerHeight = stickerTem.configStickerHeight;
                                        stickerTem.configStickerPosX = 0;
                                        stickerTem.configStickerPosY = 0;
                                        stickerTem.configStickerWidth = 0;
                                        stickerTem.configStickerHeight = 0;
                                    }
                                }
                            }
                            // exportStatus is reset to 0 before the share screen starts; the
                            // project goes under serializableImgData, with tag 3 and exporttype 4.
                            Intent share = new Intent();
                            share.setClass(context,
                                    ShareActivity.class);
                            share.putExtra("tag", 3);
                            share.putExtra("serializableImgData",
                                    newProject);
                            share.putExtra("exporttype", "4");
                            VideoEditorApplication.exportStatus = 0;
                            startActivity(share);
                        }
                    }
                }

            }

        }

        public class MoreClickListener implements OnClickListener {

            /**
             * Logs the tap, then opens the delete and rename menu anchored on the tapped view.
             */
            @Override
            public void onClick(View view) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_BUTTON");
                showMoreMenu(view);
            }
        }
    }

    /**
     * Bulk counterpart of deleteDraftData, run on a worker. The list passed in is a copy made by
     * deleteSelected, so it stays intact after exitSelectMode clears selectedDrafts.
     */
    private void updateDraftList(final List<DraftBoxEntity> mList) {
        final DraftBoxDatabase db = VideoEditorApplication.getInstance().getDraftBoxDatabase();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The adapter already holds the list with the selection removed. If the rows
                    // before removal filled a page plus ad, pageCount is recounted; otherwise
                    // paging is turned off.
                    if ((adapter.getCount() + mList.size()) >= (pageSize + adOffset)) {
                        int draftNum = db.getDraftCount();
                        pageCount = (draftNum % pageSize) == 0 ? draftNum / pageSize : (draftNum / pageSize + 1);//重新计算分页
                    } else {
                        pageCount = 1;
                    }
                    // The rows are deleted only after pageCount has been set.
                    db.deleteDrafts(mList);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }

    /**
     * Clears dataLoaded so a new attach loads again, and frees the adapter's thumbnail cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dataLoaded = false;
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Handles the two bottom-bar buttons shown in select mode: delete and cancel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                deleteSelected();
                break;
            case R.id.btn_cancel:
                exitSelectMode();
                break;
        }
    }

    /**
     * Does nothing outside select mode. Otherwise it clears every selected entity's isSelect so
     * rows draw unselected, hides the bar, empties the selection and redraws.
     */
    public void exitSelectMode() {
        if (selectMode) {
            for (DraftBoxEntity item : selectedDrafts) {
                item.isSelect = 0;
            }
            bottomBar.setVisibility(View.GONE);
            selectedDrafts.clear();
            selectMode = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * After confirmation the selected rows leave draftList. The adapter is given the same list
     * again only to trigger a redraw. The selection is copied before exitSelectMode clears it, and
     * the copy goes to the background delete.
     */
    public void deleteSelected() {
        DialogHelper.showTipsDialog(activity,
                activity.getString(R.string.sure_delete),
                activity.getString(R.string.sure_delete_file),
                false, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        for (DraftBoxEntity item : selectedDrafts) {
                            draftList.remove(item);
                        }
                        adapter.setDrafts(draftList);
                        List<DraftBoxEntity> list = new ArrayList<>();
                        list.addAll(selectedDrafts);
                        updateDraftList(list);
                        // MainActivity2's static firstRun and selectedPath are reset on every bulk
                        // delete.
                        MainActivity2.firstRun = true;
                        MainActivity2.selectedPath = "";
                        exitSelectMode();
                    }
                });
    }

}
