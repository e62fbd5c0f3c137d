/*
 * Previews a list of trimmed clips of one source video as a single joined timeline, then hands the
 * export off to ShareActivity. Each player callback is packed into a Message with a numeric code
 * and posted to a Handler, which tracks progress and seeks to the next clip's startTime once the
 * current clip's endTime is passed. Seek bar drags post message 5 with a joined-timeline position,
 * which the handler maps back to a clip index and an offset inside that clip. Two SurfaceViews
 * exist, one for the default player and one for the VLC players. updateSurfaceVisibility shows one
 * of them by file suffix, and that surface's creation builds the player. The player, clips,
 * currentClipIndex and clipOffset are shared by the handler, the surface callbacks and the
 * buttons, so onCreate must sum the clip durations and create the handler before the surfaces
 * exist.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.tool.mSeekbar;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.bitmap.FileUtils;
import com.midadex.videoslide.util.StringUtil;
import com.obsavel.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.xvideo.videoeditor.database.MediaClipTrim;

public class TrimMultiClipPreviewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
		AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener,
		AbsMediaPlayer.OnProgressUpdateListener, AbsMediaPlayer.OnVideoSizeChangedListener {

	private static String logTag = "TrimClipPreviewActivity";
	/**
	 * Intent extra key under which initViews reads the source video path.
	 */
	private static String pathExtraKey = "path";

	private Handler handler;

	private SurfaceView vlcSurfaceView;
	private SurfaceHolder vlcHolder;
	private SurfaceView defSurfaceView;
	private SurfaceHolder defHolder;

	private boolean sourceReady = false;

	private AbsMediaPlayer player = null;
	/**
	 * Paths handed in by the intent; only the entry at selectedIndex is ever played.
	 */
	private ArrayList<String> playlist = null;

	/**
	 * Stays -1 until initPlaylist sets it, so surfaces must not be created before that call.
	 */
	private int selectedIndex = -1;
	/**
	 * Set by the prepared message only when the sender is a known default or VLC player class;
	 * startPlaybackIfReady waits for it.
	 */
	private boolean readyToPlay = false;
	/**
	 * Cleared by preparePlayer and set by startPlaybackIfReady, so each new player is sought and
	 * started exactly once.
	 */
	private boolean startedPlayback = false;

	private int lastIndex = -1;
	private boolean hasDuration;

	// 视频时间长度
	private int videoDuration = -1;
	// 显示模式
	private int displayMode = 0;

	private RelativeLayout backLayout;
	private RelativeLayout exportLayout;
	private Button playButton;

	private TextView currentTimeText;
	private TextView totalTimeText;
	private mSeekbar seekBar;
	private RelativeLayout seekbarLayout;
	/**
	 * trim_end is filled with the source duration by the prepared or progress message while it is
	 * still 0; prepareExport uses trim_end - trim_start for its size estimate and, when
	 * trimDuration is 0, as the export length.
	 */
	private int trim_start;
	private int trim_end;
	private int start_offset;
	private int trimDuration;

	private String sourcePath;
	private String editorType;

	/**
	 * Holds only sourcePath, added in initViews; passed to ShareActivity as the export input list.
	 */
	private ArrayList<String> inputPaths = new ArrayList<String>();
	private String outputPath = null;
	private String fileName;

	File outputDir;
	File cacheDir;
	private Context mContext;
	/**
	 * Each clip gives startTime and endTime in source milliseconds plus its duration. The rule
	 * kept throughout is that clipOffset equals the sum of durations of the clips before
	 * currentClipIndex.
	 */
	private ArrayList<MediaClipTrim> clips = null; // 剪切片段列表
	private int totalDuration = 0;// 总的播放片段时间
	private int currentClipIndex = 0; // 当前播放片段
	private int clipOffset = 0; // 片段的偏移

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.init();
		setContentView(R.layout.trim_clip_preview_activity);

		mContext = this;

		// The list is shared with the application object, not copied. Summing the durations here,
		// for example 3000 + 5000 = 8000, must come before initSeekBar, which prints totalDuration
		// as the total time.
		clips = VideoEditorApplication.trimClipList;

		for (int i = 0; i < clips.size(); i++) {
			totalDuration = totalDuration + clips.get(i).duration;
		}

		initSeekBar();
		initViews();
		// The handler must exist before any player is built, since prepareAsync leads to
		// onPrepared, which posts to it.
		initHandler();
		initPlaylist();
		// initPlaylist only calls finish on an empty list and does not stop onCreate, so this
		// return keeps surfaces and players from being set up.
		if (null == playlist || playlist.size() == 0) {
			return;
		}
		initSurfaces();

		String uriStr = playlist.get(selectedIndex);
		LogUtil.debug("cxs", "uri=" + uriStr);
		// Making one surface visible is what triggers its surfaceCreated callback and so builds
		// the matching player.
		updateSurfaceVisibility(uriStr, false);
		PushAgent.getInstance(mContext).onAppStart();

	}

	private void prepareExport() {
		// 检查sdcard空间并给出提示
		long sourceSize = FileUtil.getFileSize(sourcePath);
		// Estimated output size is the source size times 1.1 times the fraction of the duration
		// kept. For example, 102400000 bytes with half the duration kept gives 56320000 bytes,
		// which is 55000 KB in space.
		long newSourceSize = (long) (sourceSize * 1.1 * ((trim_end - trim_start) * 1.0f / videoDuration));
		long space = newSourceSize / 1024;
		long devMemSize = 0; // 设备剩余内存大小
		// Storage type 2 means the second storage is selected and 1 the primary; getFreeSpaceKb
		// and the opposite-type lookup below use these codes.
		int deviceMemoryType = VideoEditorApplication.isSecondStorageSelected() ? 2 : 1;
		devMemSize = Tools.getFreeSpaceKb(deviceMemoryType);

		Tools.recordSpaceInfo(devMemSize, space, 0, 0, sourceSize / 1024);

		// When the estimate exceeds free space with two storages, the other storage is checked. If
		// it is also short, the shortfall is reported; otherwise the switch dialog is offered.
		// With one storage, the shortfall is reported right away. Each branch returns without
		// exporting.
		if (space > devMemSize) {
			if (VideoEditorApplication.hasExternalStorage()) {
				long devMemSize2 = 0; // 设备剩余内存大小
				int oppositeType = 0;
				int toastTextId = 0;
				int configType = 1;
				// Starting from type 1, the check moves to type 2 with configType 1; starting from
				// type 2, it moves to type 1 with configType 0. The tip text matches the direction
				// of the switch.
				if (deviceMemoryType == 1) {
					oppositeType = 2;
					toastTextId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
				} else {
					oppositeType = 1;
					toastTextId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					configType = 0;
				}
				devMemSize2 = Tools.getFreeSpaceKb(oppositeType);
				if (space >= devMemSize2) {
					String error_info = "Have two sd card~"
							+ getResources().getString(R.string.noenough_space_ex) + ","
							+ getResources().getString(R.string.noenough_space_ex_need) + " " + space + " KB, "
							+ getResources().getString(R.string.noenough_space_ex_cur) + " " + devMemSize2 + " KB ";
					MobclickAgent.onEvent(mContext, "NOT_ENOUGHSPACE_EX",
							"model:" + Build.MODEL + ":" + error_info);
					ToastUtil.show(error_info, -1, 6000);
					return;
				}
				EditorActivity.showStorageSwitchDialog(TrimMultiClipPreviewActivity.this, toastTextId, configType);
				return;

			} else {
				String error_info = "Only one sd card~"
						+ getResources().getString(R.string.noenough_space_ex) + ","
						+ getResources().getString(R.string.noenough_space_ex_need) + " " + space + " KB, "
						+ getResources().getString(R.string.noenough_space_ex_cur) + " " + devMemSize + " KB ";
				MobclickAgent.onEvent(mContext, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + error_info);
				ToastUtil.show(error_info, -1, 6000);
				return;
			}

		}

		// The output directory is checked again here so the path below always points into an
		// existing directory.
		outputDir = new File(StoragePaths.getOutputPath(3));// 输出路径,视频剪切
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		// A non-empty base name of fileName is used to build a named output file; otherwise a
		// generated name is used. Both keep fileName's extension.
		if (StringUtil.isNotEmpty(FileUtil.getBaseName(fileName))) {
			this.outputPath = this.outputDir + "/"
					+ StoragePaths.buildNamedOutputName(mContext, "." + FileUtils.getFileExtension(fileName), fileName, 0);
		} else {
			this.outputPath = this.outputDir + "/"
					+ StoragePaths.getOutputFileName(mContext, "." + FileUtils.getFileExtension(fileName));
		}
		LogUtil.debug("FileManager", "410outFilePath = " + outputPath);

		MobclickAgent.onEvent(mContext, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");

		LogUtil.debug("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trim_start + ",trim_end:" + trim_end);
		// A zero trimDuration falls back to trim_end - trim_start, and a negative start_offset is
		// clamped to 0, so the end time passed on is start_offset + trimDuration.
		if (trimDuration == 0) {
			trimDuration = trim_end - trim_start;
		}
		if (start_offset < 0) {
			start_offset = 0;
		}
		startShare(5, 0, 0, start_offset, start_offset + trimDuration);

	}

	/**
	 * Packs the export request into a "trim_bundle" extra for ShareActivity: edit type, the input
	 * path list, the output path, start and end times (totaltime is stored as endTime) and the
	 * compressed size. It then resets exportStatus to 0 and finishes both this activity and the
	 * clip-selection activity through its static instance, which must be set at this point.
	 */
	protected void startShare(int ori_type, int compressWidth, int compressHeight, int starttime, int totaltime) {
		Intent intent = new Intent();
		intent.setClass(mContext, ShareActivity.class);
		intent.putExtra("path", "");
		intent.putExtra("exporttype", "1");
		intent.putExtra("exportduration", 0);
		intent.putExtra("tag", 2);
		intent.putExtra("enableads", true);
		intent.putExtra("export2share", true);

		Bundle bundle = new Bundle();
		bundle.putInt("editType", ori_type);
		bundle.putStringArrayList("inputPathList", inputPaths);
		bundle.putString("outputPath", outputPath);
		bundle.putString("outputPath2", "");
		bundle.putInt("startTime", starttime);
		bundle.putInt("endTime", totaltime);
		// 表现尺寸(压缩后尺寸)
		bundle.putInt("compressWidth", compressWidth);
		bundle.putInt("compressHeight", compressHeight);
		intent.putExtra("trim_bundle", bundle);
		VideoEditorApplication.exportStatus = 0;
		mContext.startActivity(intent);
		finish();
		TrimMultiSelectClipActivity.instance.finish();
	}

	/**
	 * Reads the name, path and editor_type extras and makes sure the output and temp directories
	 * exist before wiring the back, export and play controls.
	 */
	public void initViews() {
		fileName = getIntent().getStringExtra("name");
		sourcePath = getIntent().getStringExtra(pathExtraKey);
		editorType = getIntent().getStringExtra("editor_type");
		inputPaths.add(sourcePath);
		SimpleDateFormat time = new SimpleDateFormat("MMddHHmm");
		String timeName = time.format(new Date());
		createProgressDialog(this, getString(R.string.editor_triming));

		outputDir = new File(StoragePaths.getOutputPath(3));// 输出路径,视频剪切
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}

		cacheDir = new File(StoragePaths.getTempDir());// 缓存路径,视频剪切
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back releases the player before finishing, so no player outlives the activity on
				// this path.
				stopAndRelease();
				setResult(RESULT_OK);
				finish();
			}
		});

		exportLayout = (RelativeLayout) findViewById(R.id.btn_video_export);
		exportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "Ultracut_preview_click_save");
				// Playback is paused before the space check, so it stays paused whether or not the
				// export goes ahead.
				if (player != null && player.isPlaying() == true) {
					player.pause();
				}
				prepareExport();
			}
		});
		playButton = (Button) findViewById(R.id.img_video);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 播放按钮播放
				if (player != null) {
					if (player.isPlaying() == true) {
						player.pause();
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
					} else {
						player.start();
						playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
					}
				}

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Builds a default player when def is true and a VLC player otherwise, registers this activity
	 * for every callback, then resets it, binds it to the surface and prepares it asynchronously.
	 * Readiness arrives later through onPrepared as message 16389.
	 */
	protected void preparePlayer(boolean def, String path, SurfaceHolder holder) {
		player = AbsMediaPlayer.getMediaPlayer(def);
		startedPlayback = false;
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnProgressUpdateListener(this);
		player.setOnVideoSizeChangedListener(this);

		player.reset();
		player.setDisplay(holder);
		player.setDataSource(path);
		player.prepareAsync();

		player.setFrameGrabMode(0);
	}

	/**
	 * Each surface's creation builds a player of its own kind on the selected path. A change
	 * rebinds the display. Destruction releases the player only if it is of the matching kind.
	 */
	protected void initSurfaces() {
		vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
		vlcHolder = vlcSurfaceView.getHolder();
		vlcHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		vlcHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				preparePlayer(false, playlist.get(selectedIndex), vlcHolder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
				}
				player.setDisplay(holder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				LogUtil.error("emmaplayer", "destroyMediaPlayer\n");
				// Passing false means only a VLC player is released when the VLC surface goes
				// away.
				stopPlayerIfMatch(false);
			}

		});
		vlcSurfaceView.setOnTouchListener(this);

		defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
		defSurfaceView.setOnTouchListener(this);
		defHolder = defSurfaceView.getHolder();
		defHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		defHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				preparePlayer(true, playlist.get(selectedIndex), defHolder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				player.setDisplay(holder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				stopPlayerIfMatch(true);
			}

		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Returning false leaves touches on the surfaces unconsumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent e) {

		return false;
	}

	/**
	 * Every player callback is copied into a Message and posted to the handler, so all state
	 * changes and UI updates run on the handler's thread instead of the player's callback thread.
	 * The codes 16385 to 16391 are matched in initHandler.
	 */
	@Override
	public void onBufferingUpdate(AbsMediaPlayer arg0, int percent) {
		Message message = new Message();
		message.obj = arg0;
		message.what = 16385;
		message.arg1 = percent;
		handler.sendMessage(message);
	}

	@Override
	public void onCompletion(AbsMediaPlayer arg0) {
		Message message = new Message();
		message.obj = arg0;
		message.what = 16386;
		handler.sendMessage(message);
	}

	@Override
	public boolean onError(AbsMediaPlayer arg0, int arg1, int arg2) {
		Message message = new Message();
		message.obj = arg0;
		message.what = 16387;
		message.arg1 = arg1;
		message.arg2 = arg2;
		handler.sendMessage(message);
		return true;
	}

	@Override
	public boolean onInfo(AbsMediaPlayer arg0, int arg1, int arg2) {
		Message message = new Message();
		message.obj = arg0;
		message.what = 16388;
		message.arg1 = arg1;
		message.arg2 = arg2;
		handler.sendMessage(message);
		return true;
	}

	@Override
	public void onPrepared(AbsMediaPlayer arg0) {
		Message message = new Message();
		message.obj = arg0;
		message.what = 16389;
		// The duration travels in arg2 and is read there as d to fill videoDuration.
		message.arg2 = arg0.getDuration();
		handler.sendMessage(message);
	}

	@Override
	public void onProgressUpdate(AbsMediaPlayer arg0, int arg1, int arg2) {
		Message message = new Message();
		message.obj = arg0;
		message.what = 16390;
		message.arg1 = arg1;
		message.arg2 = arg2;
		handler.sendMessage(message);
	}

	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer arg0, int arg1, int arg2) {
		Message message = new Message();
		message.obj = arg0;
		message.what = 16391;
		message.arg1 = arg1;
		message.arg2 = arg2;
		handler.sendMessage(message);
	}

	/**
	 * The timer is stopped on whatever player exists, but the player is released and cleared only
	 * when its kind matches the destroyed surface. Destroying the hidden surface therefore leaves
	 * the other kind's player alive.
	 */
	protected void stopPlayerIfMatch(boolean bDef) {
		LogUtil.debug("TEST", "$$$ destroyMediaPlayer");

		if (player != null) {
			player.setTimerStop(true);
			if (bDef == isDefPlayer(player)) {
				player.setDisplay(null);
				player.release();
				player = null;
			}
		}
	}

	private static boolean isDefPlayer(Object object) {
		// Compares exact class names, so a subclass of DefMediaPlayer would not count as default.
		return (object.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0);
	}

	protected void initPlaylist() {
		Intent intent = getIntent();

		String action = intent.getAction();
		// A VIEW intent plays its data string as the only item at index 0. Otherwise the
		// "selected" index (default 0) and the "playlist" extra are used.
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			String path = intent.getDataString();
			selectedIndex = 0;
			playlist = new ArrayList<String>();
			playlist.add(path);
		} else {
			selectedIndex = intent.getIntExtra("selected", 0);
			playlist = intent.getStringArrayListExtra("playlist");
		}

		if (null == playlist || playlist.size() == 0) {
			finish();
		}
	}

	protected void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 16389:// 准备好
					Object master = msg.obj;
					// readyToPlay is set only when the sender is one of the known player classes.
					if (isDefPlayer(master) || isVlcPlayer(master)) {
						readyToPlay = true;
					}
					int d = msg.arg2;
					// Only the first positive duration is kept. trim_end is filled from it when
					// still 0, and the current time is shown as zero.
					if (videoDuration <= 0 && d > 0) {
						videoDuration = d;
						if (trim_end == 0) {
							trim_end = videoDuration;
						}
						if (!hasDuration) {
							hasDuration = true;
						}
						currentTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
					}
					startPlaybackIfReady();
					break;

				case 16390:
					if (player == null) {
						break;
					}
					int mduration = msg.arg2;
					if (videoDuration <= 0 && mduration > 0) {
						videoDuration = mduration;
						if (trim_end == 0) {
							trim_end = videoDuration;
						}
						if (!hasDuration) {
							hasDuration = true;
						}
					}
					// arg1 is the playback position in source milliseconds and arg2 is the
					// duration, as sent by onProgressUpdate.
					int position = msg.arg1;

					int inpoint = clips.get(currentClipIndex).startTime;
					int outpoint = clips.get(currentClipIndex).endTime;

					// The position inside the current clip plus clipOffset gives the joined time,
					// capped at totalDuration. For example, with clips 10000-13000 (3000) and
					// 20000-25000 (5000), at clip 1 with clipOffset 3000, position 21500 shows
					// 4500.
					int nowT = position - inpoint;
					if (nowT >= 0 && player.isPlaying()) {
						int totalT = nowT + clipOffset;// 总时间
						if (totalT >= totalDuration) {
							totalT = totalDuration;
						}

						currentTimeText.setText(SystemUtility.getTimeMinSecFormt(totalT));
						// The seek bar's maximum is the joined total, so its values are
						// joined-timeline milliseconds, which is what message 5 reads.
						seekBar.setMax(totalDuration);
						seekBar.setProgress(totalT);

					}
					// Once the player passes the clip's endTime, the clip's duration is
					// added to clipOffset and playback jumps to the next clip's start. After the
					// last clip, it pauses, rewinds to the first clip's start and resets the index
					// and offset, so currentClipIndex stays inside clips.
					if (position >= outpoint) {
						clipOffset = clipOffset + clips.get(currentClipIndex).duration;// 偏移算上集那段时间
						currentClipIndex++;
						if (currentClipIndex < clips.size()) {
							player.pause();
							player.seekTo(clips.get(currentClipIndex).startTime);
							player.start();
						} else {
							// 所有片段播放完后，重置状态
							player.pause();
							playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
							currentTimeText.setText(SystemUtility.getTimeMinSecFormt(0));

							if (player != null) {
								player.seekTo(clips.get(0).startTime);
							}
							seekBar.setProgress(0.0F);

							currentClipIndex = 0;
							clipOffset = 0;
						}
					}
					break;
				case 16385:// 显示加载百分比
					if (readyToPlay) {
					}
					break;
				case 16386:// 播放结束（到了末尾，而不是暂停）
					// Reaching the end of the source counts as finishing the current clip and
					// follows the same advance-or-rewind steps as passing outpoint.
					clipOffset = clipOffset + clips.get(currentClipIndex).duration;
					currentClipIndex++;
					if (currentClipIndex < clips.size()) {
						player.pause();
						player.seekTo(clips.get(currentClipIndex).startTime);
						player.start();
					} else {

						// 所有片段播放完后，重置状态
						player.pause();
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						currentTimeText.setText(SystemUtility.getTimeMinSecFormt(0));

						if (player != null) {
							player.seekTo(clips.get(0).startTime);
						}
						seekBar.setProgress(0.0F);

						currentClipIndex = 0;
						clipOffset = 0;

					}
					break;
				case 16391:
					// A size change picks the surface by the reporting player's kind and resizes
					// it for displayMode.
					AbsMediaPlayer surfaceMaster = (AbsMediaPlayer) msg.obj;
					SurfaceView surface = (isDefPlayer(surfaceMaster) ? defSurfaceView : vlcSurfaceView);

					adjustVideoSize(surfaceMaster, surface, displayMode);

					break;
				case 16387:// 错误信息
					// Any player error shows a toast and closes the preview.
					ToastUtil.show(getResources().getString(R.string.openvideo_error), -1, 1);
					finish();
					break;
				case 16388:// 缓冲信息
					break;
				// Seek message from the seek bar. msg.obj is a position on the joined timeline in
				// ms, rounded to an int. The loop subtracts clip durations until the remainder
				// is no longer positive, which finds the clip holding that position. For example, with
				// durations 3000 and 5000, a value of 4500 gives clip 1, clipOffset 3000 and
				// tempOffset 1500. A value of 1000 gives clip 0, offset 0 and tempOffset 1000.
				case 5:
					// 自定义消息，将播放滚到指定时间
					Bundle data = msg.getData();
					String state = data.getString("state");
					// obj is the boxed float from the seek bar listener, rounded to whole
					// milliseconds.
					int value = Math.round((Float) msg.obj);

					int ntime = 0; // 从0开始
					int j = 0;
					int tempOffset = 0; // 片段内的偏移
					int remain = value;
					for (j = 0; j < clips.size(); j++) {
						MediaClipTrim mct = clips.get(j);
						remain = remain - mct.duration;

						// remain > 0 means the value lies beyond clip j, so clip j's duration is
						// added to the offset. A remainder of exactly 0 stays on clip j: with
						// durations 3000 and 5000, a value of 3000 picks clip 0 with tempOffset
						// 3000, its end.
						if (remain > 0) {
							ntime = ntime + mct.duration;
							clipOffset = ntime;// 累计偏移
							tempOffset = remain;
						} else {
							if (j > 0) {
								currentClipIndex = j;
							} else {
								currentClipIndex = 0;
								clipOffset = 0;
								tempOffset = value;
							}
							break;
						}
					}

					currentTimeText.setText(SystemUtility.getTimeMinSecFormt(value));

					// The source position is the clip's startTime plus the in-clip offset, for
					// example 20000 + 1500 = 21500.
					player.seekTo(clips.get(currentClipIndex).startTime + tempOffset);
					// While dragging ("move"), playback is paused. On release ("up"), it resumes
					// and the icon is swapped to match.
					if (state.equals("move")) {
						if (player.isPlaying()) {
							player.pause();
							playButton.setBackgroundResource(R.drawable.btn_preview_play_select);

						}
					} else {
						if (!player.isPlaying()) {
							player.start();
							playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);

						}
					}
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Only the listed suffixes, compared in lower case so ".MKV" also matches, or audio select the
	 * VLC surface; every other path uses the default surface. Exactly one of the two surfaces is
	 * left visible.
	 */
	protected void updateSurfaceVisibility(String uriStr, boolean audio) {
		boolean def = true;

		int pos = uriStr.lastIndexOf('.');
		if (pos != -1) {
			String suffix = uriStr.substring(pos).toLowerCase();

			if (suffix.compareTo(".flv") == 0 || suffix.compareTo(".hlv") == 0
					|| suffix.compareTo(".m3u8") == 0 || suffix.compareTo(".mkv") == 0
					|| suffix.compareTo(".rm") == 0 || suffix.compareTo(".rmvb") == 0) {
				def = false;
			}
		}

		if (audio)
			def = false;

		defSurfaceView.setVisibility(def ? View.VISIBLE : View.GONE);
		vlcSurfaceView.setVisibility(def ? View.GONE : View.VISIBLE);
	}

	private static boolean isVlcPlayer(Object object) {
		// Matches either of the two VLC player classes by exact class name.
		return object.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0
				|| object.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0;
	}

	/**
	 * Runs once per prepared player (preparePlayer clears startedPlayback). Playback starts at the
	 * current clip's startTime rather than at 0 in the source.
	 */
	protected void startPlaybackIfReady() {
		if (startedPlayback) {
			return;
		}
		// When the player is not yet ready, nothing happens; the next prepared message calls this
		// again.
		if (readyToPlay && player != null) {
			player.seekTo(clips.get(currentClipIndex).startTime);
			player.start();
			startedPlayback = true;
			playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
		}
	}

	protected void adjustVideoSize(AbsMediaPlayer player, SurfaceView surface, int displayMode) {
		int videoWidth = player.getVideoWidth();
		int videoHeight = player.getVideoHeight();
		if (videoWidth > 0 && videoHeight > 0) {
			int aspectW = -1, aspectH = -1;
			// The buffer is set to the video's pixel size, and the starting box is the full
			// screen. Mode 1 and unknown modes keep the full screen, mode 2 uses the video's own
			// size, mode 0 keeps the video's ratio and modes 3 to 5 force 4:3, 16:9 and 16:10.
			surface.getHolder().setFixedSize(videoWidth, videoHeight);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int surfaceWidth = metrics.widthPixels;
			int surfaceHeight = metrics.heightPixels;
			switch (displayMode) {
			case 0:
				aspectW = videoWidth;
				aspectH = videoHeight;
				break;
			case 1:
				aspectW = -1;
				aspectH = -1;
				break;
			case 2:
				aspectW = -1;
				aspectH = -1;
				surfaceWidth = videoWidth;
				surfaceHeight = videoHeight;
				break;
			case 3:
				aspectW = 4;
				aspectH = 3;
				break;
			case 4:
				aspectW = 16;
				aspectH = 9;
				break;
			case 5:
				aspectW = 16;
				aspectH = 10;
				break;
			default:
				aspectW = -1;
				aspectH = -1;
				break;
			}
			// The box is fitted inside the screen by shrinking the side that is too long. For
			// example, a 1080x1920 screen in mode 0 with 1280x720 video has ratio 0.5625 < 1.78,
			// so the height becomes 1080*720/1280 = 607.
			if (aspectW > 0 && aspectH > 0) {
				double screenRatio = (double) surfaceWidth / (double) surfaceHeight;
				double ratio = (double) aspectW / (double) aspectH;
				if (screenRatio > ratio) {
					surfaceWidth = surfaceHeight * aspectW / aspectH;
				} else {
					surfaceHeight = surfaceWidth * aspectH / aspectW;
				}
			}
			ViewGroup.LayoutParams params = surface.getLayoutParams();
			int rl_topHeight = surface.getBottom() - surface.getTop();
			// The box is then capped at the view's current height, keeping the ratio. For example,
			// a height of 500 against 607 gives a width of 1080*500/607 = 889.
			if (rl_topHeight < surfaceHeight) {
				surfaceWidth = surfaceWidth * rl_topHeight / surfaceHeight;
				surfaceHeight = rl_topHeight;
			}
			params.width = surfaceWidth;
			params.height = surfaceHeight;
			surface.setLayoutParams(params);
			surface.invalidate();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1 with RESULT_OK is read, and its music path and times are only
		// logged.
		if (resultCode == RESULT_OK && 1 == requestCode && data != null) {

			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String musicPath = bundle.getString("path");
				String startTimeString = bundle.getString("starttime");
				String endTimeString = bundle.getString("endtime");

				LogUtil.debug("cxs", "musicPath=" + musicPath + "---startTimeString=" + startTimeString
						+ "---endTimeString=" + endTimeString);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping only pauses playback; the player is released on back or destroy.
		if (player != null) {
			player.pause();
		}
	}

	public void initSeekBar() {
		seekbarLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
		currentTimeText = (TextView) findViewById(R.id.tx_bar_1);
		totalTimeText = (TextView) findViewById(R.id.tx_bar_2);
		// Shows totalDuration, so the clip durations must already be summed when this runs.
		totalTimeText.setText("" + SystemUtility.getTimeMinSecFormt(totalDuration));

		seekBar = (mSeekbar) findViewById(R.id.editor_seekbar);

		seekBar.setTouchable(true);

		seekBar.setProgress(0.0F);
		// Drag movement and release each post message 5 carrying the value and a state of "move"
		// or "up". Nothing is sent at the start of a drag.
		seekBar.setmOnSeekBarChangeListener(new com.midadex.videoslide.tool.SeekBarValueListener() {

			@Override
			public void onSeekEnd(float value) {
				Message msg = new Message();
				msg.what = 5;
				Bundle data = new Bundle();
				data.putString("state", "up");
				msg.setData(data);
				msg.obj = value;
				handler.sendMessage(msg);

			}

			@Override
			public void onSeekStart(float value) {
			}

			@Override
			public void onSeekMove(float value) {
				LogUtil.debug("cxs", "OnSeekBarChange value=" + value);
				Message msg = new Message();
				msg.what = 5;
				Bundle data = new Bundle();
				data.putString("state", "move");
				msg.setData(data);
				msg.obj = value;
				handler.sendMessage(msg);

			}

		});

	}

	/**
	 * Builds a horizontal, cancelable dialog and returns it without showing it; the caller decides
	 * whether to display it.
	 */
	public static ProgressDialog createProgressDialog(Activity context, String message) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle("提示");
		pd.setMessage(message);
		pd.setIcon(android.R.drawable.ic_menu_upload);
		pd.setIndeterminate(false);
		pd.setProgress(100);
		pd.setCancelable(true);
		return pd;
	}

	@Override
	public void onBackPressed() {
		// Releases the player, then lets the application object finish this activity instead of
		// calling finish directly.
		stopAndRelease();
		setResult(RESULT_OK);
		VideoEditorApplication.finishActivity(this);

	}

	private void stopAndRelease() {
		// Exceptions from stop or release are printed and swallowed. Clearing player afterwards
		// makes later callbacks and onDestroy skip it.
		try {
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Runs the same release as stopAndRelease for exits that bypass the back button.
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

}
