/*
 * Lists exported videos from one or two output directories in a ListView, newest first, and shows
 * an empty-state layout when there are none. onCreate binds the views and then calls loadVideos.
 * loadVideos fills the shared videoList through the recursive scanDirectory, sorts it with
 * ModifiedTimeComparator and attaches the adapter. On the first load in a process, a background
 * thread deletes files that fail a validity check and hands the shortened list to the adapter on
 * the UI thread.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.VideoListAdapter;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.bitmap.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;

public class VSVideoSelectActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private RelativeLayout backLayout;
	private ListView listView;
	private LinearLayout emptyLayout;
	private VideoListAdapter adapter;

	// the background cleanup of invalid videos runs only once per process
	private static boolean scanStarted = false;

	/**
	 * Each entry maps "icon", "name", "path", "lastmodified" (milliseconds as a decimal string)
	 * and "adType" to strings. The background cleanup can replace this reference with a new list.
	 */
	private List<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vsvideo_select);
		context = this;
		initViews();
		loadVideos();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The report flag is cleared before the dialog starts, so the upload tip appears once per
		// report rather than on every resume.
		if(VideoEditorApplication.mPlatWxCode == 0 && VideoEditorApplication.contestIsWxReport)
		{
			VideoEditorApplication.contestIsWxReport = false;
			Intent it = new Intent();
			it.setClass(context, VSContestVideoUploadTipDialogActivity.class);
			it.putExtra("contestName", VideoEditorApplication.selectedContestName);
			startActivity(it);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	private void initViews() {
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.home_my_studio));
		backLayout = (RelativeLayout)findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_next).setVisibility(View.GONE);
		listView = (ListView)findViewById(R.id.export_listview);
		emptyLayout = (LinearLayout)findViewById(R.id.ll_no_video);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_back:
			VideoEditorApplication.finishActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Update the video list
	 **/
	public void loadVideos() {

		// Entries from the first output directory are added first. Entries from the second
		// directory are appended, and the sort below merges both into time order.
		String mainDir = StoragePaths.getOutputPath(1);
		File fileMainDir = new File(mainDir);

		scanDirectory(videoList, fileMainDir);

		if(VideoEditorApplication.draftPathEnabled)
		{
			// Any exception while handling the second directory is dropped, so the list then holds
			// only the first directory's entries.
			try{
				String s2 = StoragePaths.getOutputPath(2);
				// The second directory is scanned only when it exists and differs from the first,
				// so no file is listed twice. In every other case createDir is called on it.
				if(FileUtil.exists(s2) && !mainDir.equals(s2))
				{
					//开启扫描
					List<HashMap<String, String>> videoList2 = new ArrayList<HashMap<String, String>>();
					scanDirectory(videoList2, new File(s2));

					if(videoList2 != null && videoList2.size()>0)
					{
						videoList.addAll(videoList2);
					}
				}
				else
				{
					FileUtil.createDir(s2);
				}
			}
			catch (Exception ew)
			{

			}
		}


		// Newest first: a file modified at 2000 ms sorts before one modified at 1000 ms.
		ModifiedTimeComparator mtc = new ModifiedTimeComparator();
		Collections.sort(videoList,mtc);
		// The adapter is built once around videoList.
		if (adapter == null) {
			adapter = new VideoListAdapter((Activity) context, videoList);
		}
		listView.setAdapter(adapter);
		if (videoList.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}

		// delete invalid video files in the background and refresh the list
		if (!scanStarted) {
			// The flag is set before the thread starts, so a later loadVideos in the same process
			// launches no second cleanup.
			scanStarted = true;
			new Thread(new Runnable() {
				public void run() {
					try {
						if(videoList != null && VideoEditorApplication.shouldCheckVideos()){
							boolean deleteVideo = false;
							List<HashMap<String, String>> tempVideoList = new ArrayList<HashMap<String, String>>();
							for (HashMap<String, String> item : videoList) {
								// Only entries tagged adType "0" are checked, and only while fewer
								// than 20 entries have been kept. Once 20 entries are kept, every
								// later entry is kept unchecked. An invalid file is deleted from
								// disk and left out of the new list.
								if(tempVideoList.size() < 20 && item.get("adType") != null && item.get("adType").equals("0") && !DeviceUtil.isVideoValid(item.get("path"))){
									FileUtil.deleteFile(item.get("path"));
									if(!deleteVideo){
										deleteVideo = true;
									}
								}else{
									tempVideoList.add(item);
								}
							}
							if(deleteVideo){
								// The field is swapped only when something was deleted.
								// listView.post runs setList on the UI thread, where adapter
								// changes must happen.
								videoList = tempVideoList;
								if (listView != null && adapter != null) {
									listView.post(new Runnable() {
										@Override
										public void run() {	
											adapter.setList(videoList);
										}
									});
								}
							}
						}
					} catch (Exception localIOException) {
						localIOException.printStackTrace();
					}
				}
			}).start();

		}

	}

	private void scanDirectory(List<HashMap<String, String>> data, File mFile) {
		// The returned array is ignored. The filter does the work by adding one map per supported
		// video to data. Names without a dot are descended into when they are directories, so a
		// directory whose name has a dot is not searched.
		mFile.listFiles(new FileFilter() {

			public boolean accept(File file) {
				String tmp = file.getName();
				if (tmp.indexOf('.') != -1) {
					if (SystemUtility.isSupVideoFormat(FileUtils
							.getFileExtension(file.getName()))) {
						// Zero-length files get no entry, yet the filter still accepts them.
						if (file.length() != 0) {
							String path = file.getAbsolutePath();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("icon", path);
							map.put("name", file.getName());
							map.put("path", path);
							map.put("lastmodified",
									String.valueOf(file.lastModified()));
							map.put("adType", "0");
							data.add(map);
						}

						return true;
					}
				} else if (file.isDirectory())
					scanDirectory(data, file);
				return false;
			}

		});
	}
	
	

	/**
	 * Orders entry maps by "lastmodified", largest first, and falls back to string comparison when
	 * the times are equal. Every value must parse as a long, or Long.valueOf throws.
	 */
	public class ModifiedTimeComparator implements Comparator {

		@Override
		public int compare(Object hashMapObject1,Object hashMapObject2) {
			HashMap<String, String> hashMap1 = (HashMap<String, String>) hashMapObject1;
			HashMap<String, String> hashMap2 = (HashMap<String, String>) hashMapObject2;

			String t1 = hashMap1.get("lastmodified");
			String t2 = hashMap2.get("lastmodified");

			Long tInt1 = Long.valueOf(t1);

			int comparevalue= Long.valueOf(t2).compareTo(tInt1);
			if(comparevalue==0)
				comparevalue = hashMap1.get("lastmodified").compareTo(hashMap2.get("lastmodified"));
			return comparevalue;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the adapter free its resources when the screen is destroyed.
		if (adapter != null)
			adapter.release();
	}

}
