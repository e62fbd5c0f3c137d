/*
 * Shows the user's output videos as a list and lets the user select several and delete them; the
 * list is loaded lazily, once the view exists and the page is visible. loadItems scans the output
 * folder, and optionally a second draft folder, into allItems. It sorts them newest first, may
 * insert one ad placeholder and binds MyStudioAdapter; once per process it also starts a
 * background thread that deletes unplayable files. A long-press enters edit mode, taps toggle
 * selection, and the bottom bar's buttons delete or cancel. messageHandler applies rename and
 * delete messages to the shown list, and each such file change resets MainActivity2.firstRun and
 * selectedPath.
 */
package com.midadex.videoslide.fragment;

import app.main.MainActivity2;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.MyStudioAdapter;
import com.midadex.videoslide.ads.FaceBookNativeAdForMyVideoList;
import com.midadex.videoslide.ads.PingStartNativeAdForMyDraftList;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.loader.ClipLoadTask;
import com.midadex.videoslide.tool.DropdownListener;
import com.midadex.videoslide.tool.DropdownMenu;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.bitmap.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;

public class ExportFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private FrameLayout titleBar;
    private RelativeLayout bottomBar;
    private ListView exportListView;
    MyStudioAdapter exportAdapter;
    private DropdownMenu dropdownMenu;
    private TextView titleText;
    private TextView infoText;
    private Button backButton;
    String[] tabTitles;
    private Handler uiHandler;
    private ImageView shaderView = null;

    /**
     * visibleToUser and viewCreated must both be true before loadItems does any work. itemsLoaded
     * records that a load has happened, so becoming visible again does not rescan; onAttach clears
     * it.
     */
    private boolean visibleToUser;
    private boolean itemsLoaded;
    private boolean viewCreated;

    private Button deleteButton;
    private AppCompatButton cancelButton;

    /**
     * Holds scanned video entries (adType "0") plus, per load, at most one ad placeholder (adType
     * "1") whose map has no path, name or lastmodified keys; ListView positions index straight
     * into this list.
     */
    private List<HashMap<String, String>> allItems = new ArrayList<HashMap<String, String>>();

    /**
     * Holds the same map objects as allItems, so flipping an entry's isSelect flag shows through
     * both lists.
     */
    private List<HashMap<String, String>> selectedItems = new ArrayList<HashMap<String, String>>();

    private List<HashMap<String, String>> draftItems = new ArrayList<HashMap<String, String>>();

    private List<HashMap<String, String>> exportedItems = new ArrayList<HashMap<String, String>>();

    private HashMap<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();

    /**
     * Static, so the invalid-file cleanup thread is started once per process, not once per
     * fragment instance or per load.
     */
    private static boolean filterScheduled;

    private Handler messageHandler = null;

    /**
     * Separates the first onResume, which follows view creation, from later returns to the page;
     * only the later ones refresh ads.
     */
    private boolean firstResume = true;

    /**
     * True while multi-select is active; a long-press sets it and only exitEditMode clears it.
     */
    public boolean editMode = false;

    /**
     * Position of the row that was long-pressed to enter edit mode, or -1 once the tap that
     * follows on that row has been absorbed.
     */
    private int selectedIndex;

    /**
     * Passed to startActivityForResult by launchActivity and matched in onActivityResult; it stays
     * -1 unless a caller sets it.
     */
    public int requestCode = -1;

    /**
     * Keeps the host activity for later use and clears itemsLoaded, so a re-attached fragment
     * reloads its list.
     */
    public void onAttach(Activity activity) {
        this.activity = activity;
        this.itemsLoaded = false;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks both ad helpers to treat the next ad as a first showing; onResume clears this on
        // later resumes.
        FaceBookNativeAdForMyVideoList.getInstace().setFirstShowAd(true);
        PingStartNativeAdForMyDraftList.getInstace().setFirstShowAd(true);
        View view = inflater.inflate(R.layout.export_activity, container, false);

        uiHandler = new Handler();

        // Applies changes sent from elsewhere to the list that matches the current title: what 1
        // renames, what 2 removes and what 0 only logs. An index past the end of the list is
        // ignored.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                List<HashMap<String, String>> data;

                // The list is picked by comparing the title text with tabTitles, so it follows the
                // dropdown selection; a title that matches neither entry falls through to
                // draftItems.
                if (titleText.getText().toString().equals(tabTitles[0])) {
                    data = allItems;
                } else if (titleText.getText().toString().equals(tabTitles[1])) {
                    data = exportedItems;
                } else {
                    data = draftItems;
                }

                switch (message.what) {
                    case 0: {
                        if (data.size() > 0) {
                            LogUtil.log("UNIPLAYER", "receive update listview msg");
                        }
                    }

                    break;
                    case 1: {
                        //change item name msg
                        HashMap<String, String> item = (HashMap<String, String>) message.obj;
                        int index = Integer.parseInt(item.get("index"));
                        if (index <= data.size() - 1) {
                            HashMap<String, String> targetItem = data.get(index);
                            targetItem.put("name", item.get("name"));
                            targetItem.put("path", item.get("path"));
                            LogUtil.log("dev", "path=" + item.get("path"));

                            // A ClipLoadTask is built for the renamed file and MainActivity2's
                            // firstRun and selectedPath are reset, the same steps that follow a
                            // removal below.
                            ClipLoadTask clipLoadTask = new ClipLoadTask(activity, new File(item.get("path")));

                            MainActivity2.firstRun = true;
                            MainActivity2.selectedPath = "";
                        }
                        break;
                    }
                    case 2: {
                        //delete msg
                        int index = (Integer) message.obj;
                        if (index <= data.size() - 1) {
                            String path = data.get(index).get("path");

                            data.remove(index);
                            ClipLoadTask clipLoadTask = new ClipLoadTask(activity, new File(path));
                            MainActivity2.firstRun = true;
                            MainActivity2.selectedPath = "";

                            //display message when no items

                            if (allItems.size() == 0) {
                                infoText.setVisibility(View.VISIBLE);
                                infoText.setText(getResources().getString(R.string.outputpath_info1));

                            } else {
                                infoText.setVisibility(View.GONE);
                            }

                            if (data.size() == 0) {
                                infoText.setVisibility(View.VISIBLE);

                                if (titleText.getText().toString().equals(tabTitles[0])) {
                                    infoText.setText(getResources().getString(R.string.outputpath_info1));
                                } else if (titleText.getText().toString().equals(tabTitles[1])) {
                                    infoText.setText(getResources().getString(R.string.outputpath_info2));
                                } else {
                                    infoText.setText(getResources().getString(R.string.outputpath_info3));
                                }
                            } else {
                                infoText.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                    default: {


                        break;
                    }
                }

            }
        };

        // initViews must run before loadItems, which uses the list view and info text that it
        // looks up. viewCreated is set in between so that this call can load if the page is
        // already visible.
        initViews(view);
        viewCreated = true;
        loadItems();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            visibleToUser = true;
            if (!itemsLoaded && getActivity() != null) {
                if (activity == null) {
                    if (getActivity() == null) {
                        return;
                    } else {
                        activity = getActivity();
                    }
                }
                loadItems();
            }
        } else {
            visibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(activity);
        // The first resume is skipped. On later ones, both ad helpers stop treating ads as first
        // showings, and if the native-ad helper has material and a next ad ready, the list is
        // redrawn.
        if (!firstResume) {
            FaceBookNativeAdForMyVideoList.getInstace().setFirstShowAd(false);
            PingStartNativeAdForMyDraftList.getInstace().setFirstShowAd(false);
            if (FaceBookNativeAdForMyVideoList.getInstace().material != null && FaceBookNativeAdForMyVideoList.getInstace().getNextNativeAd() != null) {
                if (exportAdapter != null) {
                    exportAdapter.notifyDataSetChanged();
                }
            } else if (PingStartNativeAdForMyDraftList.getInstace().getNextNativeAd() != null && false) {
                exportAdapter.notifyDataSetChanged();
            }
        }
        firstResume = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(activity);
    }

    public void initViews(View view) {
        backButton = (Button) view.findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        titleText = (TextView) view.findViewById(R.id.tx_export_title);
        titleBar = (FrameLayout) view.findViewById(R.id.fm_export_title);
        // Tapping the title bar opens or closes the tab dropdown.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropdownMenu.isShowing()) {
                    dropdownMenu.dismiss();
                } else {
                    dropdownMenu.show(v);
                }
            }
        });

        infoText = (TextView) view.findViewById(R.id.tx_export_info);
        tabTitles = this.activity.getResources().getStringArray(R.array.output_menu_message);

        // The menu array is cut to its first and third entries, so tabTitles has two items and
        // dropdown positions 0 and 1 map to them; the handler's title comparisons use this trimmed
        // array.
        tabTitles = new String[]{tabTitles[0], tabTitles[2]};

        dropdownMenu = new DropdownMenu(this.activity);
        dropdownMenu.setItems(tabTitles);
        // A shade view is shown while the dropdown is open and hidden when it closes; shaderView
        // is looked up below, before any showing can happen.
        dropdownMenu.setDropdownListener(new DropdownListener() {
            @Override
            public void onDismiss() {
                shaderView.setVisibility(View.GONE);
            }

            @Override
            public void onShow() {
                shaderView.setVisibility(View.VISIBLE);
            }
        });
        dropdownMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int pos, long arg3) {
                // Picking a tab changes only the title and the empty-list message; the adapter
                // keeps showing allItems.
                titleText.setText(tabTitles[pos]);
                switch (pos) {
                    case 0:
                        if (allItems.size() == 0) {
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText(getResources().getString(R.string.outputpath_info1));
                        } else {
                            infoText.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        if (exportedItems.size() == 0) {
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText(getResources().getString(R.string.outputpath_info3));

                        } else {
                            infoText.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (draftItems.size() == 0) {
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText(getResources().getString(R.string.outputpath_info2));
                        } else {
                            infoText.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                dropdownMenu.dismiss();
            }
        });
        shaderView = (ImageView) view.findViewById(R.id.iv_shader);
        exportListView = (ListView) view.findViewById(R.id.export_listview);
        bottomBar = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        deleteButton = (Button) view.findViewById(R.id.btn_delete);
        cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        exportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View selectView, int position, long id) {
                // Taps matter only in edit mode. Positions index allItems directly, so they
                // include an ad placeholder row if one was inserted.
                if (editMode) {
                    // The tap on the row that was long-pressed to start edit mode is absorbed once
                    // by resetting selectedIndex, so that row stays selected. Any other tap
                    // toggles the row's isSelect flag, its highlight and its membership in
                    // selectedItems.
                    if (selectedIndex != position) {
                        if ("1".equals(allItems.get(position).get("isSelect"))) {
                            selectView.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                            allItems.get(position).put("isSelect", "0");
                            selectedItems.remove(allItems.get(position));
                        } else {
                            selectView.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);

                            allItems.get(position).put("isSelect", "1");
                            selectedItems.add(allItems.get(position));
                        }

                        // Delete is enabled only while something is selected; for example,
                        // deselecting the last of two picked rows disables it.
                        if (selectedItems.size() > 0) {
                            deleteButton.setEnabled(true);
                        } else {
                            deleteButton.setEnabled(false);
                        }
                    } else {
                        selectedIndex = -1;
                    }
                }
            }
        });

        exportListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Outside edit mode, a long-press vibrates for 50 ms, switches the adapter to
                // selectable mode, shows the bottom bar and selects the pressed row; inside edit
                // mode it only refreshes the delete button.
                if (!editMode) {
                    //vibrate on long click
                    Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
                    vib.vibrate(50);

                    editMode = true;
                    exportAdapter.setSelectable(editMode);

                    bottomBar.setVisibility(View.VISIBLE);
                    selectedIndex = position;

                    view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                    allItems.get(position).put("isSelect", "1");
                    selectedItems.add(allItems.get(position));
                    exportAdapter.notifyDataSetChanged();
                }
                if (selectedItems.size() > 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds allItems from disk and rebinds the list. It does nothing until the view exists, the
     * page is visible and an activity is attached, and it sets itemsLoaded only when all three
     * hold.
     */
    public void loadItems() {

        if (viewCreated && visibleToUser) {
            if (getActivity() != null) {
                itemsLoaded = true;
            } else {
                return;
            }
        } else {
            return;
        }

        String path = StoragePaths.getOutputPath(1);
        File folder = new File(path);

        // allItems is cleared and refilled in place rather than replaced, so the list object
        // handed to the adapter when it is created is the one refilled on later loads.
        allItems.clear();
        scanVideos(allItems, folder);

        // When draft paths are enabled, the second output folder is scanned only if it exists and
        // differs from the first, so no folder is listed twice; otherwise that folder is created.
        // Any exception here is swallowed, leaving the primary entries in place.
        if (VideoEditorApplication.draftPathEnabled) {
            try {
                String draftPath = StoragePaths.getOutputPath(2);
                if (FileUtil.exists(draftPath) && !path.equals(draftPath)) {
                    List<HashMap<String, String>> draftVideoList = new ArrayList<HashMap<String, String>>();

                    scanVideos(draftVideoList, new File(draftPath));
                    if (draftVideoList != null && draftVideoList.size() > 0) {
                        allItems.addAll(draftVideoList);
                    }
                } else {
                    FileUtil.createDir(draftPath);
                }
            } catch (Exception e) {
            }
        }

        // Sorting has to happen before the ad placeholder is inserted, because the comparator
        // parses lastmodified and the placeholder map has none.
        ModifiedTimeComparator itemComparator = new ModifiedTimeComparator();

        Collections.sort(allItems, itemComparator);


        // With a native ad ready, one placeholder goes at a random position from 1 to min(size,
        // 4), never above the newest video. With 2 videos it lands at 1 or 2, with 10 at 1 to 4;
        // each bound stays within size, so add does not go out of range.
        if (FaceBookNativeAdForMyVideoList.getInstace().material != null && FaceBookNativeAdForMyVideoList.getInstace().getNextNativeAd() != null) {
            if (allItems.size() >= 1) {
                int posad;
                if (allItems.size() <= 3) {
                    posad = (int) (Math.random() * allItems.size()) + 1;
                } else {
                    posad = (int) (Math.random() * 4) + 1;
                }
                HashMap<String, String> adItem = new HashMap<String, String>();
                adItem.put("adType", "1");
                allItems.add(posad, adItem);
            }
        } else {
            PingStartNativeAdForMyDraftList.getInstace();
            if (false) {
                int posad = (int) (Math.random() * 3) + 1;
                if (allItems.size() >= 1) {
                    if (allItems.size() <= 3) {
                        posad = (int) (Math.random() * allItems.size()) + 1;
                    } else {
                        posad = (int) (Math.random() * 4) + 1;
                    }
                    HashMap<String, String> adItem = new HashMap<String, String>();
                    adItem.put("adType", "2");
                    allItems.add(posad, adItem);
                }

            }
        }


        // The adapter is created only on the first load; later loads reuse it and setAdapter binds
        // it again.
        if (exportAdapter == null) {
            exportAdapter = new MyStudioAdapter(getActivity(), allItems, this, MyStudioAdapter.DisplayMode.Normal, editMode);
        }
        exportListView.setAdapter(exportAdapter);

        //display message when no items
        if (allItems.size() == 0) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(getResources().getString(R.string.outputpath_info1));
        } else {
            infoText.setVisibility(View.GONE);
        }

        //remove invalid video files in the background, once per process
        if (!filterScheduled) {
            filterScheduled = true;
            // The thread works on a copy, so the UI thread can change allItems meanwhile without
            // disturbing the thread's iteration.
            final List<HashMap<String, String>> snapshot = new ArrayList<HashMap<String, String>>(allItems);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (VideoEditorApplication.shouldCheckVideos()) {
                            boolean delete = false;
                            final List<HashMap<String, String>> removed = new ArrayList<HashMap<String, String>>();

                            List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
                            for (HashMap<String, String> item : snapshot) {
                                // Only scanned videos (adType "0") are checked, and only while
                                // fewer than 20 entries have been kept. An invalid video has its
                                // file deleted and is collected for removal; once 20 entries are
                                // kept, later ones pass through unchecked.
                                if (items.size() < 20 && item.get("adType") != null && item.get("adType").equals("0") && !DeviceUtil.isVideoValid(item.get("path"))) {
                                    FileUtil.deleteFile(item.get("path"));
                                    removed.add(item);
                                    if (!delete) {
                                        delete = true;
                                    }
                                } else {
                                    items.add(item);
                                }
                            }

                            if (delete) {
                                // The deleted entries are removed from allItems only when a file
                                // was deleted. The update is posted so it runs on the UI
                                // thread.
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            allItems.removeAll(removed);
                                            if (exportAdapter != null) {
                                                exportAdapter.setItems(allItems);
                                            }
                                        }
                                    });
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Collects supported, non-empty video files under file into list, walking subfolders. The work
     * happens inside the FileFilter. A name containing a dot is treated as a file and added if its
     * extension is a supported video format and its length is non-zero. A name without a dot is
     * recursed into if it is a directory. So a folder whose name has a dot is not descended into,
     * and a file without an extension is never listed.
     */
    private void scanVideos(final List<HashMap<String, String>> list, File file) {
        FileFilter videoFilter = new FileFilter() {
            public boolean accept(File file) {
                String fileName = file.getName();
                if (fileName.indexOf('.') != -1) {
                    if (SystemUtility.isSupVideoFormat(FileUtils.getFileExtension(fileName))) {
                        if (file.length() != 0) {
                            String path = file.getAbsolutePath();
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("icon", path);
                            map.put("name", file.getName());
                            map.put("path", path);
                            map.put("size", formatFileSize(file.length()));
                            // lastmodified is stored as the decimal string of the millisecond time
                            // so that ModifiedTimeComparator can parse it back.
                            map.put("lastmodified", String.valueOf(file.lastModified()));
                            map.put("isSelect", "0");
                            map.put("adType", "0");
                            list.add(map);
                        }
                        return true;
                    }
                } else {
                    if (file.isDirectory()) {
                        scanVideos(list, file);
                    }
                }
                return false;
            }
        };

        File[] videoFiles = file.listFiles(videoFilter);
    }

    /**
     * Divides by powers of 1024 and prints two decimals plus a unit letter: 1536 gives 1536/1024 =
     * 1.5, shown as "1.50K", 3145728 gives "3.00M", and 512 gives "512.00B".
     */
    public String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                deleteSelected();
                break;
            case R.id.btn_cancel: {
                exitEditMode();
            }
            break;
            default:
                break;
        }
    }

    public void launchActivity(Intent intent) {
        // The request goes through the host activity and uses requestCode as set on this fragment.
        activity.startActivityForResult(intent, this.requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's resources are released together with the fragment.
        if (this.exportAdapter != null) {
            this.exportAdapter.release();
        }
    }

    /**
     * Clears each selected entry's flag and the selected list, hides the bottom bar and returns
     * the adapter to normal mode; does nothing outside edit mode.
     */
    public void exitEditMode() {
        if (editMode) {
            for (HashMap<String, String> item : selectedItems) {
                item.put("isSelect", "0");
            }
            bottomBar.setVisibility(View.GONE);
            selectedItems.clear();
            editMode = false;

            exportAdapter.setSelectable(editMode);
            exportAdapter.notifyDataSetChanged();

        }
    }

    public void deleteSelected() {
        // Asks for confirmation first. On confirm, each selected entry with a path has its file
        // deleted and its map removed from allItems, while entries without a path, such as an ad
        // placeholder, are skipped. The adapter then gets the updated list, and exitEditMode
        // clears the selection; it must come after the loop because it empties selectedItems.
        DialogHelper.showTipsDialog(activity, activity.getString(R.string.sure_delete),
                activity.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (HashMap<String, String> item : selectedItems) {
                            String path = item.get("path");
                            if (path == null) {
                                continue;
                            }
                            FileUtil.deleteFile(path);
                            allItems.remove(item);
                            ClipLoadTask clipLoadTask = new ClipLoadTask(activity, new File(path));
                        }
                        exportAdapter.setItems(allItems);
                        MainActivity2.firstRun = true;
                        MainActivity2.selectedPath = "";

                        exitEditMode();

                    }
                });
    }


    /**
     * Orders maps by lastmodified, newest first: for times 2000 and 1000, comparing 1000 with 2000
     * gives a negative result, so the 2000 entry sorts first. Equal times fall back to comparing
     * the strings. Every map compared must carry a numeric lastmodified, or Long.valueOf throws.
     */
    public class ModifiedTimeComparator implements Comparator {

        public int compare(Object object1, Object object2) {
            HashMap<String, String> p1 = (HashMap<String, String>) object1;
            HashMap<String, String> p2 = (HashMap<String, String>) object2;
            String modifiedTime1 = p1.get("lastmodified");
            String modifiedTime2 = p2.get("lastmodified");

            Long modifiedTime1L = Long.valueOf(modifiedTime1);
            Long modifiedTime2L = Long.valueOf(modifiedTime2);
            int ret = modifiedTime2L.compareTo(modifiedTime1L);
            return ret == 0 ? p1.get("lastmodified").compareTo(p2.get("lastmodified")) : ret;
        }
    }


}
