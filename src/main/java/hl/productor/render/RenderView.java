/*
 * Builds a layered video timeline from a media database and drives a GL renderer through it, both
 * for on-screen preview and for frame-by-frame export to an encoder. initData fills a VideoTrack
 * from the result of mediaDatabase.copy(). It adds images, stickers, text, subtitles, titles,
 * theme effects, weather overlays, transition clips and audio volumes, each tagged with a type
 * number so partial rebuilds can remove just one kind. The renderer then calls onBeginRender
 * before each frame and onEndRender after it. The first picks the active clip items, renders their
 * engines and keeps the playback time in step with decoded video. The second saves a requested
 * snapshot or, during export, reads pixels and encodes them at 0.04 s per frame. Much of the state
 * is static and shared with other classes, so an export must run as startOutput, then the frame
 * callbacks, then either completion or resetPlayState, and every outcome is posted as a numbered
 * message to mainHandler.
 */
package hl.productor.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.midadex.videoslide.R;
import com.midadex.videoslide.TestClass;
import com.midadex.videoslide.VideoCreator;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.EditorActivity;
import com.midadex.videoslide.effect.EffectClip;
import com.midadex.videoslide.effect.ImageClip;
import com.midadex.videoslide.effect.MediaClip2;
import com.midadex.videoslide.effect.MediaDatabase2;
import com.midadex.videoslide.effect.MusicClip;
import com.midadex.videoslide.effect.TextClip;
import com.midadex.videoslide.effect.TextInfo;
import com.midadex.videoslide.effect.ThemeInfo;
import com.midadex.videoslide.effect.VoiceClip;
import com.midadex.videoslide.effect.VolumeClip;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.media.EffectFactory;
import com.midadex.videoslide.media.FxVolumeManager;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.ExportCrashUtil;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.util.MathUtil;
import com.midadex.videoslide.util.TimeUtil;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.effect.ThemeEffect;
import hl.productor.effect.U3dEffect;
import hl.productor.encode.EncodeThread;
import hl.productor.fxlib.BackgroundView;
import hl.productor.fxlib.EditorConfig;
import hl.productor.fxlib.EffectItem;
import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxEngine;
import hl.productor.fxlib.FxGlobals;
import hl.productor.fxlib.GlRender;
import hl.productor.fxlib.GlRenderView;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderCallback;
import hl.productor.fxlib.RenderState;
import hl.productor.fxlib.TrackHolder;
import hl.productor.fxlib.VideoDecoder;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoProvider;
import hl.productor.fxlib.VideoTrack;
import hl.productor.fxlib.effects.ImageEffect;
import hl.productor.fxlib.effects.MoveEffect;
import hl.productor.fxlib.effects.TitleEffect;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxThemeEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;

@SuppressLint("NewApi")
public class RenderView implements SurfaceTexture.OnFrameAvailableListener, RenderCallback {

	/**
	 * Each constructor call overwrites this with the application context, not with the Context
	 * passed in, and the static helpers and effect factories below depend on it.
	 */
	public static Context appContext;
	/**
	 * Target of every numbered status message posted here. It is set only by the constructor, so
	 * the static callbacks onVideoPrepared and onVideoSeekComplete need a RenderView to have been
	 * built first.
	 */
	public static Handler mainHandler;
	/**
	 * Final output path, chosen once per export when endingOutput is first set; the software path
	 * passes it to mainExport together with the temp video path.
	 */
	public static String encodeFilePath = null;
	/**
	 * True between startOutput and completion or failure. Most preview work in the frame callbacks
	 * is skipped while it is set, and resetPlayState clears it.
	 */
	public static boolean outputRunning = false;
	/**
	 * Guards startOutput against being entered twice for one export; cleared together with
	 * outputRunning.
	 */
	public static boolean outputBegun = false;
	/**
	 * Direct pixel buffer shared by every instance in background-render mode. It is allocated once
	 * and sized by the constructor for the larger of the maximum encode area and maxSize squared.
	 */
	static ByteBuffer outputBuffer = null;
	public static boolean suspended = false;
	private static int lastThemeId = 0;
	/**
	 * Timeline length in seconds. Zero means "not known yet", and several methods lazily fill it
	 * from the database's total duration; startOutput and resetMediaList set it back to zero.
	 */
	public static float totalTime = 0f;
	/**
	 * Number of export frames emitted so far, counting repeated frames. In onEndRender it doubles
	 * as the index into renderFlags for the next frame.
	 */
	public static int frameCount = 1;
	public static int outputWidth = 16;
	public static int outputHeight = 16;
	/**
	 * Result of the most recent encode call. When it is false before the end of the timeline,
	 * onEndRender abandons the export.
	 */
	public static boolean encodeResult = true;
	public static float syncOffset = 0f;
	public static int syncCount = 0;
	public static boolean encodeDone = false;
	/**
	 * One-shot request: the next onEndRender saves the current frame as an image and clears the
	 * flag.
	 */
	public static boolean captureRequested = false;
	/**
	 * Debug statistics refreshed by outputHandler in debug or test mode: wall-clock seconds spent
	 * per second of exported video, and elapsed seconds.
	 */
	public static float rateValue = 0.0f;
	public static long passedSeconds = 0l;
	/**
	 * Export resolution computed by computeOutputSize, also shown in debug statistics.
	 */
	public static int outVideoWidth = 0;
	public static int outVideoHeight = 0;
	/**
	 * Ratio of output size to preview view size, set by setOutputSize for callers that map view
	 * coordinates into output pixels.
	 */
	public static float scaleX = 1f;
	public static float scaleY = 1f;
	/**
	 * Milliseconds last passed to seekVideo; onVideoSeekComplete compares the player's position
	 * against it.
	 */
	private static int seekTime = 0;
	/**
	 * Set true in onBeginRender when a frame is rendered while playback is not running, meaning a
	 * paused or seek preview frame.
	 */
	public static boolean renderWhilePaused = false;

	/**
	 * Device screen size and the clamped view box from setViewSize, both used by computeOutputSize
	 * and by the debug text.
	 */
	int screenMaxWidth,screenMaxHeight;
	int viewMaxWidth,viewMaxHeight;
	private MoveEffect moveEffect;
	/**
	 * Opening and closing theme overlays whose bitmaps are uploaded as textures in onBeginRender
	 * when needUpdate is set. addThemeEffects recycles their bitmaps when the theme changes.
	 */
	ThemeEffect themeEffectFront;
	ThemeEffect themeEffectBack;
	private final String TAG = "MyView";
	GlRenderView glView = null;
	BackgroundView backgroundView = null;
	/**
	 * Counts skipped frames after startOutput; in background mode the first two onEndRender calls
	 * return before reading or encoding pixels.
	 */
	public int warmupFrames = 0;
	GlRender glFrame = null;
	FxGlobals renderer = null;
	GlRender textureRender = null;
	EffectItem effectItem = null;

	/**
	 * Owns the media engines for clip entities. Engines are looked up by clip when building and by
	 * their texture when rendering; its imageCache list holds the image engines that currently
	 * keep decoded data.
	 */
	TrackHolder videoTrackHolder = new TrackHolder();

	VideoTrack currentTrack = null;

	/**
	 * True once the encoder has been prepared for the current export, so later frames skip setup;
	 * cleared on completion or failure.
	 */
	boolean endingOutput = false;
	MediaDatabase2 mediaDatabase = null;

	/**
	 * One flag per 0.04 s export frame, built by computeRenderFlags; a false entry lets
	 * onEndRender re-encode the previous pixels instead of waiting for a new render.
	 */
	boolean[] renderFlags = null;
	/**
	 * Scratch lists refilled by collectClipItems on every onBeginRender. setVideoMute reuses
	 * renderItems, so it acts on the items of the last frame.
	 */
	Vector<EffectItem> renderItems = new Vector<EffectItem>();
	Vector<EffectItem> renderItemsTemp = new Vector<EffectItem>();
	/**
	 * Besides seek use, outputHandler treats 0 as "new export": it restarts its stopwatch and then
	 * sets the value to 1. startOutput resets it to 0.
	 */
	float lastSeekTime = 0f;
	/**
	 * Export timeline position in seconds, advanced by 0.04 for every emitted frame and fed back
	 * as the renderer time.
	 */
	float outputCurrentTime = 0f;

	/**
	 * Set after each seek so the next paused frame always posts its time. At the end of the
	 * timeline it also limits the jump back to the last clip to a single time.
	 */
	boolean firstFrame = true;
	/**
	 * When 1, computeOutputSize also shrinks the output to the aspect preset size; set through
	 * setVolumeMode by startOutput.
	 */
	int volumeMode = 1;
	/**
	 * Value 7 keeps the preview from unmuting videos and from updating master volume; value 2
	 * makes reaching the end while paused pause instead of stop.
	 */
	private int seekType = 0;

	Random random = new Random(TimeUtil.currentTime());
	int captureCount = 0;

	TestClass testClass = null;

	/**
	 * initDataRunning blocks re-entrant builds. initDataDone makes resetMediaList always rebuild
	 * with type 9, and volumeDirty asks the next frame to push master volume immediately.
	 */
	private boolean initDataRunning = false;
	private boolean initDataDone = false;
	private boolean volumeDirty = false;

	/**
	 * reloadPending marks a partial build of the effect clips that must be finished by
	 * reloadClips, which rebuilds with reloadType.
	 */
	boolean reloadPending = false;
	int reloadType = 0;
	/**
	 * Minimum count of video data arrivals before a time-synced frame counts as real playback and
	 * may post its time.
	 */
	final int MAX_WAIT = 2;
	/**
	 * Range of effect clip indexes that addEffectClips builds, end exclusive; -1 in both means all
	 * clips.
	 */
	int reloadStart = -1;
	int reloadEnd = -1;

	/**
	 * Last render mode given to setOutputType, kept even when no track exists so reloadClips can
	 * apply it again after rebuilding.
	 */
	public int renderMode = -1;
	/**
	 * Result of the last engine render call; onEndRender encodes only when it is true, and preview
	 * mutes videos when it is false.
	 */
	boolean rendered = false;
	/**
	 * Consumed by the next onBeginRender, which clears video textures once and resets it.
	 */
	boolean clearBuffersRequested = false;
	boolean seekMoving = false;
	boolean outputFinished = false;
	/**
	 * Last playback time posted to the UI. Preview only posts times at or after it, which keeps
	 * the shown time from jumping backwards.
	 */
	float lastRenderTime = 0f;

