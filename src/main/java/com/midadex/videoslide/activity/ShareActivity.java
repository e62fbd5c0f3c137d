package com.midadex.videoslide.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.TestClass;
import com.midadex.videoslide.VideoCreator;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.ContestDialogSelectAdapter;
import com.midadex.videoslide.effect.MediaDatabase2;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.obsavel.VsCommunity.entity.HotVideoDataparam;

import hl.productor.render.RenderView;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The export-and-share screen. It runs the export it is handed (trim_bundle, see ShareExportTask;
 * a project without its file, rendered as in the editor) or takes the exported file (path), then offers the targets: the gallery and other apps
 * (ShareBackgroundActivity), the result page (ShareResultActivity) and joining a contest: an export
 * made for one is entered in it, after any other the running contests are offered. It also holds
 * the ad channels the app supports per placement: AdTrafficControl sends them to the ad server, and
 * UserPrefs and MainActivity2 fall back to them before the server has answered.
 */
public class ShareActivity extends BaseActivity {
	/** Shuffle icon, and the sources of the settings' channel test. */
	public static String[] adNetworksMain = { "GLISPANEWAPI", "MOBVISTA", "MOBILECORE", "PINGSTART", "FACEBOOK" };
	/** App banner. */
	public static String[] adNetworksMobileCore = { "MOBILECORE", "GLISPANEWAPI", "PINGSTART" };
	/** Sticker select. */
	public static String[] adNetworksPingFb = { "PINGSTART", "FACEBOOK" };
	/** Exit home. */
	public static String[] adNetworksFbPingMobC = { "FACEBOOK", "PINGSTART", "MOBVISTA" };
	/** Editor choose. */
	public static String[] adNetworksAdmobFb = { "ADMOB", "FACEBOOK" };
	/** Share. */
	public static String[] adNetworksFbPingMobA = { "FACEBOOK", "PINGSTART", "MOBVISTA" };
	/** Material store. */
	public static String[] adNetworksFbPingMobB = { "FACEBOOK", "PINGSTART", "MOBVISTA" };
	/** Incentive offers. */
	public static String[] adNetworksBaiduIron = { "BAIDU", "IRONSOURCE" };
	/** App wall. */
	public static String[] adNetworksGlispa = { "GLISPANEWAPI" };
	/** Editor-choose ad network (MainActivity2.shareTarget) and exit ad network (MainActivity2.adNetwork). */
	public static String[] shareTargets = adNetworksAdmobFb;
	public static String[] adChannels = adNetworksFbPingMobC;

	/** Share channels of ShareBackgroundActivity: gallery and any app that takes a video. */
	static final int CHANNEL_GALLERY = 14, CHANNEL_SEND = 13;

