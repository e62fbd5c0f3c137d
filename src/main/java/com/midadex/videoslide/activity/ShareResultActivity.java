/*
 * Shows the page shown after an export or share finishes. It displays a congratulation message,
 * the file path, duration and size, and a thumbnail, taking all of these from the launching
 * intent's extras. onCreate clears the global export flags, builds the views and then calls
 * readIntent. onNewIntent repeats the read and the tracking, so a reused instance shows the new
 * video. Back, from either the hardware key or the top bar, returns to a fresh MyStudioActivity.
 */
package com.midadex.videoslide.activity;

import app.main.MainActivity2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.ads.ShareAdsHelper;
import com.midadex.videoslide.event.Event;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.event.EventListener;
import com.midadex.videoslide.loader.ThumbnailLoader;
import com.midadex.videoslide.service.FxBgExportService;
import com.midadex.videoslide.loader.ClipLoadTask;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.FileUtil;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.FxEngine;
import hl.productor.fxlib.FxGlobals;

import java.io.File;
import java.text.SimpleDateFormat;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class ShareResultActivity extends BaseActivity {
	 /**
	  * onCreate sets this to 1 before initViews and readIntent. That value makes the extra share
	  * layout visible and takes the thumbnail from the video file itself.
	  */
	 int mode = 0;
	private Context context;
	private LayoutInflater inflater;
	private View rootView;
	private ThumbnailLoader imageLoader;
	private RelativeLayout backLayout;
	private RelativeLayout videoLayout;
	private ImageView videoFrame;
	private ImageView sharePreviewButton;
	private LinearLayout shareExLayout;
	private TextView titleText;
	private TextView videoTimeSize;
	private TextView congratulationText;
	private LinearLayout videoRootLayout;
	private String workPath;
	private int screenWidth;
	private int screenHeight;
	private String videoLength;
	private boolean trimOrCompress;
	 private String editorType = "";
	 private MediaDatabase mediaDatabase;
	 private MediaScannerConnection mediaScanner = null;
	 private File videoFile = null;
	 private int shareChannel = 0;
	private EventListener messageListener = new EventListener() {

		@Override
		public void onEvent(final Event event) {
			LogUtil.d("myIMsgListener", "ok");
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the global export flags so that code reading them sees export as no longer
		// running once this page exists.
		FxGlobals.exportActive = false;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.share_result_activity, null);
		setContentView(rootView);
		mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
				"serializableImgData");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		context = this;
		imageLoader = new ThumbnailLoader(context);
		FxBgExportService.isExporting = false;

		// With a nonzero exitFlag the page closes immediately, skipping view setup, event
		// registration and intent reading.
		if (VideoEditorApplication.exitFlag != 0) {
			finish();
		} else {
			workPath = DeviceUtil.getWorkPath(context);
			mode = 1;

			initViews();

			// Listens for event id 10; the listener only logs. onDestroy removes it again.
			EventBus.getInstance().register(10, messageListener);
			VideoEditorApplication.refreshState();

			readIntent();
			trackShareResult();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readIntent();
		trackShareResult();
	}
	
	private void trackShareResult() {
		// Analytics and the share ad run only when the language code is not "zh-CN". The channel
		// string comes from UserPrefs, not from the intent.
		if (!VideoEditorApplication.languageCode
				.equals("zh-CN")) {
			com.umeng.analytics.MobclickAgent.onEvent(context, "INTO_SHARE_RESULTPAGE");
			reportAdsShare(UserPrefs.getShareChannel(context));
		}
	}
	
	private void reportAdsShare(final String adsShareStr) {
			LogUtil.d("ADSShare", "enter share result");
			ShareAdsHelper.show(adsShareStr);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregister(10, messageListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// The flag is set and any existing MyStudioActivity is finished before a new one starts,
		// so only one instance remains. trimOrCompress is always passed as true here, whatever the
		// field holds.
		MyStudioActivity.returnFromShare = true;
		if (MyStudioActivity.instance != null) {
			MyStudioActivity.instance.finish();
		}
		Intent intent = new Intent();
		intent.setClass(context, MyStudioActivity.class);
		intent.putExtra("shareChannel", shareChannel);
		intent.putExtra("export2share", true);
		intent.putExtra("path", videoPath);
		intent.putExtra("trimOrCompress", true);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	public void initViews() {
		backLayout = (RelativeLayout) rootView.findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		rootView.findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.rl_next).setVisibility(View.GONE);
		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		titleText.setText(getResources().getText(R.string.share_result));
		videoTimeSize = (TextView) findViewById(R.id.tv_video_time_size);
		congratulationText = (TextView) rootView.findViewById(R.id.tv_congratulation);
		shareExLayout = (LinearLayout) findViewById(R.id.ln_share_ex);
		sharePreviewButton = (ImageView) findViewById(R.id.bt_share_pre);
		sharePreviewButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				String type = "video/*";
				if (Tools.getMediaType(videoPath) == 0) {
					type = "video/*";
				} else {
					type = "audio/*";
				}
				it.setDataAndType(Uri.parse("file://" + videoPath), type);
				context.startActivity(it);
			}
		});
	
		if (1 == mode || 4 == mode) {
			shareExLayout.setVisibility(View.VISIBLE);
		} else {
			shareExLayout.setVisibility(View.GONE);
		}

		videoRootLayout = (LinearLayout) findViewById(R.id.share_video_root_lay);
		videoLayout = (RelativeLayout) findViewById(R.id.share_video_lay);
		videoFrame = (ImageView) findViewById(R.id.share_video_frame);
		
		// Integer arithmetic: a first screen dimension of 1080 gives 1080 * 5 / 7 = 771 px.
		int ivSize = Tools.getScreenSize(this)[0] * 5 / 7;
		LinearLayout.LayoutParams videoLP = new LinearLayout.LayoutParams(ivSize,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		videoLP.gravity = Gravity.CENTER;
		videoLP.topMargin = getResources().getDimensionPixelSize(
				R.dimen.share_act_margintop);
		LinearLayout.LayoutParams ivLP = new LinearLayout.LayoutParams(
				ivSize, ivSize);
		ivLP.gravity = Gravity.CENTER;
	
	}

	String videoPath;

	/**
	 * Re-reads every extra each time, so it must run again after setIntent in onNewIntent.
	 * showExportInfo depends on shareChannel and videoPath being set first.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		videoLength = intent.getStringExtra("videoLength");
		shareChannel = intent.getIntExtra("shareChannel", 0);
		editorType = intent.getStringExtra("editorType");
		if(editorType == null)
		{
			editorType = "";
		}
		
		trimOrCompress = intent.getBooleanExtra("trimOrCompress", false);
		isExportToShare = intent.getBooleanExtra("export2share", false);
		videoPath = intent.getStringExtra("path");
		LogUtil.print(null,"视频路径--->"+videoPath);
		Boolean isTrimImage = intent.getBooleanExtra("trimOnlyAudio", false);
		boolean first = intent.getBooleanExtra("export2share", false);
		
			showExportInfo();
			// Engine cleanup runs on a new thread so that it does not block the UI thread during
			// page setup.
			if (first) {
				try {
					new Thread(new Runnable() {

						@Override
						public void run() {
							FxEngine.cleanUp();
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The thumbnail comes from a MINI_KIND frame of the video. A null bitmap, for example
			// from an audio file, leaves the frame image unchanged.
			if (1 == mode || 4 == mode) {
				if (null != videoPath) {
					String firstPath = videoPath;
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
							firstPath, MediaStore.Video.Thumbnails.MINI_KIND);
					if (null != bitmap) {
						videoFrame.setImageBitmap(bitmap);
					}
				}
			} else {
				if (null != mediaDatabase) {
					imageLoader.displayImage(mediaDatabase.getClipArray().get(0).path,
							videoFrame, 
							"hsview_big");
				}
		}
	}

	private void showExportInfo() {
		// Channel 1 means a plain export, which is also ShareBackgroundActivity's default; every
		// other channel shows the share success text.
		if (shareChannel == 1) {
			congratulationText.setText(getResources().getText(
					R.string.congratulation_export_success));
		} else {
			congratulationText.setText(getResources().getText(
					R.string.congratulation_share_success));
		}

		if (null != videoPath) {
			TextView videoPathTV = (TextView) findViewById(R.id.tv_video_path);
			videoPathTV.setText(getResources().getString(R.string.file_path)
					+ videoPath);
			videoTimeSize.setVisibility(View.VISIBLE);
			int exportduration = getIntent().getIntExtra("exportduration", 0);
			String temp = "";
			// An .mp3 file takes its duration from the "exportduration" extra (0 when missing).
			// Other files read it from index 3 of getVideoRealWidthHeight. Both then append the
			// formatted file size.
			if (videoPath.endsWith(".mp3")) {
				temp = SystemUtility.getTimeMinSecFormt(exportduration) + "("
						+ FileUtil.formatSize(FileUtil.getFileSize(videoPath), 1073741824L)
						+ " )";
			} else {
				temp = SystemUtility.getTimeMinSecFormt(Tools.getVideoRealWidthHeight(videoPath)[3])
						+ "("
						+ FileUtil.formatSize(FileUtil.getFileSize(videoPath), 1073741824L)
						+ " )";
			}
			videoTimeSize.setText(temp);
			
			// Also resets MainActivity2's static firstRun and selectedPath, but only when a path
			// was supplied.
			ClipLoadTask clipTask = new ClipLoadTask(context, new File(videoPath));
			MainActivity2.firstRun = true;
			MainActivity2.selectedPath = "";
		}
	}
	
	private boolean isExportToShare;

	 SimpleDateFormat timeFormat = new SimpleDateFormat(
             "HH:mm");
}