	/**
	 * Turns the 0 to 100 export percentages sent by onEndRender into message 22 for the main
	 * handler. It throttles them to one every 150 ms, except 0 and 100, and drops any value equal
	 * to the last one forwarded.
	 */
	Handler outputHandler = new Handler() {
		long startTime = 0;
		long owndInteval2 = 0;

		boolean completed = false;
		int lastProgresss = 0;

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only the range 0 to 100 is accepted. Any other what value, such as a percentage that
			// overshoots when the time passes the total, is ignored entirely.
			if (msg.what <= 100 && msg.what >= 0) {
				long currentTime = TimeUtil.currentTime();
				// 0 and 100 always pass the 150 ms throttle
				if (currentTime - owndInteval2 > 150L
						|| (msg.what == 100 || msg.what == 0)) {
					owndInteval2 = currentTime;
					// A zero lastSeekTime, set by startOutput, starts a new progress session: the
					// stopwatch restarts and the completed and last-progress state is cleared
					// before the value becomes 1.
					if (lastSeekTime == 0f) {
						startTime = TimeUtil.currentTime();
						lastSeekTime = 1f;
						completed = false;
						lastProgresss = 0;
					}

					// After 100 has been forwarded without endingOutput set, completed stays true
					// and every later message is ignored until the next session.
					if (!completed)
					{
						if(EditorConfig.isDebugMode(appContext) || EditorConfig.isTestMode(appContext)) {
							// Seconds of wall time per second of exported video. For example, 20 s
							// spent on 10 s of output gives 2.0; zero output time gives 0.
							rateValue = MathUtil.round(outputCurrentTime != 0 ? ((float) (TimeUtil.currentTime() - startTime) / (1000.0f * outputCurrentTime)) : 0f, 2, 0);
							passedSeconds = (TimeUtil.currentTime() - startTime) / 1000;
							int[] clipSize = getClipSize(renderer.getRenderTime());
							String rom;
							int romType;
							// With external storage present both storage labels are listed and
							// free space is queried for type 2, otherwise for type 1 only.
							if (VideoEditorApplication.hasExternalStorage()) {
								rom = "\nRomType:Internal Storage" + "\nRomType:External Storage";
								romType = 2;
							} else {
								rom = "\nRomType:Internal Storage";
								romType = 1;
							}
							String debugTest = "";
							try {
								long avaiableRom = 0;
								avaiableRom = Tools.getFreeSpaceKb(romType);
								// outputCurrentTime can step 0.04 past the total on the last
								// frame, so the displayed time is pulled back by one frame step in
								// that case.
								float currentTime_ = outputCurrentTime > totalTime ? outputCurrentTime - 0.04f : outputCurrentTime;
								debugTest =
										"progress:" + msg.what + "/" + "100" + "\n" +
												"Time/totalTime:" + MathUtil.round(currentTime_, 2, 0) + "/" + MathUtil.round(totalTime, 2, 0) + "\n" +
												"passTime:" + passedSeconds + "\n" +
												"rate:1-" + rateValue + "\n" +
												"frameCnt:" + frameCount + "\n" +
												"phoneScreen[w*h]:" + screenMaxWidth + "*" + screenMaxHeight + "\n" +
												"openGLView[w*h]:" + viewMaxWidth + "*" + viewMaxHeight + "\n" +
												"outputVideo[w*h]:" + outVideoWidth + "*" + outVideoHeight + "\n" +
												"clip[w*h]:" + clipSize[0] + "*" + clipSize[1] + "\n" +
												"RamAvaiMem:" + DeviceUtil.getAvailableMemory(appContext) + rom + "\n" +
												"RomFreeSize:" + FileUtil.formatSize(avaiableRom, 1073741824L) + "\n" +
												"videoDecFmtIsRGB24OrNot:" + VideoDecoder.rgb24Output + "\n" +
												"isHardWareEncode:" + EditorConfig.isHardwareEncode + "\n" +
												"cameraMaxSize:" + VideoEditorApplication.cameraMaxSize[0] + "*" + VideoEditorApplication.cameraMaxSize[1];
							} catch (Exception e) {
								// Any failure while gathering statistics drops the debug text but
								// still lets the progress message below go out.
								e.printStackTrace();
								debugTest = "";
							}

							if (EditorConfig.isDebugMode(appContext)) {
								ToastUtil.show(debugTest);
							}
							LogUtil.d("MyView", debugTest);
						}

						LogUtil.d("MyView", "lastProgress:" + lastProgresss + " msg.what:" + msg.what);
						// Repeated percentages are dropped; with about 25 frames per second many
						// frames map to the same percent.
						if (lastProgresss != msg.what ) {

							int progress = msg.what;
							lastProgresss = progress;
							ExportCrashUtil.getInstance().setProgress(progress);
							// Both branches post message 22 with state 0 and the percentage; the
							// 100 branch also sets completed, which it does only while
							// endingOutput is false.
							if (progress == 100 && !completed && !endingOutput) {
								completed = true;
								Message msgx = Message.obtain();
								Bundle data = new Bundle();
								msgx.what = 22;
								data.putInt("state", 0);
								int currentProgress = msg.what;
								data.putInt("progress", currentProgress);
								msgx.setData(data);
								mainHandler.sendMessage(msgx);
							} else {
								Message msgx = Message.obtain();
								Bundle data = new Bundle();
								msgx.what = 22;
								data.putInt("state", 0);
								int currentProgress = msg.what;
								data.putInt("progress", currentProgress);
								msgx.setData(data);
								mainHandler.sendMessage(msgx);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Picks an on-screen GlRenderView or an offscreen BackgroundView from isBackgroundRender,
	 * resets the static export flags and takes the renderer from the chosen view.
	 */
	public RenderView(Context c, Handler h) {
		appContext = VideoEditorApplication.getInstance().getApplicationContext();
		outputRunning = false;
		outputBegun = false;
		encodeDone = false;
		encodeResult = true;
		if (false == EditorConfig.isBackgroundRender) {
			glView = new GlRenderView(c);
			glFrame = new GlRender();
		} else {
			backgroundView = new BackgroundView(c);
			// Allocated only once per process and then reused by later instances. It has room for
			// the larger of the encode box and maxSize squared, plus 128 spare bytes; for example,
			// maxSize 1080 against a 1280x720 encode box at 2 bytes per pixel gives
			// 1080*1080*2+128 = 2332928 bytes.
			if (outputBuffer == null) {

				// Pixel format 1 is read back as RGB565 at 2 bytes per pixel; every other format
				// is sized at 4 bytes per pixel, matching the RGBA readback.
				if (GlRender.pixelFormat == 1) {
					if (EditorActivity.maxSize * EditorActivity.maxSize <= EditorConfig.maxEncodeWidth * EditorConfig.maxEncodeHeight) {
						outputBuffer = ByteBuffer.allocateDirect(
								EditorConfig.maxEncodeWidth * EditorConfig.maxEncodeHeight * 2 + 128).order(
								ByteOrder.nativeOrder());
						LogUtil.d(TAG, "outbuf is allocated size "
								+ EditorConfig.maxEncodeWidth + " x " + EditorConfig.maxEncodeHeight + "16bit");
					} else {
						outputBuffer = ByteBuffer.allocateDirect(
								EditorActivity.maxSize * EditorActivity.maxSize * 2 + 128).order(
								ByteOrder.nativeOrder());
						LogUtil.d(TAG, "outbuf is allocated size "
								+ EditorActivity.maxSize + " x " + EditorActivity.maxSize
								+ "16bit");
					}
				} else {
					if (EditorActivity.maxSize * EditorActivity.maxSize <= EditorConfig.maxEncodeWidth * EditorConfig.maxEncodeHeight) {
						outputBuffer = ByteBuffer.allocateDirect(EditorConfig.maxEncodeWidth * EditorConfig.maxEncodeHeight * 4 + 128).order(
								ByteOrder.nativeOrder());
						LogUtil.d(TAG, "outbuf is allocated size " + EditorConfig.maxEncodeWidth + " x " + EditorConfig.maxEncodeHeight + "32bit");
					} else {
						outputBuffer = ByteBuffer.allocateDirect(EditorActivity.maxSize * EditorActivity.maxSize * 4 + 128).order(
								ByteOrder.nativeOrder());
						LogUtil.d(TAG, "outbuf is allocated size " + EditorActivity.maxSize + " x " + EditorActivity.maxSize + "16bit");
					}
				}
			}
		}

		// Assigned after the views are built; the static callbacks and outputHandler post through
		// this handler from then on.
		mainHandler = h;
		if (EditorConfig.isBackgroundRender != true) {
			renderer = glView.getRender();
		} else {
			renderer = backgroundView.getRender();

			// Only the background renderer gets its callback here; the on-screen renderer receives
			// it when initData runs.
			if(null != renderer)
				renderer.setCallback(this);
		}
		LogUtil.d(TAG, "themeTest filepath = " + StoragePaths.getThemePath());
	}

	public RenderView(Context c, Handler h, boolean value) {
		this(c, h);
		// Lets the caller mark initialisation as already done, so later refreshes through
		// resetMediaList rebuild with type 9.
		setInitDataDone(value);
	}

	public void setInitDataDone(boolean initDataDone) {
		this.initDataDone = initDataDone;
	}

	public View getView()
	{
		// Returns whichever view the constructor created; releaseBackgroundView can make the
		// background result null.
		if (false == EditorConfig.isBackgroundRender)
		{
			return glView;
		}
		else
		{
			return backgroundView;
		}
	}

	public static void exitRender() {
		// Only background mode has a static render loop to stop; on-screen mode does nothing here.
		if (true == EditorConfig.isBackgroundRender) {
			LogUtil.d("myView", "backgroundView.exitRender");
			BackgroundView.exitRender();
		}
	}

	public static void lockRender() {
		// Sets the shared suspended flag; startOutput calls this before pausing the renderer, and
		// unlockRender clears it.
		suspended = true;
	}

	public static void unlockRender() {
		suspended = false;
	}

	public void releaseBackgroundView() {
		// Releases the offscreen view and drops the reference, after which getView and
		// getVideoTrack return null in background mode.
		if (true == EditorConfig.isBackgroundRender && null != backgroundView) {
			backgroundView.release();
			backgroundView = null;
			LogUtil.d(TAG, "backgroundView is to be released!");
		}
	}

	public void setTestClass(TestClass tc) {
		// testClass supplies theme matrices, clip indexes and the database used for total time, so
		// onBeginRender does nothing until it is set.
		testClass = tc;
	}

	public MediaDatabase2 getMediaDatabase() {
		return mediaDatabase;
	}

	/**
	 * 恢复媒体数据
	 * @param mDatabase
	 */
	public void resetMediaList(MediaDatabase2 mDatabase, boolean refresh,
			int initDataType,boolean isThread) {
		LogUtil.d("MainActivity","resetMediaList refresh:" + refresh + " mutex_init_data:" + initDataRunning + " isThread:" + isThread);
		// Ignored while a build is running so the database is not replaced in the middle of
		// initData.
		if (initDataRunning) {
			return;
		}
		mediaDatabase = mDatabase;
		if (mediaDatabase == null) {
			LogUtil.d("MainActivity", "mMediaDatabase ==null ");
		} else {
			LogUtil.d("MainActivity", "mMediaDatabase !=null ");
		}
		// A refresh zeroes totalTime so the next frame recomputes and reposts it, and it sets
		// firstFrame so the new time is shown.
		if (refresh) {
			totalTime = 0f;
			LogUtil.d("", "INITDATA--DO");
			if (initDataDone)
				initData(9,isThread);
			else
				initData(initDataType,isThread);

			firstFrame = true;
		} else {
			initDataRunning = false;
		}

	}

	/**
	 * The end is exclusive and is forced past the start, so a range such as (3, 3) becomes (3, 4)
	 * and builds one clip.
	 */
	public void setReloadRange(int startClip, int endClip) {
		if (endClip <= startClip) {
			endClip = startClip + 1;
		}
		reloadStart = startClip;
		reloadEnd = endClip;
	}

	/**
	 * Adds one overlay item per sticker-like entity; the action picks the list and the effect kind
	 * (5, 20, 21 or 22), and any other action adds nothing.
	 */
	private void addStickerClips(VideoTrack videoTrack, MediaDatabase2 md,int action) {
		ArrayList<FxStickerEntity> lst = null;
		switch (action) {
		case 5:
			lst = md.getStickerList();
			break;
		case 20:
			lst = md.getDoodleList();
			break;
		case 21:
			lst = md.getWeatherList();
			break;
		case 22:
			lst = md.getGifStickerList();
			break;
		}

		if (lst != null) {
			for (FxStickerEntity st : lst) {
				// Entities with neither an existing file nor a positive resource id are skipped
				// silently.
				if ((st.path != null && FileUtil.exists(st.path)) || st.resId > 0) {
					FxEffect particleEffect = EffectFactory.create(appContext, action);
					EffectItem item = new EffectItem(particleEffect,
							st.startTime, st.endTime);
					LogUtil.d(TAG, "WEATHERCANVAS");
					item.setParam(particleEffect,-1, "isFadeShow", "0");
					item.setParam(particleEffect,-1, "stickerPath", st.path);
					item.setParam(particleEffect,-1,"stickerResId",""+st.resId);
					item.setParam(particleEffect,-1, "stickerRotation", ""	+ st.stickerRotation);
					item.setParam(particleEffect,-1, "stickerWidth", "" + st.stickerWidth);
					item.setParam(particleEffect,-1, "stickerHeight", "" + st.stickerHeight);
					item.setParam(particleEffect,-1, "stickerPosX", "" + st.stickerPosX);
					item.setParam(particleEffect,-1, "stickerPosY", "" + st.stickerPosY);
					item.setParam(particleEffect,-1, "stickerStartTime", "" + st.startTime);
					item.setParam(particleEffect,-1, "stickerEndTime", "" + st.endTime);
					//移动贴纸
					if(st.moveDragList.size() > 0) {
						StringBuffer sb = new StringBuffer();
						for (FxMoveDragEntity md_: st.moveDragList) {
							if(md_ != null) {
								sb.append(md_.startTime).append("_").append(md_.endTime).append("_").append(md_.posX)
								.append("_").append(md_.posY);
							sb.append(",");
							}
						}
						item.setParam(particleEffect,-1, "stickerMoveStr", sb.toString());
					}else {
						item.setParam(particleEffect,-1, "stickerMoveStr", "");
					}
					if (22 == action) {
						item.setParam(particleEffect,-1, "stickerType", "gif");
					}

					if (20 == action) {
						item.setParam(particleEffect,-1, "doodleOrNot", "1");//涂鸦
					}

					// The "end" parameter with a null value is set after every other parameter on
					// each item built here.
					item.setParam(particleEffect,-1, "end", null);

					// The type tag is what initData's removeEffectItems and removeClipItems use to
					// strip just this kind in a partial rebuild.
					item.setEffectType(EffectFactory.getEffectType(action));

					videoTrack.addEffectItem(item);
				}
			}
		}
	}

	/**
	 * Adds picture overlays on layer 2, preferring an in-memory bitmap over a file path; clips
	 * with neither a bitmap nor an existing file are skipped.
	 */
	private void addImageClips(VideoTrack vt, MediaDatabase2 md)
	{
		ArrayList<ImageClip> imgClips = md.getImageClipList();
		if(imgClips != null)
		{
			int size = imgClips.size();
			for(int i = 0 ; i < size ; ++i)
			{
				ImageClip imgClip = imgClips.get(i);
				ImageEffect iffect = new ImageEffect();
				if(imgClip.bitmap != null)
				{
					iffect.setBitmap(imgClip.bitmap);
				}
				else
				{
					if(imgClip.path != null && FileUtil.exists(imgClip.path))
					{
						iffect.setPath(imgClip.path);
					}
					else
					{
						continue;
					}
				}
				EffectItem item = new EffectItem(iffect, imgClip.startTime, imgClip.endTime);
				vt.addLayerItem(item, 2);
			}
		}
	}

	/**
	 * Drops cached theme resources when the theme changes, then adds one U3D item per usable theme
	 * entry with a time window derived from the timeline and its appended intro and outro clips.
	 */
	private void addThemeEffects(VideoTrack vt, MediaDatabase2 md)
	{
		boolean hasThemeExt = false;
		//主题数据添加
		ThemeInfo themeInfo = md.getThemeInfo();
		hasThemeExt = (themeInfo != null && themeInfo.u3dThemeEffectArr.size() > 0);

		// Because && binds tighter than ||, resources are released either when the theme is gone
		// but one was active, or when a different theme id is set.
		if (!hasThemeExt && lastThemeId != 0 || (hasThemeExt && lastThemeId != themeInfo.fxThemeId))
		{
			EffectFactory.releaseCache();
			if (themeEffectFront != null)
			{
				if (themeEffectFront.bitmap != null && !themeEffectFront.bitmap.isRecycled())
				{
					themeEffectFront.bitmap.recycle();
					themeEffectFront.bitmap = null;
				}

				themeEffectFront = null;
			}

			if (themeEffectBack != null)
			{
				if (themeEffectBack.bitmap != null && !themeEffectBack.bitmap.isRecycled())
				{
					themeEffectBack.bitmap.recycle();
					themeEffectBack.bitmap = null;
				}
				if (themeEffectBack.waterBitmap != null && !themeEffectBack.waterBitmap.isRecycled())
				{
					themeEffectBack.waterBitmap.recycle();
					themeEffectBack.waterBitmap = null;
				}

				themeEffectBack = null;
			}
		}
		if (hasThemeExt)
		{
			lastThemeId = themeInfo.fxThemeId;
			float totalLen = md.getTotalDuration();

			float frontLen = 0.0f;
			// Reads the first and last clips unchecked, so a theme with entries requires a
			// non-empty clip array.
			MediaClip2 clip = md.getClipArray().get(0);
			if (clip.isAppendClip)
			{
				frontLen = clip.duration;
			}
			float backLen = 0.0f;

			clip = md.getClipArray().get(md.getClipArray().size() - 1);
			if (clip.isAppendClip)
			{
				backLen = clip.duration;
			}

			for (TextInfo u3d : themeInfo.u3dThemeEffectArr)
			{
				// Only entry types 1 (body), 3 (opening) and 4 (closing) with an existing effect
				// file are used.
				if ( (u3d.type != 1 && u3d.type != 3 && u3d.type != 4) ||
						!FileUtil.exists(u3d.u3dEffectPath))
				{
					continue;
				}
				float newStartTime;
				float newEndTime;
				float[] centeredMatrixCollocation;
				float[] straightMatrixCollocation ;
				newStartTime = 0.0f;
				newEndTime = 0f;
				if (u3d.type == 1)
				{
					// The body starts after the appended intro and is clipped before the outro:
					// total 30, intro 3, outro 2, entry 0 to 29 gives 3 to 28.
					newStartTime = frontLen + u3d.gVideoStartTime;
					newEndTime = u3d.gVideoEndTime;
					if (newEndTime > totalLen - backLen)
					{
						newEndTime = totalLen - backLen;
					}
				}
				else if (u3d.type == 3)
				{
					// Openings and closings that belong to appended clips are skipped when the
					// matching appended clip is absent.
					if (frontLen == 0 && u3d.isAppendClip)
					{
						continue;
					}
					newStartTime = 0;
					newEndTime = u3d.duration;
				}
				else if (u3d.type == 4)
				{
					if (backLen == 0 && u3d.isAppendClip)
					{
						continue;
					}
					// A closing always ends at the timeline end; duration 4 on a 30 s timeline
					// gives 26 to 30.
					newStartTime = totalLen - u3d.duration;
					newEndTime = totalLen;
				}

				U3dEffect effect = (U3dEffect) EffectFactory.createFromPath(appContext, u3d.u3dEffectPath);
				if (effect != null)
				{
					// testClass must be set before a theme is built.
					centeredMatrixCollocation = testClass.getMatrix(true);
					straightMatrixCollocation = testClass.getMatrix(false);
					effect.setMatrix(centeredMatrixCollocation, straightMatrixCollocation);
					EffectItem item = new EffectItem(effect, newStartTime, newEndTime);
					// Entries carrying text art get a ThemeEffect whose bitmap is uploaded as the
					// item's input 0 by onBeginRender, which checks needUpdate.
					if (u3d.type == 3 && u3d.textWhRatio > 0)
					{
						themeEffectFront = ThemeEffect.obtain(themeEffectFront, u3d, item);
						themeEffectFront.needUpdate = true;
					}
					else if (u3d.type == 4 && (u3d.textWhRatio > 0 || u3d.isWater))
					{
						themeEffectBack = ThemeEffect.obtain(themeEffectBack, u3d, item);
						// The closing watermark bitmap becomes input 1; the language and
						// showWatermark choose between the two watermark drawables and a
						// transparent one.
						if(u3d.isWater)
						{
							if(EditorConfig.showWatermark)
							{
								if(DeviceUtil.getLanguage(appContext).equals("zh-CN"))
								{
									themeEffectBack.waterBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.water_theme_3d_cn);
								}
								else
								{
									themeEffectBack.waterBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.water_theme_3d);
								}
							}
							else
							{
								themeEffectBack.waterBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.bg_transparent);
							}
						}
						themeEffectBack.needUpdate = true;

					}

					// Tagged 46 so rebuild types 8 and 10 can remove theme items on their own.
					item.setEffectType(EffectFactory.getEffectType(46));
					vt.addEffectItem(item);
				}
			}
		}
		else
		{
			lastThemeId = 0;
		}

	}

	/**
	 * Applies music and voice-over volumes either through the shared volume manager (time ranges
	 * in ms) or directly as a fixed video volume on each media engine.
	 */
	private void applyAudioTracks(VideoTrack vt, MediaDatabase2 md)
	{
		if(EditorConfig.useVolumeManager)
		{
			// volumeDirty makes the next preview frame push the master volume at once rather than
			// easing into it.
			volumeDirty = true;
			FxVolumeManager vm = FxVolumeManager.getInstance();
			vm.setPlayer(this);
			vm.clearAllFxVolumes();
			//Add Background Music Fx Volume
			ArrayList<MusicClip> bgms = md.getMusicList();
			if(bgms != null && bgms.size() > 0)
			{
				for(MusicClip bgm : bgms)
				{
					VolumeClip vc = new VolumeClip();
					vc.path = bgm.srcPath;
					// Seconds become whole milliseconds by truncation: 1.2345 s gives 1234.
					vc.startTime = (int)(bgm.gVideoStartTime * 1000);
					vc.endTime = (int)(bgm.gVideoEndTime * 1000);
					vc.volume = bgm.musicVolume;
					// Kind 2 marks background music and kind 3 marks voice recordings in the
					// manager's list.
					vm.addFxVolume(vc, 2);
				}
			}
			//Add Voice Recorder Fx Volume
			ArrayList<VoiceClip> vrs = md.getVoiceList();
			if(vrs != null && vrs.size() > 0)
			{
				for(VoiceClip vr : vrs)
				{
					VolumeClip vc = new VolumeClip();
					vc.path = vr.srcPath;
					vc.startTime = (int)(vr.gVideoStartTime * 1000);
					vc.endTime = (int)(vr.gVideoEndTime * 1000);
					vc.volume = vr.voiceVolume;
					vm.addFxVolume(vc, 3);
				}
			}
		}
		else
		{
				ArrayList<FxEngine> mediaList = videoTrackHolder.getMediaList();
				if (mediaList != null) {
					int size = mediaList.size();
					for (int i = 0; i < size; i++) {
						float vvol = -1;
						FxEngine v = mediaList.get(i);

						ArrayList<MusicClip> bgms = md.getMusicList();
						if (bgms != null && bgms.size() > 0) {
							// The video volume comes from the last music clip, or else from the
							// last voice clip, as a 0 to 1 value: 80 gives 0.8; with neither,
							// engines play at 1.0.
							vvol = bgms.get(bgms.size() - 1).videoVolume / 100f;
						} else {
							ArrayList<VoiceClip> vrs = md.getVoiceList();
							if (vrs != null) {
								int size2 = vrs.size();
								if (size2 > 0) {
									vvol = vrs.get(size2 - 1).videoVolume / 100f;
								}
							}
						}
						if (vvol >= 0) {
							v.setVolume(vvol, true);
						} else {
							v.setVolume(1.0f, true);
						}
					}
				}

		}
	}

	/**
	 * Adds one type-4 text item per text clip, passing every style value to the effect as a string
	 * parameter.
	 */
	private void addTextClips(VideoTrack vt, MediaDatabase2 md)
	{
		ArrayList<TextClip> texts = md.getTextList();
		if(texts != null)
		{
			for(TextClip text : texts)
			{
				FxEffect textEffect = EffectFactory.create(appContext, 4);
				EffectItem etext = new EffectItem(textEffect, text.startTime, text.endTime);

				//显示方式
				etext.setParam(textEffect, -1, "isFadeShow", "0");
				etext.setParam(textEffect, -1, "title", text.content);
				etext.setParam(textEffect, -1, "rotation", "" + text.textRotation);
				etext.setParam(textEffect, -1, "textSize", "" + text.textSize);
				etext.setParam(textEffect, -1, "color", "" + text.textColor);
				etext.setParam(textEffect, -1, "textPosX", "" +text.textPosX);
				etext.setParam(textEffect, -1, "textPosY", "" + text.textPosY);
				etext.setParam(textEffect, -1, "textFontType", "" + text.textFontType);
				etext.setParam(textEffect, -1, "textFontSize", "" + text.textFontSize);
				etext.setParam(textEffect, -1, "scale", "" + text.scale);
				etext.setParam(textEffect, -1, "textStartTime", "" + text.startTime);
				//移动字幕
				if(text.moveDragList.size() > 0) {
					StringBuffer sb = new StringBuffer();
					for (FxMoveDragEntity md_:text.moveDragList) {
						if(md_ != null) {
							sb.append(md_.startTime).append("_").append(md_.endTime).append("_").append(md_.posX)
							.append("_").append(md_.posY);
							sb.append(",");
						}
					}
					etext.setParam(textEffect, -1, "textMoveStr", sb.toString());
				}else {
					etext.setParam(textEffect, -1, "textMoveStr", "");
				}

				etext.setParam(textEffect, -1,"end", null);

				etext.setEffectType(EffectFactory.getEffectType(4));

				vt.addEffectItem(etext);
			}
		}
	}

	/**
	 * Adds one item per subtitle, built with the effect kind given by the caller (initData passes
	 * 2016), which is also its removal tag.
	 */
	private void addSubtitles(VideoTrack vt, MediaDatabase2 md, int ef_his_type)
	{
		ArrayList<TextClip> subs = md.getSubtitleList();
		if(subs != null)
		{
			for(TextClip sub : subs)
			{

				FxEffect subEffect = EffectFactory.create(appContext, ef_his_type);
				EffectItem esub = new EffectItem(subEffect, sub.startTime, sub.endTime);

				esub.setParam(subEffect, -1, "rotation", "" + sub.textRotation);
				esub.setParam(subEffect, -1, "textPosX", "" + sub.textPosX);
				esub.setParam(subEffect, -1, "textPosY", "" + sub.textPosY);
				esub.setParam(subEffect, -1, "scale", "" + sub.scale);
				esub.setParam(subEffect, -1, "startTime", "" + sub.startTime);
				esub.setParam(subEffect, -1, "u3dPath", "" + sub.subtitleU3dPath);
				esub.setParam(subEffect, -1, "textPath", "" + sub.subtitleTextPath);
				esub.setParam(subEffect, -1, "editorTime", "" + sub.subtitleEditorTime);
				esub.setParam(subEffect, -1, "isFadeShow", "" + sub.subtitleIsFadeShow);
				esub.setParam(subEffect, -1,"end", null);

				esub.setEffectType(EffectFactory.getEffectType(ef_his_type));

				vt.addEffectItem(esub);
			}
		}
	}

	/**
	 * A title with a theme file becomes a single item spanning the whole timeline from 0 to the
	 * database's total duration.
	 */
	private void addTitle(VideoTrack vt, MediaDatabase2 md, int ef_his_type)
	{
		FxTitleEntity title = md.getTitleEntity();
		if (title != null && title.themeFilePath != null)
		{
			FxEffect titleEffect = EffectFactory.create(appContext, ef_his_type);
			FxThemeEntity theme = new FxThemeEntity(title);
			((TitleEffect)titleEffect).setThemeEntity(theme);

			EffectItem etheme = new EffectItem(titleEffect, 0.0f, md.getTotalDuration());
			etheme.setEffectType(EffectFactory.getEffectType(ef_his_type));
			vt.addEffectItem(etheme);
		}
	}

	/**
	 * Builds the main clip and transition items from the effect clip list, optionally only the
	 * reload range; input textures come from engines kept in the track holder.
	 */
	private void addEffectClips(VideoTrack vt, MediaDatabase2 md, int ef_his_type)
	{
		ArrayList<EffectClip> clips = md.getEffectClipList();

		if(clips!=null)
		{
			int size = clips.size();
			// Any exception stops the loop and leaves the clips added so far, with only a stack
			// trace as a record.
			try{

				int istart = 0;
				int iend = size;

				// A set range replaces the full list, e.g. range (0, 2) on 10 clips builds only
				// clips 0 and 1 now.
				if(reloadStart != -1 && reloadEnd != -1)
				{
					istart = reloadStart;
					iend = reloadEnd;
				}
				for(int i = istart ; i < iend ; ++i)
				{
					EffectClip clip = clips.get(i);

					// Type 9 forces the first entity to camera media and adds an item only when an
					// engine is available.
					if(9 == ef_his_type){
						clip.clipEntity0.type = MediaType.Camera;
						FxEngine v0 = videoTrackHolder.obtain(clip.clipEntity0);
						FxEffect trans = EffectFactory.create(appContext, clip.effectID);
						EffectItem eitem = new EffectItem(trans, clip.startTime, clip.endTime);
						if(v0 != null){
							eitem.setInput(0, v0.getTexture());
							if(clip.clipEntity0.hasFiterEffect){
								eitem.setFilter(0, EffectFactory.create(appContext, clip.clipEntity0.fiterEffectID));
							}
							vt.addClipItem(eitem);
						}
					}else{
							FxEngine v0 = null;

							if(null != clip.clipEntity0) {

								//首片段对文件出错处理
								if((i == istart && size >= 2 && null == videoTrackHolder.findByClip(clip.clipEntity0) && (reloadStart != -1 && reloadEnd != -1))
								   || (size > iend &&  (reloadStart != -1 && reloadEnd != -1)) ) {
									reloadPending = true;
									reloadType = 0;
	                            }

								v0 = videoTrackHolder.obtain(clip.clipEntity0);
								if(v0 != null) {
								v0.cached = false;
								// Same rule as the direct path in applyAudioTracks: last music
								// volume, else last voice volume, else 1.0, but applied with false
								// as the second argument.
								float vvol = -1;
								ArrayList<MusicClip> bgms = md.getMusicList();
								if(bgms != null && bgms.size() > 0)
								{
									vvol = bgms.get(bgms.size() - 1).videoVolume / 100f;
								}
								else
								{
									ArrayList<VoiceClip> vrs = md.getVoiceList();
									if(vrs != null)
									{
										int size2 = vrs.size();
										if(size2 > 0)
										{
											vvol = vrs.get(size2 - 1).videoVolume / 100f;
										}
									}
								}
								if(vvol >= 0)
								{
									v0.setVolume(vvol, false);
								}
								else
								{
									v0.setVolume(1.0f, false);
								}
								}
							}

							FxEngine v1 = null;
							if(clip.clipEntity1 != null)
							{
								v1 = videoTrackHolder.obtain(clip.clipEntity1);
							}

							FxEffect trans = null;

							// Effect mode 1 loads a U3D transition from its path; effect id 0 with
							// a theme and a picture-in-picture entity loads that entity's U3D;
							// everything else comes from the factory by id.
							if(1 == clip.effectMode)
							{
								trans = EffectFactory.createFromPath(appContext, clip.effectPath);
								LogUtil.d(null,"U3D_TEST TRANS_PATH:"+clip.effectPath);
								if(trans != null)
								{
									((U3dEffect)trans).setMatrix(testClass.getMatrix(true), testClass.getMatrix(false));
								}
							}
							else if(0 == clip.effectID)
							{
								if(null != md.getThemeInfo() && null != clip.clipEntity0.u3dEffectEntityPinP)
								{
									trans = EffectFactory.createFromPath(appContext, clip.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
									LogUtil.d(null,"U3D_TEST PINP_PATH:"+clip.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
									if(trans != null)
									{
										((U3dEffect)trans).setMatrix(testClass.getMatrix(true), testClass.getMatrix(false));
									}
								}
								else
								{
									trans = EffectFactory.create(appContext, clip.effectID);
								}
							}
							else
							{
								trans = EffectFactory.create(appContext, clip.effectID);
							}

							// A missing effect returns from the whole method, so the remaining
							// clips in the range are not added.
							if(trans == null)return;

							EffectItem trans_item = new EffectItem(trans, clip.startTime, clip.endTime);
							// With a first engine the item is a clip item fed by one or two
							// textures and optional filters; without one it is added as a plain
							// effect item tagged by its effect id.
							if(v0 != null)
							{
								trans_item.setInput(0, v0.getTexture());
								if(clip.clipEntity0.hasFiterEffect){
									trans_item.setFilter(0, EffectFactory.create(appContext, clip.clipEntity0.fiterEffectID));
								}
								if(v1 != null)
								{
									trans_item.setInput(1, v1.getTexture());
									if(clip.clipEntity1.hasFiterEffect){
										trans_item.setFilter(1, EffectFactory.create(appContext, clip.clipEntity1.fiterEffectID));
									}
								}
								vt.addClipItem(trans_item);
							}
							else
							{
								trans_item.setEffectType(EffectFactory.getEffectType(clip.effectID));
								vt.addEffectItem(trans_item);
							}

							// During a partial build that needs a reload, the loop stops after
							// index 1 so the rest is left to reloadClips.
							if(reloadPending && (reloadStart != -1 && reloadEnd != -1) && i == 1) {
								return;
							}

							if(EditorConfig.useMoveEffect) {
	                             if(null == moveEffect) {
	                            	 moveEffect = new MoveEffect();
	                             }
	                             // Move effects are applied for the first six clips of the range
	                             // and, when no reload is pending, for the last clip; exceptions
	                             // here only skip the move step.
	                             if(i <= istart + 5 || (!(reloadPending) && i == (iend-1))) {
	                            	 try {
	                            		 int fxType;
	                            		 // The move type comes from the theme when it sets one;
	                            		 // otherwise the title's move maps RANDOM to 1,
	                            		 // RANDOM_NOT_SQUARE to 2 and ALLLEFT to 3; anything else
	                            		 // gives 0.
	                            		 if(null != md.getThemeInfo() && (md.getThemeInfo().moveType != 0)) {
	                            			 fxType = md.getThemeInfo().moveType;
	                            		 }else if(null != md.getTitleEntity() && (md.getTitleEntity().getMove() != FxTitleEntity.Move.NONE)) {
	                            			 switch (md.getTitleEntity().getMove()) {
											 case RANDOM:
												fxType = 1;
												break;
											 case RANDOM_NOT_SQUARE:
												fxType = 2;
												break;
											 case ALLLEFT:
												fxType = 3;
												break;
											default:
												fxType = 0;
												break;
											 }
	                            		 }else {
	                            			 fxType = 0;
	                            		 }
	                            		 // getVideoTrack() 可能为空，所以捕获异常
	                            		 MoveEffect.apply(moveEffect, getVideoTrack(), videoTrackHolder, fxType);
	                            	 }catch(Exception e) {
	                            		 e.printStackTrace();
	                            	 }
	                             }
	                     }
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private VideoTrack getVideoTrack()
	{
		// Returns null when the view for the current mode is missing, which every caller checks or
		// guards with a catch.
		VideoTrack vt = null;
		if (false == EditorConfig.isBackgroundRender)
		{
			if(glView != null)
				vt = glView.getVideoTrack();
		}
		else
		{
			if(backgroundView != null)
				vt = backgroundView.getVideoTrack();
		}
		return vt;
	}

	/**
	 * Rebuilds some or all of the video track for a change type, then posts completion or starts a
	 * background reload of the remaining clips.
	 */
	public void initData(final int type, boolean isThread) {
		LogUtil.d("MyView", "initData(int type, boolean isThread) | type=" + type
				+ " isThread:" + isThread);
		// Re-entry is refused, and every early return below clears the flag again so later calls
		// are not blocked.
		if(initDataRunning) {
			LogUtil.d(null, TAG + ".initData return-1");
			return;
		}
		initDataRunning = true;

		if (mediaDatabase == null) {
			LogUtil.d(null, TAG + ".initData return-2");
			initDataRunning = false;
			return;
		}
		MediaDatabase2 md = mediaDatabase.copy();

		if (md == null) {
			LogUtil.d(null, TAG + ".initData return-3");
			initDataRunning = false;
			return;
		}

		VideoTrack vt = getVideoTrack();

		if (vt == null || renderer == null) {
			LogUtil.d(null, TAG + ".initData return-4");
			initDataRunning = false;
			return;
		}

		// The renderer's callback is set here for on-screen mode as well, so frame callbacks reach
		// this object only after a build starts.
		renderer.setCallback(this);

		// Removal by tag: 1 text (4), 4 stickers (5), 6 doodles (20), 7 weather (21) and 11
		// subtitles (2016). Types 8 and 10 remove every overlay tag, all clip items and the video
		// paths, and 5 removes nothing. Type 0 and every other value (2, 3 and 9 included) clear
		// the whole track.
		switch (type) {
		case 0:
			vt.clearAll();
			break;
		case 1:
			vt.removeEffectItems(4);
			vt.removeClipItems(4);
			break;
		case 4:
			vt.removeEffectItems(5);
			vt.removeClipItems(5);
			break;
		case 5:
			break;
		case 6:
			vt.removeEffectItems(20);
			vt.removeClipItems(20);
			break;
		case 7:
			vt.removeEffectItems(21);
			vt.removeClipItems(21);
			break;
		case 8:
		case 10:
			vt.removeEffectItems(4);
			vt.removeClipItems(4);
			vt.removeEffectItems(2016);
			vt.removeClipItems(2016);
			vt.removeEffectItems(5);
			vt.removeClipItems(5);
			vt.removeEffectItems(20);
			vt.removeClipItems(20);
			vt.removeEffectItems(46);
			vt.removeClipItems(46);
			vt.removeEffectItems(21);
			vt.removeClipItems(21);
			vt.removeEffectItems(22);
			vt.removeClipItems(22);
			vt.clearClipItems();
			resetVideoFilePath();
			break;
		case 11:
			vt.removeEffectItems(2016);
			vt.removeClipItems(2016);
			break;
		default:
			vt.clearAll();
			break;
		}

		LogUtil.d("MainActivity", "initData2 isThread:" + isThread);
		// The rebuild blocks below decide what is added back; for instance type 2 clears
		// everything and re-adds only effect clips, and type 3 only images.
		if (type == 0 || 9 == type || 3 == type) {
			addImageClips(vt, md);
		}

		LogUtil.d("MYVEIW", "WEATHERCANVAS");
		//涂鸦
		if (type == 0 || 9 == type || 6 == type || 10 == type) {
			addStickerClips(vt, md, 20);
		}

		// 贴纸
		if (type == 0 || 9 == type || 4 == type || 10 == type) {
			addStickerClips(vt, md, 5);
		}

		if (type == 0 || 9 == type || 11 == type || 10 == type) {
			addSubtitles(vt, md, 2016);
		}

		//字幕
		if (type == 0 || 9 == type || 1 == type || 10 == type) {
			addTextClips(vt, md);
		}

		// Audio is applied for types 0, 5 and 10 only, so type 9 rebuilds leave the previous
		// volumes in place.
		if (5 == type || type == 0 || 10 == type) {
			applyAudioTracks(vt, md);
		}

		if (type == 0 || 9 == type || 8 == type) {
			addTitle(vt, md, 22);
		}

		// 主题
		if (type == 0 || 9 == type || 10 == type) {
			addThemeEffects(vt, md);
		}

		if (type == 0 || 9 == type || 7 == type || 8 == type) {
			addStickerClips(vt, md, 21);
		}

		// 转场
		if (type == 0 || 9 == type || 2 == type || 8 == type || 10 == type) {
			addEffectClips(vt, md, type);
		}
		// Message 50 carries the type and is posted even when a reload follows.
		if (isThread) {
			LogUtil.d("MyView", "initData() handle FX_STATE_PLAY_REFRESH_REST_THREAD_COMPLETE isThread");
			Message m = new Message();
			m.what = 50;
			m.obj = type;
			mainHandler.sendMessage(m);
		}

		// A pending reload clears the range and hands over to reloadClips, which rebuilds the
		// whole list on a new thread; message 48 is posted only when no reload is needed.
		if (reloadPending && reloadStart != -1 && reloadEnd != -1) {
			LogUtil.d(null, TAG + ".initData need reload clips~"
					+ " isThread:" + isThread);
			initDataRunning = false;
			reloadPending = false;
			reloadStart = -1;
			reloadEnd = -1;
			reloadClips();
			return;
		} else {
			LogUtil.d(null, TAG
					+ ".initData reload clips finished~" + " isThread:" + isThread);
			initDataRunning = false;
			Message m = new Message();
			m.what = 48;
			mainHandler.sendMessage(m);
		}
		initDataRunning = false;
	}

	/***
	 * 设置渲染效果
	 *
	 * @param type 渲染的类型
	 *
	 */
	public void setOutputType(int type) {
		// The mode is stored before the track check, so a later reloadClips can apply it even if
		// no track existed now.
		renderMode = type;
		VideoTrack vt = getVideoTrack();
		if (null == vt) {
			return;
		}

		vt.setRenderMode(appContext,type);
	}

	public int getRenderMode() {
		return renderMode;
	}

	/***
	 * 设置视频静音
	 *
	 * @param mute  静音标志
	 * @param force 强制设置
	 *
	 */
	public void setVideoMute(boolean mute, boolean force) {
		// Mutes or unmutes the video engines feeding the items collected in the last
		// onBeginRender; errors from concurrent changes are only printed.
		LogUtil.d("setVideoVol", "MyView.setVideoMuteExt mute:" + mute + " force:" + force);
		if (renderItems != null) {
			try {
				int itemCnt = renderItems.size();
				for (int i = 0; i < itemCnt; i++) {
					EffectItem item = renderItems.get(i);
					GlRender pin1 = item.getInput(0);
					GlRender pin2 = item.getInput(1);
					FxEngine v1 = videoTrackHolder.findByTexture(pin1);
					FxEngine v2 = videoTrackHolder.findByTexture(pin2);
					if (v1 != null
							&& v1.getType() == MediaType.Video) {
						v1.setMute(mute, force);
					}

					if (v2 != null
							&& v2.getType() == MediaType.Video) {
						v2.setMute(mute, force);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 请求清除缓存
	 */
	public void requestClearBuffers() {
		clearBuffersRequested = true;
	}

	/***
	 * 清除视频缓存
	 */
	public void clearVideoBuffers() {
		// Clears the textures of video engines only; image engines keep their content.
		int size = videoTrackHolder.size();

		for (int i = 0; i < size; i++) {
			FxEngine v = videoTrackHolder.get(i);
			if (v != null
					&& v.getType() == MediaType.Video) {
				v.getTexture().clear();
				LogUtil.d("MyView", "clear buffer!!!!!!!");
			}
		}
	}

	/***
	 * 设置后台播放
	 *
	 * @param playing 是否播放标志
	 *
	 */
	public void setBackgroundPlaying(boolean playing) {
		// In background mode the view is paused or resumed to follow the request, except during
		// export, where it is only ever resumed so frames keep flowing.
		if (true == EditorConfig.isBackgroundRender) {
			if (null != backgroundView) {
				if(!outputRunning)
				{
					if(!playing && !backgroundView.isPaused())
						backgroundView.pause();
					else if(playing && backgroundView.isPaused())
						backgroundView.resume();
				}
				else
				{
					if(backgroundView.isPaused())
						backgroundView.resume();
				}
			}
		}
	}

	public void clearAVTimestamps() {
		// Clears the audio/video timestamps of every video engine; the export failure path calls
		// this after resetting the play state.
		int size = videoTrackHolder.size();
		for (int i = 0; i < size; i++) {
			FxEngine v = videoTrackHolder.get(i);
			if (v != null
					&& v.getType() == MediaType.Video) {
				v.clearAVTimeStamp();
				LogUtil.d(TAG, "pin " + i + "clearAVTimeStamp success");
			}
		}
	}

	private void beginOutput(int w, int h, ByteBuffer buf) {
		// Writes an export frame as a JPEG at quality 80 into the capture folder for frame
		// dumping. The file name is the counter padded to width 4 with spaces, so the seventh
		// capture is "   7.jpg". The folder is created on the first capture.
		captureCount++;
		Bitmap bmp = null;
		if (GlRender.pixelFormat == 1) {
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		} else {
			if (GlRender.pixelFormat == 2) {
				bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
		}
		bmp.copyPixelsFromBuffer(buf);
		String name = String.format("%4d", captureCount);
		if (captureCount == 1) {
			FileUtil.createDir(StoragePaths.getCaptureDir());
		}
		FileUtil.saveBitmap(
				bmp,
				StoragePaths.getCaptureDir() + name + ".jpg",
				80);
		bmp.recycle();
	}

	/**
	 * Makes room before an uncached image engine renders. When the cache is full it releases the
	 * entry at index max-2, e.g. with max 5 and five entries it releases index 3; engines already
	 * in the cache are left alone.
	 */
	private void trimImageCache(FxEngine v, boolean outputMode) {
		if (v != null && !v.cached) {
			if (v.getType() == MediaType.Image) {
				int maxImageCacheCount = EditorConfig.getMaxImageCache(outputMode);
				if (videoTrackHolder.imageCache.contains(v)) {
					// do nothing
				} else {
					if (videoTrackHolder.imageCache.size() >= maxImageCacheCount) {
						v = videoTrackHolder.imageCache.get(maxImageCacheCount - 2);
						v.cached = false;
						v.release();
						videoTrackHolder.imageCache.remove(v);
					}
				}
			}
		}
	}

	public void setSeekMoving(boolean isSeekMoving) {
		seekMoving = isSeekMoving;
		LogUtil.d(null, "isSeekMoving---111:" + isSeekMoving);
	}

	/***
	 * 渲染前处理
	 *
	 * @param time 当前渲染时间线
	 *
	 */
	@Override
	public void onBeginRender(float time) {
		// Runs before each frame: uploads pending theme bitmaps, then in preview renders the
		// active items' engines, keeps video engines playing or muted, and syncs or posts the
		// playback time.
		LogUtil.d(null, "Crash "+TAG+".BeginRender ----1" + " time:" + time);
		// The pending theme bitmaps become textures here, inside the render callback, and are
		// bound as item inputs: 0 for art and 1 for the watermark.
		if(themeEffectFront != null && themeEffectFront.needUpdate) {
			themeEffectFront.needUpdate = false;
			textureRender = new GlRender();
			textureRender.init();
			textureRender.setBitmap(themeEffectFront.bitmap, false);
			themeEffectFront.effectItem.setInput(0, textureRender);

		}

		LogUtil.d(null, "Crash "+TAG+".BeginRender ----2");
		if(themeEffectBack != null && themeEffectBack.needUpdate) {
			themeEffectBack.needUpdate = false;
			if(themeEffectBack.bitmap != null)
			{
				textureRender = new GlRender();
				textureRender.init();
				textureRender.setBitmap(themeEffectBack.bitmap, false);
				themeEffectBack.effectItem.setInput(0,  textureRender);
			}

			if(themeEffectBack.waterBitmap != null)
			{
				textureRender = new GlRender();
				textureRender.init();
				textureRender.setBitmap(themeEffectBack.waterBitmap, false);
				themeEffectBack.effectItem.setInput(1, textureRender);
			}
		}
		LogUtil.d(null, "Crash "+TAG+".BeginRender ----3");
		// Once an export has finished nothing else is done until resetPlayState clears encodeDone.
		if(true == encodeDone)return;
		LogUtil.d(null, "Crash "+TAG+".BeginRender ----4");
		// During export with output types other than 3 or 4 the frame callbacks do nothing more;
		// those frames are not driven from here.
		if(outputRunning && VideoCreator.getOutputType()!=3 && VideoCreator.getOutputType()!=4)return;
		LogUtil.d(null, "Crash "+TAG+".BeginRender ----5");
		if(null == testClass) {
			LogUtil.d(TAG, "testClass == null return");
			return;
		}
		LogUtil.d(null, "Crash "+TAG+".BeginRender ----6");
		renderItems.clear();
		renderItemsTemp.clear();
		VideoTrack vt = getVideoTrack();
		if(vt != null)
		{
			LogUtil.d(null, "Crash "+TAG+".BeginRender ----7");
			vt.collectClipItems(time, renderItems, renderItemsTemp);
			// The first frame with an unknown total fills it in and posts message 4 with the total
			// as its object.
			if (totalTime == 0) {
				totalTime = testClass.getMediaDatabase().getTotalDuration();
				Message m = new Message();
				m.what = 4;
				m.obj = totalTime;
				mainHandler.sendMessage(m);
			}
			if (clearBuffersRequested) {
				clearVideoBuffers();
				clearBuffersRequested = false;
			}

			LogUtil.d(null,"Crash "+TAG+".BeginRender ----8");
			try {
				int itemCnt = renderItems.size();
				for (int i = 0; i < itemCnt; i++) {
					EffectItem item = renderItems.get(i);

					GlRender pin1 = item.getInput(0);
					GlRender pin2 = item.getInput(1);
					FxEngine v1 = videoTrackHolder.findByTexture(pin1);
					FxEngine v2 = videoTrackHolder.findByTexture(pin2);

					// When both inputs are video only the second is rendered here, with a null
					// partner; otherwise the first is rendered with the second as its partner.
					boolean bothVideo = v1 != null && v2 != null && v1.getType() == MediaType.Video
							&& v2.getType() == MediaType.Video;
					if(v1 != null && !bothVideo)
					{
						boolean prevResetFlag = v1.cached;
						trimImageCache(v1, outputRunning);
						rendered = v1.render(renderer.getRenderContext(), time, v2);
						if(v1.getType() == MediaType.Image)
						{
							// An image engine that became cached during this render is recorded so
							// trimImageCache can evict it later.
							if(!prevResetFlag && v1.cached)
							{
								videoTrackHolder.imageCache.add(v1);
							}
						}
					}
					if(v2 != null)
					{
						boolean prevResetFlag = v2.cached;
						trimImageCache(v2, outputRunning);
						rendered = v2.render(renderer.getRenderContext(), time, null);
						if(v2.getType() == MediaType.Image)
						{
							if(!prevResetFlag && v2.cached)
							{
								videoTrackHolder.imageCache.add(v2);
							}
						}
					}
					renderWhilePaused = false;

					// While playing, video engines that already produced data more than once are
					// synced; before that they are muted and started.
					if(!outputRunning)
					{
						if(isRenderPlaying())
						{
							if(v1 != null && v1.getType() == MediaType.Video)
							{
								if (v1.isPlaying())
								{
									if(FxEngine.hasVideoDataTimes > 1) {
										v1.syncPlay();
									}else
									{
										setVideoMute(true,true);
									}
								}
								else
								{
									if(FxEngine.hasVideoDataTimes < 2) {
										setVideoMute(true,true);
										v1.play();

									}
								}
							}

							if(v2 != null && v2.getType() == MediaType.Video)
							{
								if (v2.isPlaying()) {
									if(FxEngine.hasVideoDataTimes > 1) {
										v2.syncPlay();
									}else {
										setVideoMute(true,true);
									}
								}
								else
								{
									if(FxEngine.hasVideoDataTimes < 2) {
										setVideoMute(true,true);
										v2.play();

									}
								}

							}

						}
						else
						{
							// When not playing, video engines are started to show the seek
							// position and unmuted unless seekType is 7.
							renderWhilePaused = true;
							if(v1 != null && v1.getType() == MediaType.Video &&
									(v2 == null || (v2 != null && v2.getType() == MediaType.Video)))
							{
								if (!v1.isPlaying()) {
									LogUtil.d("Seek", "seek BeginRender: pin1.playVideo");
									v1.play();
								}
								if (seekType != 7) {
									setVideoMute(false, false);
								}
							}

							if (v2 != null && v2.getType() == MediaType.Video)
							{
								if (!v2.isPlaying()) {
									LogUtil.d("Seek", "seek BeginRender: pin2.playVideo");
									v2.play();
								}
								if (seekType != 7) {
									setVideoMute(false, false);
								}
							}
						}
					}
				}
				LogUtil.d(null,"Crash "+TAG+".BeginRender ----9");
				if(!outputRunning) {
					// At or past the timeline end: paused with seekType 2 pauses and posts the end
					// time; paused otherwise stops, posts message 0, clears buffers and posts the
					// time.
					if(totalTime > 0 && renderer.getRenderTime() >= totalTime) {
						EditorConfig.waitVideoData = false;
						lastRenderTime = 0;
						if(renderer.isPaused()) {
							if(2 == seekType)  {
								pauseRender();
								Message m = new Message();

		                        Bundle data = new Bundle();
		                        m.what = 3;
		                        data.putFloat("cur_time", renderer.getRenderTime());
		                        data.putFloat("total_time", totalTime);
		                        m.setData(data);
		                        mainHandler.sendMessage(m);
								return;
							}

			                stopRender();
			                mainHandler.sendEmptyMessage(0);

			                clearVideoBuffers();

							Message m = new Message();
			                Bundle data = new Bundle();
			                m.what = 3;
			                data.putFloat("cur_time", renderer.getRenderTime());
			                data.putFloat("total_time", totalTime);
			                m.setData(data);
			                mainHandler.sendMessage(m);
			                return;
						}

						// When the end is reached while playing, only the first frame after a seek
						// moves back to the start of the last clip.
						if(!firstFrame)return;
						firstFrame = false;
						float time2 = 0f;
						ArrayList<MediaClip2> clips = mediaDatabase.getClipArray();
						if(clips != null)
						{
							int size = clips.size();
							if(size > 0) {
								if (size > 1) {
									// The start of the last clip is the sum of the other clips'
									// durations plus the effect durations of image clips after the
									// first. For example, durations 3, 4 and 5 with the second
									// clip an image with a 1 s effect give 3 + 1 + 4 = 8; one clip
									// gives 0.
									for (int i = 0; i < size; i++) {
										MediaClip2 clip = clips.get(i);
										if (i > 0 && clip.hasEffect) {
											if (MediaType.Image == clip.type) {
												time2 += clip.effectDuration;
											}
										}

										if (i != size - 1) {
											time2 += clip.duration;
										}
									}
								}
							}
						}

						seekTo(time2);

					} else if (!firstFrame && !isRenderPaused()) {
						// Normal playback after the first frame only stops waiting for video data;
						// no time is posted from here.
						EditorConfig.waitVideoData = false;
					} else {
						// Paused or first frame: the clip at the current time decides whether
						// render time follows the video decoder and whether the time should be
						// posted.
						float renderTime = renderer.getRenderTime();
						int index = testClass.getClipIndex(renderTime);
						LogUtil.d(null, "@@@@@@@"+ " index:"+index);
						MediaClip2 clip = testClass.getMediaDatabase().getClipArray().get(index);
						boolean isDisableUpdateRenderTime=false;
						boolean firstFrame_;
						boolean isRealPlayVideo;
						if(clip.type == MediaType.Video)
						{
							float currentTime = FxEngine.getCurrentVideoTime()/1000f;
							// The decoder position is mapped onto the timeline: a clip starting at
							// 10 s, trimmed at 2 s, with the decoder at 3.5 s, gives 11.5 s.
							float newTime = clip.gVideoClipStartTime+ currentTime-clip.trimStartTime;
							LogUtil.d(null, "@@@@@@@"+ "interval:"+(newTime-renderTime)+" newTime:"
									+newTime+" currentVideoTime:"+currentTime+" gVideoClipStartTime:"+clip.gVideoClipStartTime
									+" hasVideoDataTimes:"+FxEngine.hasVideoDataTimes);
							if(FxEngine.hasVideoDataTimes == 0) {
								lastRenderTime = clip.gVideoClipStartTime;
							}
							LogUtil.d(null, "isSeekMoving---222:" + seekMoving+" lastRenderTime:"+lastRenderTime+"--"+renderTime);
							if (seekMoving) {
								lastRenderTime = renderTime;
							}
							LogUtil.d(null, "isSeekMoving---555:" + seekMoving+" lastRenderTime:"+lastRenderTime+"--"+renderTime);
							LogUtil.d(null, "@@@@@@@"+ " curRenderTimeLocal:" + renderTime + " gVideoEffectStartTime:" + clip.gVideoEffectStartTime+
									" gVideoEffectEndTime:"+ clip.gVideoEffectEndTime);

							// Inside a clip's transition window the render time is never moved, so
							// the blend is not skipped.
							isDisableUpdateRenderTime=(clip.hasEffect)&&(renderTime>=clip.gVideoEffectStartTime)&&(renderTime<=clip.gVideoEffectEndTime);
							if((!isDisableUpdateRenderTime)&&(newTime>=0)&&(newTime>clip.gVideoClipStartTime))
							{
								LogUtil.d("TIME_SYNC", "@@@@@@@real update rendertime 111"+" newTime:"+newTime+" renderTime:"+renderTime);
								if(FxEngine.hasVideoDataTimes == 0) {
									if((clip.hasEffect) && (newTime<=clip.gVideoEffectEndTime))
									{
										isRealPlayVideo = true;
									} else {
										LogUtil.d("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 222"+" newTime:"+newTime+" renderTime:"+renderTime);
										LogUtil.d(null, "isSeekMoving---333:" + seekMoving);
										if (seekMoving) {
											lastRenderTime = newTime;
										}
										// skipTimeSync suppresses exactly one correction and then
										// clears itself.
										if (EditorConfig.skipTimeSync) {
											EditorConfig.skipTimeSync = false;
											isRealPlayVideo = false;
										} else {
											renderer.setRenderTime(newTime);
											isRealPlayVideo = false;
										}
									}
								}else {
									LogUtil.d("TIME_SYNC", "@@@@@@@real update rendertime 333" + " gap:" + Math.abs(newTime-renderTime)+" gap2:"+Math.abs(newTime-renderTime)+" gap3:"+(clip.gVideoClipEndTime-clip.gVideoClipStartTime-1f));
									// Once data has arrived, a correction happens only for gaps of
									// at least 0.1 s and at most the clip length minus 1 s; for a
									// 6 s clip, gaps from 0.1 to 5 s are corrected.
									if((Math.abs(newTime-renderTime)>= 0.1f)&&(Math.abs(newTime - renderTime)<=(clip.gVideoClipEndTime-clip.gVideoClipStartTime-1f))){
										if((clip.hasEffect) && (newTime<=clip.gVideoEffectEndTime))
										{
											isRealPlayVideo = true;
										} else {
											LogUtil.d("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 444"+" newTime:"+newTime+" renderTime:"+renderTime);
											LogUtil.d(null, "isSeekMoving---444:" + seekMoving);
											if (seekMoving) {
												lastRenderTime = newTime;
											}
											if (EditorConfig.skipTimeSync) {
												EditorConfig.skipTimeSync = false;
												isRealPlayVideo = false;
											} else {
												renderer.setRenderTime(newTime);
												isRealPlayVideo = false;
											}
										}
									} else {
										isRealPlayVideo = true;
									}
								}

							} else {
								isRealPlayVideo = true;
							}
							// Until video data has arrived MAX_WAIT times the frame never counts
							// as real playback, so no time is posted for it.
							if(FxEngine.hasVideoDataTimes<MAX_WAIT) {

								isRealPlayVideo=false;
							}

							// The renderer is told to wait for video data while paused and fewer
							// than 5 data arrivals have happened.
							if((FxEngine.hasVideoDataTimes < 5) && isRenderPaused()) {
								EditorConfig.waitVideoData = true;
							}else {
								EditorConfig.waitVideoData = false;
							}
							firstFrame_ = false;
						}
						else
						{
							// Non-video clips always post their time, since no decoder position
							// applies.
							lastRenderTime = renderer.getRenderTime();
							EditorConfig.waitVideoData = false;
							isRealPlayVideo=true;
							firstFrame_ = true;
						}
						LogUtil.d(null, "@@@@@@@ lastRenderTime:" + lastRenderTime+" renderTime:"+renderer.getRenderTime());

						if (isRenderPlaying()) {
							if (firstFrame) {
								firstFrame_ = true;
							}
							firstFrame = false;
						} else {
							firstFrame = true;
						}
						LogUtil.d(null, "UPDATE_CURRENT_TIME   " + firstFrame_ + "   " + isRealPlayVideo + "   " + lastRenderTime +"   "+renderer.getRenderTime()+"\n");
						// Posts message 3 on first frames, or on real playback whose time is not
						// behind the last posted one; first-frame posts leave lastRenderTime
						// unchanged.
						if((firstFrame_)|| (isRealPlayVideo&&(lastRenderTime <= renderer.getRenderTime()))) {
							if(!firstFrame_) {
								lastRenderTime=renderer.getRenderTime();
							}
							Message m = new Message();
							Bundle data = new Bundle();
							m.what = 3;
							data.putFloat("cur_time",  renderer.getRenderTime());
							data.putFloat("total_time", totalTime);
							m.setData(data);
							mainHandler.sendMessage(m);
						}

						if(!rendered) {
							setVideoMute(true, false);
						}

						// Master volume is 0 when videos are muted, otherwise the manager's video
						// volume at the current millisecond. volumeDirty applies only to this one
						// frame and is then cleared.
						if(EditorConfig.useVolumeManager){
							if(seekType != 7) {
								if(mediaDatabase.isVideosMute) {
									FxEngine.getMaster().setVolume(0,volumeDirty);
								}
								else {
									FxEngine.getMaster().setVolume(
											FxVolumeManager.getInstance().getVideoVolume((int) (renderer.getRenderTime()*1000),1),volumeDirty);
								}
				  			}
							volumeDirty = false;
						}
					}
				}
			} catch (Exception e) {
			    LogUtil.d("ClearVideoPath", "BeginRender MyView.resetVideoFilePath");
				e.printStackTrace();
				// Any exception while rendering resets the video file paths, which
				// resetVideoFilePath skips during export.
				resetVideoFilePath();
				LogUtil.d("dbg3", "Error ArrayIndexOutOfBoundsException:\u62a5\u9519");
			}
			LogUtil.d(null,"Crash "+TAG+".BeginRender ----9");
		}
	}

	void reloadClips() {
		// Rebuilds on a new thread with the whole clip range, then applies the saved render mode
		// again.
		new Thread(new Runnable() {

			@Override
			public void run() {

				LogUtil.d(TAG, TAG+".reloadClips reloadType:" + reloadType);
				LogUtil.d(TAG, "Init TestClass " +TAG+".reloadClips reloadType:" + reloadType);

				reloadStart = -1;
				reloadEnd = -1;
				initData(reloadType,false);
				setOutputType(renderMode);
			}
		}).start();
	}

	ByteBuffer getOutputBuffer() {
		// On-screen mode reads into the frame renderer's own buffer; background mode uses the
		// shared static buffer.
		if (false == EditorConfig.isBackgroundRender)
			return glFrame.getBuffer();
		else
			return outputBuffer;

	}

	/***
	 * 渲染像素读取
	 */
	private void readPixelsByMode(int videoW, int videoH, ByteBuffer buf) {
		((Buffer) outputBuffer).position(0);
		// Rewinds the shared buffer, then reads RGBA 8888 for pixel format 2 and RGB565 otherwise;
		// the target must hold width*height*4 or *2 bytes.
		if(GlRender.pixelFormat == 2)
		{
			GLES20.glReadPixels(0, 0, videoW, videoH, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
		}
		else
		{
			//Read pixels from OpenGL to RGB565
			GLES20.glReadPixels(0, 0, videoW, videoH, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buf);
		}
	}

	private void readPixelsRgb565(int videoW, int videoH, ByteBuffer buf)
	{
		((Buffer) outputBuffer).position(0);
		// Always reads RGB565, used when the snapshot would otherwise need a larger 32-bit buffer.
		GLES20.glReadPixels(0, 0, videoW, videoH, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buf);
	}

	private void clearOutputBuffer()
	{
		// Resets position and limit of whichever buffer getOutputBuffer returns, after a snapshot
		// has been saved.
		if(false == EditorConfig.isBackgroundRender)
		{
			((Buffer) glFrame.getBuffer()).clear();
		}
		else
		{
			((Buffer) outputBuffer).clear();
		}
	}

	@Override
	public void onEndRender(float time) {

		// Runs after each frame: saves a requested snapshot, and during export reads or hands off
		// the frame, encodes it, advances the export clock and handles completion or failure.
		LogUtil.d(null,"Crash "+TAG+".EndRender ----1" + " time:" + time);
		if(true == encodeDone)return;

		LogUtil.d(null,"Crash "+TAG+".EndRender ----2");
		if (outputRunning && VideoCreator.getOutputType()!=3 && VideoCreator.getOutputType()!=4) return;
		LogUtil.d(null,"Crash "+TAG+".EndRender ----3");
		// In background mode the first two frames after startOutput are skipped before any pixels
		// are read.
		if(true == EditorConfig.isBackgroundRender && warmupFrames < 2)
		{
			warmupFrames++;
			return;
		}

		LogUtil.d(null,"Crash "+TAG+".EndRender ----4");
		if(captureRequested && getView() != null) {

			int view_width = getView().getWidth();
			int view_height = getView().getHeight();

			LogUtil.d("MyView", "needCaptureVideo getWidth:" + view_width + " getHeight:" + view_height);

			int dooleSize = EditorActivity.maxSize*EditorActivity.maxSize*2;
			// Sizes are rounded down to even numbers, e.g. 721x1281 becomes 720x1280.
			view_width = (view_width / 2) * 2;
			view_height = (view_height / 2) * 2;
			LogUtil.d("MyView", "after adjust needCaptureVideo getWidth:" + view_width + " getHeight:" + view_height);

			LogUtil.d("MyView", "dooleSize = " + dooleSize);

			captureRequested = false;
			if(!EditorConfig.isBackgroundRender) {
				glFrame.setTarget(FxEngine.renderTarget);
				// When maxSize squared at 2 bytes exceeds the maximum view area, the snapshot is
				// read and stored as RGB565 instead of 32-bit.
				if (dooleSize > EditorConfig.maxViewHeight * EditorConfig.maxViewWidth) {
					glFrame.readPixelsRgb565(view_width, view_height);
				}
				else {
					glFrame.readPixels(view_width, view_height);
				}
			} else {
				backgroundView.setBuffer(outputBuffer);
				if (GlRender.pixelFormat == 2 && dooleSize > EditorConfig.maxEncodeHeight*EditorConfig.maxEncodeHeight) {
					readPixelsRgb565(view_width,view_height,outputBuffer);
				}
				else {
					readPixelsByMode(view_width,view_height,outputBuffer);
				}
			}

			ByteBuffer outbuf = getOutputBuffer();
			if (outbuf != null) {
				Bitmap bmp = null;

				// 缓冲区超过最大尺寸时使用 RGB565
				if (dooleSize > EditorConfig.maxViewHeight*EditorConfig.maxViewWidth) {
					bmp = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.RGB_565);
				}
				else {
					if (GlRender.pixelFormat == 1) {
						bmp = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.RGB_565);
					} else if (GlRender.pixelFormat == 2) {
						bmp = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.ARGB_8888);
					}
				}

				if (bmp != null) {
					bmp.copyPixelsFromBuffer(outbuf);

					Matrix matrix = new Matrix();

					// glReadPixels returns rows bottom-up; mirroring horizontally and then
					// rotating 180 degrees amounts to a vertical flip that puts the image upright.
					matrix.postScale(-1,1);     //镜像水平翻转
					matrix.postRotate(180);

					Bitmap reverseBitmap = Bitmap.createBitmap(bmp, 0, 0, view_width, view_height, matrix, true);
					if (!bmp.isRecycled()) {
						bmp.recycle();
					}

					if (null != reverseBitmap) {
						// The snapshot is saved at quality 85 and event 5 is posted to announce
						// it.
						FileUtil.saveBitmap(reverseBitmap, StoragePaths.getCaptureImagePath(), 85);
						EventBus.getInstance().post(5, (Object) null);
						if (!reverseBitmap.isRecycled()) {
							reverseBitmap.recycle();
						}
					}
					clearOutputBuffer();
				}
			}
		}
		LogUtil.d(null,"Crash "+TAG+".EndRender ----5");
		// Export frames are handled only when the engines actually rendered and the export clock
		// has not reached the total.
		if(outputRunning && rendered) {
			LogUtil.d(null,"Crash "+TAG+".EndRender ----6");
			if(!(totalTime > 0 && outputCurrentTime >= totalTime))
			{
				LogUtil.d(null,"Crash "+TAG+".EndRender ----7");
				int view_width = renderer.getOutputWidth();
				int view_height = renderer.getOutputHeight();
				// With hardware encoding only the output path is recorded here; encoding itself
				// runs in the EncodeThread started by startOutput.
				if(EditorConfig.isHardwareEncode)
				{
					LogUtil.d(null, "Crash "+TAG+".EndRender ----7-1");
					if (!endingOutput) {
						endingOutput = true;
						encodeFilePath = StoragePaths.getOutputPath(1);
						LogUtil.d(null,"Crash "+TAG+".EndRender ----7-1-1");
					}
				}
				else if(!EditorConfig.isHardwareEncode) {
					LogUtil.d("MyView", "setBuffer begin: w = " + view_width + " h = " + view_height);
					LogUtil.d(null, "Crash "+TAG+".EndRender ----7-2");
					if(!EditorConfig.isBackgroundRender) {
						glFrame.setTarget(FxEngine.renderTarget);
						// A landscape frame wider than maxSize is read and encoded with width and
						// height swapped, e.g. 1920x1080 with maxSize 1280 is read as 1080x1920,
						// and prepareEncode receives 1 as its second argument.
						if (view_width > view_height && view_width > EditorActivity.maxSize) {
							glFrame.readPixels(view_height, view_width);
							LogUtil.d(null, "Crash "+TAG+".EndRender ----7-2-1");
						} else {
							glFrame.readPixels(view_width, view_height);
							LogUtil.d(null,"Crash "+TAG+".EndRender ----7-2-2");
						}
					}
					LogUtil.d(null,"Crash "+TAG+".EndRender ----8");
					// The software encoder is set up on the first exported frame: temp file, size,
					// 25 fps and the quality flag as the first prepareEncode argument.
					if (!endingOutput) {
						LogUtil.d(null,"Crash "+TAG+".EndRender ----8-1");
						endingOutput = true;
						encodeFilePath = StoragePaths.getOutputPath(1);
						VideoEncoder.newEncFile(StoragePaths.getTempVideoPath());
						LogUtil.d(null,"Crash "+TAG+".EndRender ----8-2");
						if(view_width > view_height && view_width > EditorActivity.maxSize){
							VideoEncoder.setWidth(view_height);
							VideoEncoder.setHeight(view_width);
							LogUtil.d(null,"Crash "+TAG+".EndRender ----8-2-1");
						}
						else {
							VideoEncoder.setWidth(view_width);
							VideoEncoder.setHeight(view_height);
							LogUtil.d(null,"Crash "+TAG+".EndRender ----8-2-2");
						}

						VideoEncoder.setFPS(25.0f);
						LogUtil.d("MyView", "VideoEncoder setWidth " + view_width);
						LogUtil.d("MyView", "VideoEncoder setHeight " + view_height);
						LogUtil.d("MyView", "VideoEncoder setFPS " + 25.0f);

						LogUtil.d(null,"Crash "+TAG+".EndRender ----8-3");
						if(EditorConfig.highQualityEncode) {
							if (view_width > view_height && view_width > EditorActivity.maxSize) {
								VideoEncoder.prepareEncode(1, 1);
								LogUtil.d(null,"Crash "+TAG+".EndRender ----8-3-1-1");
							} else {
								VideoEncoder.prepareEncode(1, 0);
								LogUtil.d(null,"Crash "+TAG+".EndRender ----8-3-1-2");
							}
						}
						else {
							if (view_width > view_height && view_width > EditorActivity.maxSize) {
								VideoEncoder.prepareEncode(0, 1);
								LogUtil.d(null,"Crash "+TAG+".EndRender ----8-3-2-1");
							} else {
								VideoEncoder.prepareEncode(0, 0);
								LogUtil.d(null,"Crash "+TAG+".EndRender ----8-3-2-2");
							}
						}
					}
					LogUtil.d(null,"Crash "+TAG+".EndRender ----9");
					ByteBuffer outbuf = getOutputBuffer();
					LogUtil.d(null,"Crash "+TAG+".EndRender ----A");
					if(EditorConfig.dumpFrames) {
						LogUtil.d(null,"VideoTimeTest 3333 renderTime:" + time);

						if (view_width > view_height && view_width > EditorActivity.maxSize) {
							beginOutput(view_height, view_width, outbuf);
						} else {
							beginOutput(view_width, view_height, outbuf);
						}
					}
					LogUtil.d(null,"Crash "+TAG+".EndRender ----B");
					// The encoder entry matches the buffer layout: RGB32 for format 2, RGB565 for
					// format 1 and any other value.
					switch (GlRender.pixelFormat) {
						case 1:
							LogUtil.d("EndRender", "encodeFramefromRgb565 called");
							encodeResult = VideoEncoder.encodeFramefromRgb565(outbuf);
							LogUtil.d(null,"Crash "+TAG+".EndRender ----B-1");
							break;
						case 2:
							LogUtil.d("EndRender", "encodeFramefromRgb32 called");
							encodeResult = VideoEncoder.encodeFramefromRgb32(outbuf);
							LogUtil.d(null,"Crash "+TAG+".EndRender ----B-2");
							break;
						default:
							LogUtil.d("EndRender", "encodeFramefromRgb default called");
							encodeResult = VideoEncoder.encodeFramefromRgb565(outbuf);
							LogUtil.d(null,"Crash "+TAG+".EndRender ----B-3");
							break;
					}

				}
				LogUtil.d(null,"Crash "+TAG+".EndRender ----C");
				frameCount++;
				LogUtil.d("JNIMsg", "EndRender output_frameCnt:" + frameCount + " output_current_time1:" + outputCurrentTime +" renderTime:"+time);
				// Each emitted frame moves the export clock by 0.04 s, rounded to keep the sum
				// from drifting.
				outputCurrentTime = outputCurrentTime + 0.04f;
				outputCurrentTime = MathUtil.round(outputCurrentTime, 2, 4);

				LogUtil.d("JNIMsg", "EndRender output_current_time2:" + outputCurrentTime + " renderFlags.length:"+(renderFlags != null ? String.valueOf(renderFlags.length) : "null"));

				// 不需要重新渲染的帧直接重复编码上一帧
				if(renderFlags != null && !EditorConfig.isHardwareEncode)
				{
					ByteBuffer outbuf = getOutputBuffer();
					if (frameCount < renderFlags.length) {
						LogUtil.d("JNIMsg", "EndRender renderFlags:"+!renderFlags[frameCount]+" output_video_time:"+totalTime);
						while (false == renderFlags[frameCount] && outputCurrentTime <= totalTime) {

							switch (GlRender.pixelFormat) {
								case 1:
									LogUtil.d("EndRender", "encodeFramefromRgb565 called");
									encodeResult = VideoEncoder.encodeFramefromRgb565(outbuf);
									break;
								case 2:
									LogUtil.d("EndRender", "encodeFramefromRgb32 called");
									encodeResult = VideoEncoder.encodeFramefromRgb32(outbuf);
									break;
								default:
									LogUtil.d("EndRender", "encodeFramefromRgb default called");
									encodeResult = VideoEncoder.encodeFramefromRgb565(outbuf);
									break;
							}

							frameCount++;
							LogUtil.d("JNIMsg", "output_frameCnt =" + frameCount);
							outputCurrentTime = outputCurrentTime + 0.04f;
							outputCurrentTime = MathUtil.round(outputCurrentTime, 2, 4);
							LogUtil.d("JNIMsg", "output_current_time2 =" + outputCurrentTime);

							if (totalTime > 0) {
								// Percent is (ms * 100) / total ms in integers: 3.2 s of 12.8 s
								// gives 320000 / 12800 = 25.
								int fake_cuttent_time = (int) (outputCurrentTime * 1000) * 100;
								int total = (int) (totalTime * 1000);
								if (total > 0) {

									try {
										int ii = fake_cuttent_time / total;
										outputHandler.sendEmptyMessage(ii);
									} catch (Exception e) {
										e.printStackTrace();
										LogUtil.e("EndRender", "Error by zero");
									}
								} else {
									LogUtil.e("EndRender_total", "total=zero==================");
								}
							}
							if (frameCount == renderFlags.length) {
								LogUtil.e("JNIMsg", "output_frameCnt overflow");
								break;
							}
						}
					}
				}
				LogUtil.d(null,"Crash "+TAG+".EndRender ----D");
				if(0 == totalTime)
				{
					totalTime = testClass.getMediaDatabase().getTotalDuration();
					LogUtil.d("JNIMsg", "EndRender output_video_time:"+totalTime);
				}
				// The renderer is moved to the export clock so the next callback draws the next
				// frame's time, skipping times covered by repeated frames.
				renderer.setRenderTime(outputCurrentTime);  //更新当前时间
				LogUtil.d(null,"Crash "+TAG+".EndRender ----E"+ " time:" + time + " renderTime:" + renderer.getRenderTime() + " output_current_time:" + outputCurrentTime + " output_video_time:" + totalTime);
				// Completion: the software path ends the encoder and starts the audio/video mux
				// with the frame count; the hardware path only aborts the provider and finishes.
				// encodeDone then stops both callbacks.
				if (outputCurrentTime >= totalTime) {
					if(!EditorConfig.isHardwareEncode) {
						LogUtil.d(null,"Crash "+TAG+".EndRender ----E-1");
						LogUtil.d("JNIMsg", "VideoEncoder.endEncode called");
						VideoEncoder.endEncode();
						LogUtil.d("JNIMsg", "VideoProvider AbortEncoding");
						VideoProvider.AbortEncoding();
						VideoCreator.finishEncoding();
						//开始音视频混合
						LogUtil.d("JNIMsg", "Start audio/video mux");
						VideoCreator.mainExport(appContext,encodeFilePath,StoragePaths.getTempVideoPath(),frameCount);
					}
					else
					{
						LogUtil.d(null,"Crash "+TAG+".EndRender ----E-2");
						LogUtil.d("JNIMsg", "VideoProvider AbortEncoding");
						VideoProvider.AbortEncoding();
						VideoCreator.finishEncoding();
					}
					endingOutput = false;
					encodeDone = true;
				} else {
					// A failed encode before the end abandons the export, aborts the encoder side,
					// returns to preview through resetPlayState and posts message 23.
					if(!encodeResult) {
						outputRunning = false;
						outputBegun = false;
						LogUtil.d("JNIMsg", "VideoEncoder.endEncode called");
						LogUtil.d(null,"Crash "+TAG+".EndRender ----E-3");
						if(!EditorConfig.isHardwareEncode) {
							VideoEncoder.endEncode();
							LogUtil.d("JNIMsg", "VideoProvider AbortEncoding");
							VideoProvider.AbortEncoding();
							LogUtil.d(null, "Crash "+TAG+".EndRender ----E-4");
						}
						else
						{
							LogUtil.d("JNIMsg", "VideoProvider AbortEncoding");
							VideoProvider.AbortEncoding();
							LogUtil.d("JNIMsg", "EncodeThread.SetEncodingAbort");
							EncodeThread.setEncodingAbort();
							LogUtil.d(null,"Crash "+TAG+".EndRender ----E-5");
						}

						LogUtil.d(null,"Crash "+TAG+".EndRender ----E-6");
						endingOutput = false;
						ExportCrashUtil.getInstance().reset();
						FxEngine.clearVideoPath();
						resetPlayState();
						clearAVTimestamps();
						Message m = new Message();
						m.what = 23;
						mainHandler.sendMessage(m);
						LogUtil.d(null,"Crash "+TAG+".EndRender ----E-7");
						LogUtil.d("JNIMsg", "resetVideoFilePath");
					}
				}
				LogUtil.d(null,"Crash "+TAG+".EndRender ----F");
				// Progress is reported after every frame, including the final one, whose value may
				// exceed 100 and is then dropped by outputHandler.
				if (totalTime > 0) {
					int fake_cuttent_time = (int) (outputCurrentTime * 1000) * 100;
					int total = (int) (totalTime * 1000);
					if (total > 0) {

						try {
							int i = fake_cuttent_time / total;
							outputHandler.sendEmptyMessage(i);
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("EndRender", "Error:total by zero");
						}
					} else {
						LogUtil.e("EndRender_total", "total=zero=====================");
					}
				}
				LogUtil.d(null,"Crash "+TAG+".EndRender ----G");
			}
		}
	}

	int[] getClipSize(float time)
	{
		// Returns the size of the first clip whose half-open range [start, end) contains the time,
		// or {0, 0} when none does.
		int[] res = new int[]{0,0};
		MediaDatabase2 md = testClass.getMediaDatabase();
		if(md != null)
		{
			ArrayList<MediaClip2> clipList = md.getClipArray();
			if(clipList != null && clipList.size() > 0)
			{
				for(MediaClip2 clip : clipList)
				{
					if(time >= clip.gVideoClipStartTime && time < clip.gVideoClipEndTime)
					{
						res[0] = clip.width;
						res[1] = clip.height;
						break;
					}
				}
			}
		}

		return res;
	}

	@Override
	public void onRenderCreated() {
	}

	@Override
	public void onFrameAvailable(SurfaceTexture arg0) {
		// Frame-available notifications are accepted but do nothing.
		synchronized (this) {
		}
	}

	private int getAspectPreset(int outputWidth, int outputHeight)
	{
		double video_aspect_ratio;
		// Uses the long side over the short side: 1280x720 gives 1.78 and the wide preset, 640x480
		// gives 1.33 and the normal preset, and anything below 1.3 gets the square preset.
		if(outputWidth >= outputHeight)
		{
			video_aspect_ratio = (outputWidth + 0.0f) / (outputHeight + 0.0f);
		}
		else
		{
			video_aspect_ratio = (outputHeight + 0.0f) / (outputWidth + 0.0f);
		}
		int aspectPreset = EditorConfig.sizeWide;
		if(video_aspect_ratio < 1.3f)
			aspectPreset = EditorConfig.sizeSquare;
        else if(video_aspect_ratio < 1.7f)
        	aspectPreset =  EditorConfig.sizeNormal;
		return aspectPreset;
	}

	private void setViewSize(int view_width, int view_height)
	{
		// In background mode without a fixed size, the view's aspect is fitted into the configured
		// maximum view box in multiples of 8; otherwise the view size is used as is.
		if(true == EditorConfig.isBackgroundRender && true != EditorConfig.fixedViewSize)
		{
			float view_aspect_ratio = (view_width + 0.0f) / (view_height + 0.0f);
			float max_view_aspect_ratio = (EditorConfig.maxViewWidth + 0.0f) / (EditorConfig.maxViewHeight + 0.0f);
			if(view_aspect_ratio <= 1.0)
			{
				viewMaxWidth = EditorConfig.maxViewWidth;
				// Portrait example: max 720x1280 with a 540x960 view (0.5625) gives 720 by
				// 720/0.5625 = 1280, which is not below the max ratio, so 720x1280 stays.
				viewMaxHeight = (((int)((EditorConfig.maxViewWidth + 0.0f) / view_aspect_ratio)) / 8) * 8;
			}
			else
			{
				// In landscape the fixed side uses maxViewWidth as the height, so the width is the
				// scaled one.
				viewMaxWidth = (((int)((EditorConfig.maxViewWidth + 0.0f) * view_aspect_ratio)) / 8) * 8;
				viewMaxHeight = EditorConfig.maxViewWidth;
			}
			if(view_aspect_ratio < 1.0 && view_aspect_ratio < max_view_aspect_ratio)
			{
				viewMaxHeight = EditorConfig.maxViewHeight;
				viewMaxWidth = (((int)(view_aspect_ratio * (EditorConfig.maxViewHeight + 0.0f))) / 8) * 8;
			}
			else if(view_aspect_ratio > 1.0 && view_aspect_ratio > (1.0f / max_view_aspect_ratio))
			{
				viewMaxWidth = EditorConfig.maxViewHeight;
				viewMaxHeight = (((int)((EditorConfig.maxViewHeight + 0.0f) / view_aspect_ratio)) / 8) * 8;
			}
		}
		else
		{
			viewMaxWidth = view_width;
			viewMaxHeight = view_height;
		}
	}

	/**
	 * Chooses the export resolution from the view shape, the largest clip, the encoder limits and
	 * the largest input video, then snaps to common sizes. It returns {width, height,
	 * maxInputWidth, maxInputHeight}.
	 */
	public int[] computeOutputSize(int view_width, int view_height)
	{
		int maxInputVideoWidth = 0;
		int maxInputVideoHeight = 0;
		screenMaxWidth = VideoEditorApplication.screenWidth;
		screenMaxHeight = VideoEditorApplication.screenHeight;
		LogUtil.d("JNIMsg","ScreenMaxWidth = " + screenMaxWidth);
		LogUtil.d("JNIMsg","ScreenMaxHeight = " + screenMaxHeight);
		LogUtil.d("JNIMsg","view_width = " + view_width);
		LogUtil.d("JNIMsg","view_height = " + view_height);
		setViewSize(view_width,view_height);
		try
		{
			double view_aspect_ratio = (viewMaxWidth + 0.0f) / (viewMaxHeight + 0.0f);

			LogUtil.d("JNIMsg","ViewMaxWidth = " + viewMaxWidth);
			LogUtil.d("JNIMsg","ViewMaxHeight = " + viewMaxHeight);
			LogUtil.d("JNIMsg","aspect_ratio = " + view_aspect_ratio);

			ArrayList<MediaClip2> clipAllList = mediaDatabase.getClipArray();
			int clipNum = clipAllList.size();
			LogUtil.d("JNIMsg","clip totoal num = " + clipNum);

			int MaxVideoWidth_MediaClip = 0;
			int maxVideoHeight_MediaClip = 0;

			for(int i = 0 ; i < clipNum ; i++)
			{
				int videoWidth = clipAllList.get(i).width;
				int videoHeight = clipAllList.get(i).height;
				int videoRotation = clipAllList.get(i).rotation;
				MediaType clipType = clipAllList.get(i).type;
				LogUtil.d("JNIMsg"," the " + i + "clip videoWidth = " + videoWidth + "clip videoHeight = " + videoHeight);
				LogUtil.d("JNIMsg"," the " + i + "clip rotation = " + videoRotation);
				// Clips rotated by 90 degrees either way contribute swapped width and height to
				// the largest-clip box.
				if((videoRotation != 90) && (videoRotation != -90))
				{
					if(videoWidth > MaxVideoWidth_MediaClip)
						MaxVideoWidth_MediaClip = videoWidth;
					if(videoHeight > maxVideoHeight_MediaClip)
						maxVideoHeight_MediaClip = videoHeight;
				}
				else
				{
					if(videoHeight > MaxVideoWidth_MediaClip)
						MaxVideoWidth_MediaClip = videoHeight;
					if(videoWidth > maxVideoHeight_MediaClip)
						maxVideoHeight_MediaClip = videoWidth;
				}
				// The largest input is tracked by area over video clips only, using unrotated
				// sizes.
				if(clipType == MediaType.Video) {
					if (videoWidth*videoHeight > maxInputVideoWidth*maxInputVideoHeight) {
						maxInputVideoWidth = videoWidth;
						maxInputVideoHeight = videoHeight;
					}
				}
			}
			LogUtil.d("JNIMsg", " the input video max width =" + maxInputVideoWidth + "max height = " + maxInputVideoHeight);
			int MaxVideoWidth = 0;
			int maxVideoHeight = 0;
			MaxVideoWidth = (MaxVideoWidth_MediaClip / 8) * 8;
			maxVideoHeight = (maxVideoHeight_MediaClip / 8) * 8;
			LogUtil.d("JNIMsg"," the media clip max width =" + MaxVideoWidth + "max height = " + maxVideoHeight);

			int WidthMaintainAspect = 0;
			int HeightMaintainAspect = 0;
			WidthMaintainAspect = (((int)(maxVideoHeight * view_aspect_ratio)) / 8) * 8;
			HeightMaintainAspect = (((int)(MaxVideoWidth / view_aspect_ratio)) / 8) * 8;
			LogUtil.d("JNIMsg"," WidthMaintainAspect = " + WidthMaintainAspect);
			LogUtil.d("JNIMsg"," HeightMaintainAspect = " + HeightMaintainAspect);
			int video_max_result_width = 0;
			int video_max_result_height = 0;
			// The largest clip is fitted to the view aspect. For example, view 0.5625 and clips up
			// to 1920x1080 give 600 and 3408 as the matched sides, so 1920x3408, which the view
			// box then limits to 720x1280.
			if(MaxVideoWidth > WidthMaintainAspect)
			{
				video_max_result_width = MaxVideoWidth;
				video_max_result_height = HeightMaintainAspect;
			}
			else if(maxVideoHeight > HeightMaintainAspect)
			{
				video_max_result_width = WidthMaintainAspect;
				video_max_result_height = maxVideoHeight;
			}
			else
			{
				video_max_result_width = MaxVideoWidth;
				video_max_result_height = maxVideoHeight;
			}

			if(video_max_result_width <= viewMaxWidth && video_max_result_height <= viewMaxHeight)
			{
				outVideoWidth = video_max_result_width;
				outVideoHeight = video_max_result_height;
			}
			else
			{
				outVideoWidth = viewMaxWidth;
				outVideoHeight = viewMaxHeight;
			}

			int maxencodeWidth = 0;
			int maxencodeHeight = 0;

			// The encode limit box is turned to match the view orientation.
			if(view_aspect_ratio <= 1.0)
			{
				maxencodeWidth = EditorConfig.maxEncodeWidth;
				maxencodeHeight = EditorConfig.maxEncodeHeight;
			}
			else
			{
				maxencodeWidth = EditorConfig.maxEncodeHeight;
				maxencodeHeight = EditorConfig.maxEncodeWidth;

			}
			double min_aspect_ratio = 0;
			double max_aspect_ration = 0;
			min_aspect_ratio = (EditorConfig.maxEncodeWidth + 0.0f) / (EditorConfig.maxEncodeHeight + 0.0f);
			max_aspect_ration = (EditorConfig.maxEncodeHeight + 0.0f) / (EditorConfig.maxEncodeWidth + 0.0f);
			int MaxOutputWidthMaintainAspect = 0;
			int MaxOutputHeightMaintainAspect = 0;
			LogUtil.d("JNIMsg"," aspect_ratio = " + view_aspect_ratio);
			LogUtil.d("JNIMsg"," min_aspect_ratio = " + min_aspect_ratio);
			LogUtil.d("JNIMsg"," max_aspect_ratio = " + max_aspect_ration);
			// The encode limit keeps the view aspect, fixing whichever side hits the box first,
			// with the other side rounded down to a multiple of 8.
			if(view_aspect_ratio <= 1.0 && view_aspect_ratio >= min_aspect_ratio)
			{
				MaxOutputWidthMaintainAspect = maxencodeWidth;
				MaxOutputHeightMaintainAspect = (((int)(MaxOutputWidthMaintainAspect / view_aspect_ratio)) / 8) * 8;
			}
			else if(view_aspect_ratio <= 1.0 && view_aspect_ratio < min_aspect_ratio)
			{
				MaxOutputHeightMaintainAspect = maxencodeHeight;
				MaxOutputWidthMaintainAspect = (((int)(MaxOutputHeightMaintainAspect * view_aspect_ratio) / 8) * 8);
			}
			else if(view_aspect_ratio > 1.0 && view_aspect_ratio >= max_aspect_ration)
			{
				MaxOutputWidthMaintainAspect = maxencodeWidth;
				MaxOutputHeightMaintainAspect = (((int)(MaxOutputWidthMaintainAspect / view_aspect_ratio)) / 8) * 8;
			}
			else if(view_aspect_ratio > 1.0 && view_aspect_ratio < max_aspect_ration)
			{
				MaxOutputHeightMaintainAspect = maxencodeHeight;
				MaxOutputWidthMaintainAspect = (((int)(MaxOutputHeightMaintainAspect * view_aspect_ratio) / 8) * 8);
			}
			if(MaxOutputHeightMaintainAspect > maxencodeHeight)
			{
				MaxOutputHeightMaintainAspect = maxencodeHeight;
			}
			if(MaxOutputWidthMaintainAspect > maxencodeWidth)
			{
				MaxOutputWidthMaintainAspect = maxencodeWidth;
			}
			LogUtil.d("JNIMsg"," MaxOutputWidthMaintainAspect = " + MaxOutputWidthMaintainAspect);
			LogUtil.d("JNIMsg"," MaxOutputHeightMaintainAspect = " + MaxOutputHeightMaintainAspect);
			if(outVideoWidth > MaxOutputWidthMaintainAspect)
			{
				outVideoWidth = MaxOutputWidthMaintainAspect;
				outVideoHeight = MaxOutputHeightMaintainAspect;
			}
			else if(outVideoHeight > MaxOutputHeightMaintainAspect)
			{
				outVideoHeight = MaxOutputHeightMaintainAspect;
				outVideoWidth = MaxOutputWidthMaintainAspect;
			}

			// The preset is looked up for the size reached so far.
			int targetSize = getAspectPreset(outVideoWidth, outVideoHeight);

			// In volume mode 1 the shorter side is capped at the preset size: with a target of
			// 480, 720x1280 becomes 480x853, then 480x848 after rounding to 8.
			if(volumeMode == 1) {
				if (outVideoWidth <= outVideoHeight && outVideoWidth > targetSize) {
					double outputAspectRatio = (outVideoHeight + 0.0f) / (outVideoWidth + 0.0f);
					outVideoWidth = targetSize;
					outVideoHeight = (int) (outputAspectRatio * outVideoWidth);
				} else if (outVideoHeight <= outVideoWidth && outVideoHeight > targetSize) {
					double outputAspectRatio = (outVideoWidth + 0.0f) / (outVideoHeight + 0.0f);
					outVideoHeight = targetSize;
					outVideoWidth = (int) (outVideoHeight * outputAspectRatio);
				}
			}
			outVideoWidth = (outVideoWidth / 8) * 8;
			outVideoHeight = (outVideoHeight / 8) * 8;
		}
		catch(Exception e)
		{
			// Any failure above, e.g. an empty or missing clip list, falls back to the view box
			// rounded down to multiples of 8.
			outVideoWidth = (viewMaxWidth / 8) * 8;
			outVideoHeight = (viewMaxHeight / 8) * 8;
		}

		if(maxInputVideoWidth > 0 && maxInputVideoHeight > 0)
		{
			// The output never exceeds the largest input video's long side: 1280x720 with a
			// 640x480 input becomes 640x360.
			if (Math.max(outVideoWidth, outVideoHeight) > Math.max(maxInputVideoWidth, maxInputVideoHeight)) {
				if (outVideoWidth > outVideoHeight) {
					outVideoHeight = (outVideoHeight * Math.max(maxInputVideoWidth, maxInputVideoHeight) / outVideoWidth);
					outVideoHeight = (outVideoHeight / 8) * 8;
					outVideoWidth = (Math.max(maxInputVideoWidth, maxInputVideoHeight));
					outVideoWidth = (outVideoWidth / 8) * 8;
				} else if (outVideoHeight > outVideoWidth) {
					outVideoWidth = (outVideoWidth * Math.max(maxInputVideoWidth, maxInputVideoHeight) / outVideoHeight);
					outVideoWidth = (outVideoWidth / 8) * 8;
					outVideoHeight = (Math.max(maxInputVideoWidth, maxInputVideoHeight));
					outVideoHeight = (outVideoHeight / 8) * 8;
				}
				LogUtil.d("JNIMsg", "max(outputWidth, outputHeight) > max(maxInputVideoWidth, " +
                        "maxInputVideoHeight)" +
						"the video output is adjusted by outputWidth =" + outVideoWidth + "outputHeight = " + outVideoHeight);
			}
		}

		if(outVideoWidth < outVideoHeight)
		{
			// A short side within 16 px of 360 or 480 is snapped to it, e.g. 640x368 becomes
			// 640x360; squares snap both sides.
			if(Math.abs(outVideoWidth - 360) <= 16)
			{

				outVideoWidth = 360;
			}
			else if(Math.abs
					(outVideoWidth - 480) <= 16)
			{

				outVideoWidth = 480;
			}
		} else if (outVideoHeight < outVideoWidth)
		{
			if(Math.abs(outVideoHeight - 360) <= 16)
			{

				outVideoHeight = 360;
			}
			else if(Math.abs(outVideoHeight - 480) <= 16)
			{
				outVideoHeight = 480;
			}
		} else {
			if(Math.abs(outVideoWidth - 360) <= 16)
			{
				outVideoWidth = 360;
				outVideoHeight = 360;
			}
			else if(Math.abs
					(outVideoWidth - 480) <= 16)
			{
				outVideoWidth = 480;
				outVideoHeight = 480;
			}
		}

		// Near-standard pairs such as 360x640 are snapped exactly, but only when the preview view
		// is at least that large.
		if(Math.abs(outVideoWidth - 360) <= 16 && Math.abs(outVideoHeight-640) <= 16)
		{
			if ((view_width >= 360) && (view_height >= 640)) {
				outVideoWidth = 360;
				outVideoHeight = 640;
			}
		} else if (Math.abs(outVideoHeight - 360) <= 16 && Math.abs(outVideoWidth-640) <= 16)
		{
			if ((view_width >= 640) && (view_height >= 360))
			{
				outVideoWidth = 640;
				outVideoHeight = 360;
			}
		}

		if(Math.abs(outVideoWidth - 480) <= 16 && Math.abs(outVideoHeight-640) <= 16)
		{
			if ((view_width >= 480) && (view_height >= 640)) {
				outVideoWidth = 480;
				outVideoHeight = 640;
			}
		} else if (Math.abs(outVideoHeight - 480) <= 16 && Math.abs(outVideoWidth-640) <= 16)
		{
			if ((view_width >= 640) && (view_height >= 480))
			{
				outVideoWidth = 640;
				outVideoHeight = 480;
			}
		}

		if(Math.abs(outVideoWidth - 720) <= 16 && Math.abs(outVideoHeight-1280) <= 16)
		{
			if ((view_width >= 720) && (view_height >= 1280)) {
				outVideoWidth = 720;
				outVideoHeight = 1280;
			}
		} else if (Math.abs(outVideoHeight - 720) <= 16 && Math.abs(outVideoWidth-1280) <= 16)
		{
			if ((view_width >= 1280) && (view_height >= 720))
			{
				outVideoWidth = 1280;
				outVideoHeight = 720;
			}
		}

		if(Math.abs(outVideoWidth - 1080) <= 16 && Math.abs(outVideoHeight-1920) <= 16)
		{
			if ((view_width >= 1080) && (view_height >= 1920)) {
				outVideoWidth = 1080;
				outVideoHeight = 1920;
			}
		} else if (Math.abs(outVideoHeight - 1080) <= 16 && Math.abs(outVideoWidth-1920) <= 16)
		{
			if ((view_width >= 1920) && (view_height >= 1080))
			{
				outVideoWidth = 1920;
				outVideoHeight = 1080;
			}
		}

		// A last cap keeps each side within the view box, rounded down to a multiple of 8.
		if(outVideoWidth > viewMaxWidth)
		{
			outVideoWidth = (viewMaxWidth / 8) * 8;
		}
		if(outVideoHeight > viewMaxHeight)
		{
			outVideoHeight = (viewMaxHeight / 8) * 8;
		}

		//硬件编码对输出分辨率的修改
		if(EditorConfig.isHardwareEncode)
		{
			//宽高对齐16
			outVideoWidth = (outVideoWidth / 16) * 16;
			// Together with the width line above, hardware encoding aligns both sides down to 16,
			// e.g. 1080 becomes 1072.
			outVideoHeight = (outVideoHeight / 16) * 16;
		}

		LogUtil.d("JNIMsg", " the video output is set by outputWidth =" + outVideoWidth + "outputHeight = " + outVideoHeight);
		return new int[] {outVideoWidth, outVideoHeight, maxInputVideoWidth, maxInputVideoHeight};
	}

	/***
	 * 设置输出尺寸
	 *
	 * @param view_width
	 *            预览区宽度
	 * @param view_height
	 *            预览区高度
	 *
	 */
	public void setOutputSize(int view_width, int view_height) {
		// Applies the computed export size to the renderer, allocates the native encoding buffer
		// and records the view-to-output scale.
		int [] outputSize = computeOutputSize(view_width, view_height);

		//初始化编码buffer的大小
		if(!EditorConfig.isHardwareEncode || !VideoCreator.hasEncodeBuffer())
		{
			LogUtil.d("JNIMsg", "VideoEncoder.AllocEncodingBuffer begin");
			if(!EditorConfig.isHardwareEncode) {
				// The software buffer uses the larger of the output and largest-input areas, times
				// 3/2: output 640x360 with a 1280x720 input gives 1280*720*3/2 = 1382400.
				if (outputSize[0]*outputSize[1] >= outputSize[2]*outputSize[3]) {
					VideoEncoder.AllocEncodingBuffer(outputSize[0] * outputSize[1] * 3 / 2);
				} else {
					VideoEncoder.AllocEncodingBuffer(outputSize[2] * outputSize[3] * 3 / 2);
				}
			}
			else
			{
				LogUtil.d("JNIMsg","VideoEncoder.AllocEncodingBuffer size = " + VideoCreator.encodeBufferSize);
				VideoEncoder.AllocEncodingBuffer(VideoCreator.encodeBufferSize * 3 / 2);
			}
		}

		scaleX = (float)outputSize[0] / (float)view_width;
		scaleY = (float)outputSize[1] / (float)view_height;
		// Square output uses the shorter side for both dimensions, e.g. 640x360 renders as
		// 360x360, while outputWidth and outputHeight keep the unsquared values.
		if (!EditorConfig.squareOutput) {
			renderer.setOutputSize(outputSize[0],outputSize[1]);
		} else {
			renderer.setOutputSize(Math.min(outputSize[0],outputSize[1]), Math.min(outputSize[0],outputSize[1]));
		}

		outputWidth = outputSize[0];
		outputHeight = outputSize[1];
	}

	public void setVolumeMode(int v_mode)
	{
		// Only computeOutputSize reads this, so it must be set before setOutputSize, as
		// startOutput does.
		volumeMode = v_mode;
	}

	/***
	 * 设置输出构建信息
	 *
	 * @param v_mode
	 *            输出模式
	 * @param view_width
	 *            预览区宽度
	 * @param view_height
	 *            预览区高度
	 *
	 */
	public void startOutput(int v_mode, int view_width, int view_height) {

		// Sets up one export in order: clear video paths, rewind to 0, switch to output state,
		// size the output, pause, reset counters, compute repeat flags, and only then set
		// outputRunning so no frame is encoded before setup.
		if(outputBegun)return;

		outputBegun = true;
		ExportCrashUtil.getInstance().begin(1, mediaDatabase);
		warmupFrames = 0;
		setVolumeMode(v_mode);

		if(true == EditorConfig.isBackgroundRender)
			backgroundView.setBuffer(outputBuffer);
		FxEngine.clearVideoPath();

	    LogUtil.d("ClearVideoPath", "MyView.BeginOutput kk");

		renderer.setRenderTime(0f);
		FxGlobals.setRenderState(RenderState.Output);
		FxEngine.clearVideoPath();
		setOutputSize(view_width, view_height);

		lockRender();
		renderer.pause();
		// Resetting lastSeekTime makes outputHandler restart its progress stopwatch for this
		// export.
		lastSeekTime = 0f;
		frameCount = 0;
		totalTime = 0f;
		outputCurrentTime = 0f;
		// These freshly created effects are passed as the static set; containsEffect compares
		// references, so only these exact instances count as static.
		FxEffect fxTest[] = new FxEffect[11];
		fxTest[0] = EffectFactory.create(appContext, 0);
		fxTest[1] = EffectFactory.create(appContext, 1);
		fxTest[2] = EffectFactory.create(appContext, 2);
		fxTest[3] = EffectFactory.create(appContext, 1006);
		fxTest[4] = EffectFactory.create(appContext, 8);
		fxTest[5] = EffectFactory.create(appContext, 10);
		fxTest[6] = EffectFactory.create(appContext, 11);
		fxTest[7] = EffectFactory.create(appContext, 6);
		fxTest[8] = EffectFactory.create(appContext, 7);
		fxTest[9] = EffectFactory.create(appContext, 9);
		fxTest[10] = EffectFactory.create(appContext, 4);
		computeRenderFlags(fxTest);

		frameCount = 0;
		VideoProvider.clearAVDecPktNum();
		VideoCreator.resetState();
		outputRunning = true;

		GlRender.frameIndex = 0;

		syncOffset = 0f;
		syncCount = 0;
		// With hardware encoding a separate encoder thread is started at 25 fps with the final
		// output size and reports to mainHandler.
		if(EditorConfig.isHardwareEncode)
		{
			LogUtil.d("MyView", "hw encode begin!!!");
			EncodeThread myHwEncoder = new EncodeThread(renderer);
			myHwEncoder.setFps(25f);
			myHwEncoder.setSize(outputWidth,outputHeight);
			myHwEncoder.setHandler(mainHandler);
			new Thread(myHwEncoder).start();
		}
	}

	public void restartRender() {
		// Returns to preview from the start and then plays.
		resetPlayState();
		renderer.play();
	}

	public void resetPlayState() {

		LogUtil.d("ClearVideoPath", "MyView.resetPlayState");
		outputRunning = false;
		outputBegun = false;
		encodeDone = false;

		FxGlobals.setRenderState(RenderState.Preview);
		resetVideoDecoders();
		stopRender();
		seekTo(0f);
		FxEngine.clearVideoPath();
	}

	public void setLastRenderTime(float time) {
		lastRenderTime = time;
	}

	public void seekTo(float seektime) {
		// Negative times and a missing renderer are ignored; a seek to exactly 0 also resets the
		// last posted time so the first time is shown.
		if(seektime >= 0f && renderer != null) {
			renderer.setRenderTime(seektime);
			firstFrame = true;//需要刷新界面索引
			if(0 == seektime) {
				setLastRenderTime(0f);
			}
		}
	}

	public float getRenderTime() {
		float time = 0f;
			if(renderer != null)
				time = renderer.getRenderTime();
		return time;
	}

	public void toggleRender() {
		// During export, toggling abandons the export and restarts the preview instead of resuming
		// it.
		if (renderer != null) {
			if (outputRunning) {
				restartRender();
			} else {
				renderer.play();
			}
		}
	}

	public void pauseRender() {
		if (renderer != null) {
			renderer.pause();
		}
	}

	public void stopRender()
	{
		if(renderer != null)
			renderer.stop();
	}

	public boolean isRenderPlaying() {
		boolean playing = false;
		if (renderer != null) {
			playing = renderer.isPlaying();
		}
		return playing;
	}

	public boolean isRenderPaused() {
		boolean paused = false;
		if (renderer != null) {
			paused = renderer.isPaused();
		}
		return paused;
	}

	boolean containsEffect(FxEffect[] effects, FxEffect effect) {
		// Matches by identity, not equality, so another instance of the same effect kind is not
		// found.
		boolean found = false;
		for (FxEffect e : effects) {
			if (e == effect) {
				found = true;
				break;
			}
		}
		return found;
	}

	// renderFlags[i] 为 true 表示第 i 帧需要重新渲染，否则重复编码上一帧
	void computeRenderFlags(FxEffect[] staticEffects) {
		// One slot per 0.04 s step plus 10 spare, e.g. 10 s gives 260. Move effects or long videos
		// mark every frame; otherwise a frame is rendered when any active item has a video input,
		// uses an effect outside the static set, or starts within 0.12 s of that time.
		VideoTrack vt = getVideoTrack();
		if (vt != null) {
			float duration = vt.getDuration();
			renderFlags = new boolean[(int) (duration / 0.04f) + 10];
			boolean renderAll = Tools.isLongVideo(appContext, (int) (1000.0f * duration));
			int index = 0;
			for (float t = 0.0f; t < duration; t += 0.04f) {
				if (!EditorConfig.useMoveEffect && !renderAll) {
					renderFlags[index] = false;
					Vector<EffectItem> items = new Vector<EffectItem>();
					Vector<EffectItem> itemsTemp = new Vector<EffectItem>();
					items.clear();
					itemsTemp.clear();
					vt.collectEffectItems(t, items, itemsTemp);
					vt.collectClipItems(t, items, itemsTemp);
					vt.collectLayerItems(t, items, itemsTemp);
					for (int i = 0; i < items.size(); i++) {
						EffectItem item = items.get(i);
						GlRender pin1 = item.getInput(0);
						GlRender pin2 = item.getInput(1);
						FxEngine v1 = videoTrackHolder.findByTexture(pin1);
						FxEngine v2 = videoTrackHolder.findByTexture(pin2);
						if (v1 != null && v1.getType() == MediaType.Video) {
							renderFlags[index] = true;
							break;
						}
						if (v2 != null && v2.getType() == MediaType.Video) {
							renderFlags[index] = true;
							break;
						}
						if (!containsEffect(staticEffects, item.getEffect())) {
							renderFlags[index] = true;
							break;
						}
						// Items starting within three frame steps of the time are always rendered
						// fresh.
						if (Math.abs(item.getStartTime() - t) < 0.08f + 0.04f) {
							renderFlags[index] = true;
							break;
						}
					}
				} else {
					renderFlags[index] = true;
				}
				index++;
			}
		}
	}

	public void playVideos()
	{
		// Thin wrappers over FxEngine's static controls that act on every engine at once.
		FxEngine.playAll();
	}

	public void pauseVideos()
	{
		FxEngine.pauseAll();
	}

	public void resetVideoDecoders()
	{
		FxEngine.resetDecoders();
	}

	public void seekVideo(int seektime)
	{
		LogUtil.d("VIDEOCONTROL", "seek MyView.seekVideo time:" + seektime);
		// Negative times are ignored; the time is stored for onVideoSeekComplete and every engine
		// is sought 10 ms later, e.g. 5000 becomes 5010.
		if(seektime >= 0)
		{
			RenderView.seekTime = seektime;
			FxEngine.seekAll(seektime + 10);
		}
	}

	public void resetVideoFilePath() {

		// Video paths are kept during export so the running export keeps its sources.
		if(!outputRunning)
		{
			LogUtil.d("ClearVideoPath", "MyView.resetVideoFilePath");
			FxEngine.clearVideoPath();
		}
	}

	public static void onVideoPrepared(boolean state) {
		// Posts message 26 with the prepared state.
		LogUtil.d("VIDEOCONTROL", "onVideoPrepared");
		Message m = new Message();
		m.what = 26;
		Bundle data = new Bundle();
		data.putBoolean("state", state);
		m.setData(data);
		mainHandler.sendMessage(m);
	}

	//Seek播放结束回调
	public static void onVideoSeekComplete(MediaPlayer mp)
	{
		// Message 27 is posted when the position is 0 or differs from the last requested seek; a
		// failing position query leaves 0 and therefore also posts.
		if(mp != null)
		{
			int curTime = 0;
			try
			{
				curTime = mp.getCurrentPosition();
			}catch(Exception e){

			}
			LogUtil.d("Seek","onVideoSeekComplete lastSeekTime:" + seekTime + ",timeAfterSeek:" + curTime);
			if(curTime == 0 || curTime != seekTime)
			{
				LogUtil.d("Seek","onVideoSeekComplete new time" + curTime);
				Message m = new Message();
				m.what = 27;
				Bundle data = new Bundle();
				data.putInt("cur_time_seek_complete",  curTime);
				m.setData(data);
				mainHandler.sendMessage(m);
			}
		}
	}

	public void setSeekType(int type)
	{
		// Read by onBeginRender: 7 keeps audio untouched and 2 changes end-of-timeline behaviour
		// while paused.
		seekType = type;
	}

	public boolean isInitDataRunning() {
		return initDataRunning;
	}

	public void setInitDataRunning(boolean running) {
		this.initDataRunning = running;
	}

	public float getTotalOutputTime() {
		// Lazily fills the total like onBeginRender, posting message 4 when it does.
		if (totalTime == 0) {
			totalTime = testClass.getMediaDatabase().getTotalDuration();
			Message m = new Message();
			m.what = 4;
			m.obj = totalTime;
			mainHandler.sendMessage(m);
		}
		LogUtil.d("MyView", "getTotalOutPutTime output_video_time:" + totalTime);
		return totalTime;
	}

	public void updateVideosMute() {
		// A muted project is unmuted when it has music or voice-over. A single untrimmed video
		// gets its full duration as trim end. Either change re-initialises the video creator, so
		// both together do it twice.
		if (mediaDatabase.isVideosMute) {
			if (mediaDatabase.getMusicList() != null && mediaDatabase.getMusicList().size() > 0
					|| mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0) {
				mediaDatabase.isVideosMute = false;
				VideoCreator.init(mediaDatabase, mainHandler);
			}
			if (mediaDatabase.getClipArray().size() == 1) {
				MediaClip2 clip = mediaDatabase.getClipArray().get(0);
				if (clip.type == MediaType.Video && clip.trimStartTime == 0.0f && clip.trimEndTime == 0.0f) {
					clip.trimEndTime = clip.duration;
					VideoCreator.init(mediaDatabase, mainHandler);
				}
			}
		}
	}

}