	Context appContext;
	int contestId;
	String youtubeUrl = "market://details?id=com.google.android.youtube";
	private String videoPath;
	private int exportDuration;
	private String editorType;
	private TextView pathText;
	private RenderView renderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		appContext = this;
		Intent intent = getIntent();
		contestId = intent.getIntExtra("contest_id", 0);
		editorType = intent.getStringExtra("editorType");
		exportDuration = intent.getIntExtra("exportduration", 0);
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText(R.string.share_title);
		pathText = (TextView) findViewById(R.id.tv_share_path);
		findViewById(R.id.btn_share_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareTo(CHANNEL_GALLERY);
			}
		});
		findViewById(R.id.btn_share_apps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareTo(CHANNEL_SEND);
			}
		});
		findViewById(R.id.btn_share_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResult();
			}
		});
		findViewById(R.id.btn_share_contest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContestDialog();
			}
		});
		Bundle trimBundle = intent.getBundleExtra("trim_bundle");
		MediaDatabase project = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
		String path = intent.getStringExtra("path");
		MediaDatabase compress = trimBundle != null ? ShareExportTask.compressProject(trimBundle) : null;
		if (compress != null) {
			exportProject(compress, trimBundle.getInt("compressWidth"), trimBundle.getInt("compressHeight"), trimBundle.getString("outputPath"));
		} else if (trimBundle != null) {
			setTargetsEnabled(false);
			new ShareExportTask(this, trimBundle).start();
		} else if ((path == null || path.length() == 0) && project != null) {
			exportProject(project, 0, 0, null);
		} else if (project != null) {
			// the editor's export, handed with its project
			exported(path);
		} else {
			onExported(path);
		}
	}

	/**
	 * A project handed without its file (a draft, or the part of a video to compress) is rendered
	 * here as the editor does, at width x height (0: the view's size), and moved to outputPath if given.
	 */
	private void exportProject(MediaDatabase project, int width, int height, final String outputPath) {
		setTargetsEnabled(false);
		final Dialog dialog = LoadingDialog.create(this);
		dialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 23 || msg.what == 24) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					renderView.resetPlayState();
					if (msg.what == 23) {
						ToastUtil.show(R.string.export_failed);
					} else if (outputPath != null && new File(VideoCreator.lastOutputPath).renameTo(new File(outputPath))) {
						exported(outputPath);
					} else {
						exported(VideoCreator.lastOutputPath);
					}
				}
			}
		};
		MediaDatabase2 database = EditorActivity.toRenderDatabase(project);
		renderView = new RenderView(this, handler);
		((FrameLayout) findViewById(R.id.fl_share_render)).addView(renderView.getView(),
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		renderView.setTestClass(new TestClass(database));
		RenderView.totalTime = 0f;
		renderView.resetMediaList(database, true, 0, false);
		EditorActivity.export(renderView, database, handler, width, height);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (renderView != null) {
			renderView.stopRender();
			renderView.releaseBackgroundView();
		}
	}

	/** The exported file is there (returns whether it is); its targets can be used. */
	boolean onExported(String path) {
		videoPath = path;
		boolean ready = path != null && new File(path).isFile();
		pathText.setText(ready ? getString(R.string.file_path) + path : "");
		setTargetsEnabled(ready);
		return ready;
	}

	/**
	 * The file that the screen was handed or rendered itself is there: as after a tool's export,
	 * ShareExportSuccessRunnable uploads it to the contest it was made for, else offers the contests
	 * (a task with no export of its own, so no dialog to close).
	 */
	private void exported(String path) {
		if (onExported(path)) {
			new ShareExportSuccessRunnable(new ShareExportTask(this, null)).run();
		}
	}

	String getVideoPath() {
		return videoPath;
	}

	private void setTargetsEnabled(boolean enabled) {
		findViewById(R.id.btn_share_gallery).setEnabled(enabled);
		findViewById(R.id.btn_share_apps).setEnabled(enabled);
		findViewById(R.id.btn_share_done).setEnabled(enabled);
	}

	private void shareTo(int channel) {
		Intent intent = new Intent(this, ShareBackgroundActivity.class);
		intent.putExtra("shareChannel", channel);
		intent.putExtra("path", videoPath);
		intent.putExtra("exporttype", getIntent().getStringExtra("exporttype"));
		intent.putExtra("editorType", editorType);
		startActivity(intent);
	}

	private void showResult() {
		Intent intent = new Intent(this, ShareResultActivity.class);
		intent.putExtra("shareChannel", 1);
		intent.putExtra("path", videoPath);
		intent.putExtra("exportduration", exportDuration);
		intent.putExtra("editorType", editorType);
		startActivity(intent);
		finish();
	}

	/**
	 * After an export outside a contest, and on the join button: while contests run, the first one,
	 * which the adapter shows checked, is selected; the user may pick another (the adapter selects
	 * it) and OK runs the join checks, which upload to it.
	 */
	void showContestDialog() {
		List<HotVideoDataparam.ContestItem> running = new ArrayList<HotVideoDataparam.ContestItem>();
		for (HotVideoDataparam.ContestItem contest : VideoEditorApplication.getInstance().getContestList()) {
			if (contest.getIs_end() == 0) {
				running.add(contest);
			}
		}
		findViewById(R.id.btn_share_contest).setVisibility(running.isEmpty() ? View.GONE : View.VISIBLE);
		if (!running.isEmpty()) {
			ContestDialogSelectAdapter adapter = new ContestDialogSelectAdapter(this);
			adapter.setItems(running);
			VideoEditorApplication.selectedContestId = running.get(0).getId();
			VideoEditorApplication.selectedContestName = running.get(0).getCategory_name();
			DialogHelper.showContestListDialog(this, getString(R.string.vsc_join_contest), adapter, null,
					new ShareJoinContestClickListener(this));
		}
	}

	/** Sends the exported video to the contest it was made for. */
	void uploadExportedVideo() {
		if (videoPath != null) {
			VSCommunityUtils.upLoadVideoAndStartYoutubeService(this, videoPath, new File(videoPath), 0);
		}
	}

	/** Offers to open url, the YouTube app's store page. */
	void showUrlDialog(final String url) {
		DialogHelper.showTipsDialog(this, getString(R.string.share_contest_open_link), url, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					ToastUtil.show(R.string.share_info_error);
				}
			}
		});
	}

	/** The community account has no Google (YouTube) account yet: sign in again. */
	void showGoogleLoginDialog() {
		Intent intent = new Intent(appContext, VsCommunityLoginActivity.class);
		intent.putExtra("from_type", 1);
		startActivityForResult(intent, 21);
	}

	/** Whether a community user is signed in. */
	boolean checkSignInResult() {
		return VscUserinfoSession.getUserID() > 0;
	}

	void uploadVideoToYoutube() {
		uploadExportedVideo();
	}

	void showYoutubeUploadPermission() {
		DialogHelper.showOkCancelDialog(this, getString(R.string.vsc_contest_video_uploading_tip), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadVideoToYoutube();
			}
		}, null);
	}
}
