/*
 * Draws a video trim bar: a row of thumbnails across the view, gray masks outside the chosen range
 * and two draggable thumbs, or a playhead when trimming is off. setVideo supplies the path and
 * clip, then loadFrames fills every slot with one placeholder frame and starts three loader
 * threads. The loaders share one MediaMetadataRetriever and a synchronized slot counter, and post
 * handler message 10 for each frame they store. Layout geometry is computed on first window focus,
 * and clip positions given earlier are applied there. Touches move pixel positions that
 * getMinValue and getMaxValue turn into track fractions for OnSeekListener.
 */
package com.midadex.videoslide.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.midadex.videoslide.bitmap.BitmapUtils;
import com.midadex.videoslide.R;
import com.midadex.videoslide.util.BitmapRotator;
import com.midadex.videoslide.util.VideoFrameLoader;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;

public class TrimSeekBar extends View {
	/**
	 * Static, so all instances share it; each construction resets it to 5 dp, for example 15 px at
	 * density 3.
	 */
	private static float topMargin;
	private DisplayMetrics displayMetrics;
	private float viewWidth;
	/**
	 * Bottom edge of the thumbnail strip: view height minus 5 dp, set on first focus.
	 */
	private float bottomY;
	private final Paint paint = new Paint();
	private final Bitmap leftThumb = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_trim_left_new_1);
	private final Bitmap rightThumb = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_trim_right_new);
	private int bgColor = Color.BLACK;
	private int maskColor = Color.WHITE; //default
	private int lineColor = Color.WHITE; //default
	private final Bitmap axisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
	/**
	 * Playhead rectangle; its left and right are rewritten on every onDraw from progress.
	 */
	private RectF progressRect = new RectF();
	private float handleWidthDp = 3.0f;

	/**
	 * Taken from the left thumb bitmap; half of it is the inset that keeps a thumb centered on a
	 * bound inside the view.
	 */
	private final float thumbWidth;
	private final float halfThumb;
	private final float edgeInset;

	/**
	 * Samples are in the range [0,1].
	 */
	private float progress;
	/**
	 * Pixel x of each thumb's center; 0 means not yet placed, which onWindowFocusChanged replaces
	 * with a bound.
	 */
	private float leftPos;
	private float rightPos;

	private float leftBound;
	private float rightBound;

	/**
	 * Code reported to the listener: 0 left, 1 right, -1 when no thumb is held.
	 */
	private int activeThumb = -1; //0: left, 1: right

	/**
	 * Handle grabbed on ACTION_DOWN, or null; lastTouchX is the previous x used to compute drag
	 * deltas.
	 */
	private Handle pressedHandle;
	private float lastTouchX;
	/**
	 * True shows and enables the thumbs; false switches to playhead seeking.
	 */
	private boolean trimming;

	private enum Handle {
		LEFT,
		RIGHT,
	}

	private OnSeekListener seekListener;
	private MediaMetadataRetriever retriever;
	/**
	 * trimClip supplies startTime, endTime and duration for thumb placement; mediaClip supplies
	 * the rotation flags applied to frames.
	 */
	private MediaClip trimClip;
	private MediaClip mediaClip;
	private int durationSec;
	/**
	 * Time span per slot in ms: durationSec * 1000 / BITMAP_ITEM.
	 */
	private int frameIntervalMs;
	private List<Bitmap> frames;
	private Bitmap firstFrame;
	private int frameWidth;
	private int frameHeight;
	private boolean framesLoaded;
	private int BITMAP_ITEM = 10;
	/**
	 * Slot counter shared by the loader threads; reset in extractFirstFrame and advanced only
	 * through getBitmapIndex.
	 */
	private int bitmapCounter;
	/**
	 * One flag per loader chain; the chain that finds the other two set releases the retriever.
	 */
	private boolean loaderADone, loaderBDone, loaderCDone;

	/**
	 * Thumb metrics are fixed here, before initialize; zero positions let the focus handler choose
	 * defaults.
	 */
	public TrimSeekBar(Context context) {
		super(context);
		thumbWidth = leftThumb.getWidth();
		halfThumb = 0.5f * thumbWidth;
		edgeInset = halfThumb;
		leftPos = 0.0f;
		rightPos = 0.0f;
		initialize(context);
	}

	public TrimSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbWidth = leftThumb.getWidth();
		halfThumb = 0.5f * thumbWidth;
		edgeInset = halfThumb;
		leftPos = 0.0f;
		rightPos = 0.0f;
		initialize(context);
	}

	public TrimSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		thumbWidth = leftThumb.getWidth();
		halfThumb = 0.5f * thumbWidth;
		edgeInset = halfThumb;
		leftPos = 0.0f;
		rightPos = 0.0f;
		initialize(context);
	}

	/**
	 * Resets all frame-loading state and reads colors; the paint starts with the mask color.
	 */
	private void initialize(Context context) {

		trimming = true;
		videoPath = null;
		mediaClip = null;
		durationSec = 0;
		retriever = null;
		frameIntervalMs = 0;
		frames = null;
		firstFrame = null;
		frameWidth = 0;
		frameHeight = 0;
		framesLoaded = false;
		bitmapCounter = 0;
		loaderADone = false;
		loaderBDone = false;
		loaderCDone = false;
		displayMetrics = context.getResources().getDisplayMetrics();
		topMargin = 5 * displayMetrics.density;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2 * displayMetrics.density);
		bgColor = Color.parseColor("#363636");
		maskColor = getResources().getColor(R.color.seek_bar_bg_gray_color); //default
		lineColor = getResources().getColor(R.color.seek_bar_line_color); //default
		paint.setColor(maskColor);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Geometry needs the real view size, so it is computed only the first time focus arrives while
	 * viewWidth is still 0.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (viewWidth == 0f && hasWindowFocus) {

			viewWidth = getWidth();
			bottomY = getHeight() - 5 * displayMetrics.density;
			centerY = (int) ((bottomY + topMargin) / 2f);
			leftBound = edgeInset;
			// The right bound mirrors the left inset against the view width.
			// With 40 px thumbs on a 1080 px view: leftBound is 20, rightBound is 1060, and
			// frameWidth is (1060-20)/10 = 104.
			rightBound = viewWidth - leftBound;
			// The playhead rectangle starts one handle width left of leftBound, so its right edge
			// lies on leftBound.
			float startPadding = leftBound - handleWidthDp * displayMetrics.density;
			progressRect = new RectF(startPadding, topMargin, startPadding + handleWidthDp * displayMetrics.density, bottomY);

			// With no clip, positions restored by onRestoreInstanceState are kept; only those
			// still 0 take the bounds.
			if (trimClip == null) {
				if (leftPos == 0f) {
					leftPos = leftBound;
				}
				if (rightPos == 0f) {
					rightPos = rightBound;
				}

			} else {

				if (trimClip.startTime == 0) {
					leftPos = leftBound;
				} else {
					// Example: startTime 3000, duration 10000, viewWidth 1080, edgeInset 20 gives
					// 20 + 1040 * 0.3 = 332.
					leftPos = leftBound + (viewWidth - edgeInset * 2) * (trimClip.startTime * 1f / trimClip.duration);
				}

				if (trimClip.endTime == 0) {
					rightPos = rightBound;
				} else {
					rightPos = leftBound + (viewWidth - edgeInset * 2) * (trimClip.endTime * 1f / trimClip.duration);
				}

			}

			frameWidth = (int) ((rightBound - leftBound) / BITMAP_ITEM);
			// Strip height minus one pixel; with frameWidth this is the crop size every thumbnail
			// is fitted to.
			frameHeight = (int) (bottomY - topMargin - 1);
		}
	}

	/**
	 * The placeholder can fill several slots, so the isRecycled check skips bitmaps already
	 * recycled through another slot.
	 */
	public void recycleFrames() {
		if (frames != null) {
			for (int i = 0; i < frames.size(); i++) {
				Bitmap frame = frames.get(i);
				if (frame != null && !frame.isRecycled()) {
					frame.recycle();
				}
			}
		}
	}

	private String videoPath;

	/**
	 * Needed before loadFrames, since extractFirstFrame reads both videoPath and mediaClip.
	 */
	public void setVideo(String videoPath, MediaClip videoClip) {
		this.videoPath = videoPath;
		this.mediaClip = videoClip;
	}

	private Handler handler;

	/**
	 * Uses frameWidth and frameHeight, so it depends on the geometry from onWindowFocusChanged;
	 * handler receives message 10 for each frame stored.
	 */
	public void loadFrames(int duration, Handler handler) {
		durationSec = duration;
		this.handler = handler;
		// Integer math: a 7 s clip gives 7000 / 10 = 700 ms per slot.
		frameIntervalMs = durationSec * 1000 / BITMAP_ITEM;
		frames = new ArrayList<>();
		// Every slot starts with the same bitmap, so onDraw has something to draw while the
		// loaders run.
		firstFrame = extractFirstFrame(0);
		for (int i = 0; i < BITMAP_ITEM; i++) {
			frames.add(firstFrame);
		}

		spawnFrameLoaderA();
		spawnFrameLoaderB();
		spawnFrameLoaderC();
	}

	/**
	 * Synchronized on the view, so concurrent loaders always receive distinct values; the first
	 * call after a reset returns 1.
	 */
	public synchronized int getBitmapIndex() {
		bitmapCounter++;
		return bitmapCounter;
	}

	/**
	 * Opens the retriever that the loaders later share, then takes the frame at half an interval,
	 * falling back to VideoFrameLoader when none is returned.
	 */
	private Bitmap extractFirstFrame(int millis) {
		Bitmap frame = null;
		bitmapCounter = 0;
		Bitmap src = null;
		Bitmap dest = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videoPath);
			src = retriever.getFrameAtTime((long) (frameIntervalMs * 0.5 * 1000));

			if (src == null) {
				src = VideoFrameLoader.loadFrame(videoPath, frameWidth, frameHeight);

			}
			// Rotation runs in two steps: the stored video rotation when isFFRotation is set, then
			// lastRotation.
			if (src != null && mediaClip.isFFRotation && mediaClip.video_rotate != 0) {
				src = BitmapRotator.rotate(mediaClip.video_rotate, src, true);
			}
			if (src != null && mediaClip.lastRotation != 0) {
				src = BitmapRotator.rotate(mediaClip.lastRotation, src, true);
			}
			if (src == null) {
				return null;
			}
			int width = src.getWidth();
			int height = src.getHeight();
			// Example: a 1920x1080 frame into a 104x150 slot gives scale max(150/1080, 104/1920) =
			// 0.139, making 267x150; then x = (267 - 104) / 2 = 81 and a centered 104x150 crop.
			if (frameWidth < width || frameHeight < height) {
				// Taking the larger ratio makes the scaled image cover the slot on both axes, so
				// the crop never exceeds it.
				float scale = Math.max((float) frameHeight / (float) height, (float) frameWidth / (float) width);
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				dest = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
				width = dest.getWidth();
				height = dest.getHeight();
				int x = 0;
				int y = 0;
				if (width != frameWidth) {
					x = (width - frameWidth) / 2;
				} else {
					y = (height - frameHeight) / 2;
				}
				frame = Bitmap.createBitmap(dest, x, y, frameWidth, frameHeight);
			} else {
				// A frame that already fits is returned uncropped and unscaled.
				return src;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On failure frame is still null unless the crop finished, so the slots get null.
			return frame;
		}
		// Only the crop is kept, so the full and scaled intermediates are recycled.
		if (src != null && !src.isRecycled()) {
			src.recycle();

		}
		if (dest != null && !dest.isRecycled()) {
			dest.recycle();
		}

		return frame;
	}

	/**
	 * Each thread fills one slot and then starts a successor, so three chains run side by side
	 * until the counter passes the last slot.
	 */
	private void spawnFrameLoaderA() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int index = getBitmapIndex();
				Bitmap frame = null;
				Bitmap scaled = null;
				if (index < BITMAP_ITEM) {
					try {
						// Middle of the slot's interval, in microseconds: index 3 with 700 ms
						// gives 2450 ms, or 2,450,000.
						frame = retriever.getFrameAtTime((long) ((frameIntervalMs * index + frameIntervalMs * 0.5) * 1000));

						if (frame != null && mediaClip.isFFRotation && mediaClip.video_rotate != 0) {
							frame = BitmapRotator.rotate(mediaClip.video_rotate, frame, true);
						}
						if (frame != null && mediaClip.lastRotation != 0) {
							frame = BitmapRotator.rotate(mediaClip.lastRotation, frame, true);
						}
						if (frame != null) {
							int width = frame.getWidth();
							int height = frame.getHeight();
							if (frameWidth < width || frameHeight < height) {
								float scale = Math.max((float) frameHeight / (float) height, (float) frameWidth / (float) width);
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale);
								scaled = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
								width = scaled.getWidth();
								height = scaled.getHeight();
								int x = 0;
								int y = 0;
								if (width != frameWidth) {
									x = (width - frameWidth) / 2;
								} else {
									y = (height - frameHeight) / 2;
								}

								Bitmap tmpFrame = Bitmap.createBitmap(scaled, x, y, frameWidth, frameHeight);

								// Each thread writes only the index it claimed, so no two threads
								// write the same slot.
								frames.set(index, tmpFrame);

								handler.sendEmptyMessage(10);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only the stored crop is kept; the intermediates are released.
					BitmapUtils.recycleAllBut(frames.get(index), scaled, frame);
					// A fresh thread claims the next slot only after this one is done,
					// whether or not a frame was stored.
					spawnFrameLoaderA();

				} else {
					// The done flags are checked under the view's lock, so only one chain sees the
					// other two finished and releases the retriever.
					synchronized (TrimSeekBar.this) {
						loaderADone = true;
						if (retriever != null && (loaderBDone && loaderCDone)) {
							try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
							retriever = null;
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Same work as loader A, setting its own done flag.
	 */
	private void spawnFrameLoaderB() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int index = getBitmapIndex();
				Bitmap frame = null;
				Bitmap scaled = null;
				if (index < BITMAP_ITEM) {
					try {
						frame = retriever.getFrameAtTime((long) ((frameIntervalMs * index + frameIntervalMs * 0.5) * 1000));

						if (frame != null && mediaClip.isFFRotation && mediaClip.video_rotate != 0) {
							frame = BitmapRotator.rotate(mediaClip.video_rotate, frame, true);
						}
						if (frame != null && mediaClip.lastRotation != 0) {
							frame = BitmapRotator.rotate(mediaClip.lastRotation, frame, true);
						}
						if (frame != null) {
							int width = frame.getWidth();
							int height = frame.getHeight();
							if (frameWidth < width || frameHeight < height) {
								float scale = Math.max((float) frameHeight / (float) height, (float) frameWidth / (float) width);
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale);
								scaled = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
								width = scaled.getWidth();
								height = scaled.getHeight();
								int x = 0;
								int y = 0;
								if (width != frameWidth) {
									x = (width - frameWidth) / 2;
								} else {
									y = (height - frameHeight) / 2;
								}

								Bitmap tmpFrame = Bitmap.createBitmap(scaled, x, y, frameWidth, frameHeight);

								frames.set(index, tmpFrame);

								handler.sendEmptyMessage(10);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					BitmapUtils.recycleAllBut(frames.get(index), scaled, frame);
					spawnFrameLoaderB();
				} else {

					synchronized (TrimSeekBar.this) {
						loaderBDone = true;
						if (retriever != null && (loaderADone && loaderCDone)) {
							try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
							retriever = null;
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Same work as loader A, setting its own done flag.
	 */
	private void spawnFrameLoaderC() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int index = getBitmapIndex();
				Bitmap frame = null;
				Bitmap scaled = null;
				if (index < BITMAP_ITEM) {
					try {
						frame = retriever.getFrameAtTime((long) ((frameIntervalMs * index + frameIntervalMs * 0.5) * 1000));

						if (frame != null && mediaClip.isFFRotation && mediaClip.video_rotate != 0) {
							frame = BitmapRotator.rotate(mediaClip.video_rotate, frame, true);
						}
						if (frame != null && mediaClip.lastRotation != 0) {
							frame = BitmapRotator.rotate(mediaClip.lastRotation, frame, true);
						}

						if (frame != null) {
							int width = frame.getWidth();
							int height = frame.getHeight();
							if (frameWidth < width || frameHeight < height) {
								float scale = Math.max((float) frameHeight / (float) height, (float) frameWidth / (float) width);
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale);
								scaled = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
								width = scaled.getWidth();
								height = scaled.getHeight();
								int x = 0;
								int y = 0;
								if (width != frameWidth) {
									x = (width - frameWidth) / 2;
								} else {
									y = (height - frameHeight) / 2;
								}

								Bitmap tmpFrame = Bitmap.createBitmap(scaled, x, y, frameWidth, frameHeight);

								frames.set(index, tmpFrame);

								handler.sendEmptyMessage(10);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
					BitmapUtils.recycleAllBut(frames.get(index), scaled, frame);
					spawnFrameLoaderC();
				} else {

					synchronized (TrimSeekBar.this) {
						loaderCDone = true;
						if (retriever != null && (loaderADone && loaderBDone)) {
							try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
							retriever = null;
						}
					}
				}
			}
		}).start();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stops a scrolling parent from taking the gesture while a thumb or playhead is
				// dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				lastTouchX = event.getX();
				pressedHandle = handleAt(event.getX());
				if (Handle.LEFT == pressedHandle) {
					progress = 0f;
					activeThumb = 0;

					if (leftPos < leftBound) {
						leftPos = leftBound;
					}
					// minGap keeps the left thumb strictly left of the right one; the right handle
					// keeps the mirror rule.
					if (leftPos >= rightPos) {
						leftPos = rightPos - minGap;
					}
				} else if (Handle.RIGHT == pressedHandle) {
					progress = 0f;
					activeThumb = 1;

					if (rightPos > rightBound) {
						rightPos = rightBound;
					}
					if (rightPos <= leftPos) {
						rightPos = leftPos + minGap;
					}
				} else {
					activeThumb = -1;
				}
				invalidate();
				if (seekListener != null && trimming) {
					seekListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeThumb, event);
				}
				break;
			case MotionEvent.ACTION_MOVE:

				if (pressedHandle != null) {
					float x = event.getX();
					float diff = x - lastTouchX;
					// Moves under 0.1 px are ignored but still update lastTouchX.
					if (Math.abs(diff) < 0.1f) {
						lastTouchX = x;
						break;
					}
					progress = 0f;
					if (Handle.LEFT == pressedHandle) {
						leftPos += diff;
						if (leftPos < leftBound) {
							leftPos = leftBound;
						}
						if (leftPos >= rightPos) {
							leftPos = rightPos - minGap;
						}
					} else if (Handle.RIGHT == pressedHandle) {
						rightPos += diff;
						if (rightPos > rightBound) {
							rightPos = rightBound;
						}
						if (rightPos <= leftPos) {
							rightPos = leftPos + minGap;
						}
					}
					invalidate();
					lastTouchX = x;
					if (seekListener != null && trimming) {
						seekListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeThumb, event);
					}
				}

				// Seek mode: x inside the range sets progress as a fraction of it, such as leftPos
				// 100, rightPos 500, x 300 giving 0.5; x outside leaves progress unchanged.
				if (!trimming) {
					float x = event.getX();
					if (x < leftPos || x >= rightPos) {

					} else {
						progress = (x - leftPos) / (rightPos - leftPos);

						invalidate();
						if (seekListener != null) {
							seekListener.onProgressChanged(this, progress);
						}
					}
				}
				return true;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Release clears the grab, so the listener receives type -1 along with the final
				// range.
				lastTouchX = 0f;
				pressedHandle = null;
				activeThumb = -1;
				invalidate();
				if (seekListener != null && trimming) {
					seekListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeThumb, event);
				}
				if (!trimming && seekListener != null) {
					seekListener.onRelease(this);
				}
				// Lets the parent intercept touches again once the gesture ends.
				getParent().requestDisallowInterceptTouchEvent(false);

				break;
		}
		return true;
	}

	private int centerY;

	/**
	 * In pixels, so clamping leaves the thumbs 0.1 px apart.
	 */
	private float minGap = 0.1f;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawARGB(255, 0x1f, 0x1f, 0x1f);
		// Until the first focus sets geometry, only the dark background is drawn.
		if (viewWidth == 0f) {
			return;
		}

		paint.setColor(bgColor);
		if (frames != null) {
			for (int i = 0; i < frames.size(); i++) {
				Bitmap frame = frames.get(i);
				if (frame != null) {
					// Thumbnails are laid left to right from leftBound, frameWidth apart, and
					// inset topMargin from the top.
					canvas.drawBitmap(frame, leftBound + frameWidth * i, 0 + topMargin, null);
				}
			}
		}

		paint.setColor(maskColor);
		float startX = leftPos + 0 * thumbWidth;

		float endX = rightPos - 0 * thumbWidth;
		// Never lets the right mask start left of the left mask.
		if (startX > endX) {
			endX = startX;
		}

		canvas.drawRect(leftBound, 0 + topMargin, startX, bottomY, paint);
		canvas.drawRect(endX, 0 + topMargin, rightBound, bottomY, paint);

		if (pressedHandle == null && !trimming) {
			// The playhead sits at the progress fraction of the selected range, not the whole
			// track: 100 + 400 * 0.5 = 300.
			float offset = leftPos + (rightPos - leftPos) * progress;
			progressRect.left = offset;
			progressRect.right = offset + handleWidthDp * displayMetrics.density;
			canvas.drawBitmap(axisBitmap, null, progressRect, null);

		}
		if (trimming) {
			paint.setColor(lineColor);
			// Two 2 px lines along the top and bottom of the selection.
			canvas.drawRect(startX, 0 + topMargin, endX, 0 + topMargin + 2, paint);
			canvas.drawRect(startX, bottomY - 2, endX, bottomY, paint);
			// The thumb drawn last is on top: near the left edge the right thumb wins, elsewhere
			// the left, matching the priority in handleAt.
			if (leftPos <= viewWidth / 6) {
				if (pressedHandle == Handle.LEFT) {
					drawThumb(leftPos, true, canvas, Handle.LEFT);
					drawThumb(rightPos, false, canvas, Handle.RIGHT);
				} else if (pressedHandle == Handle.RIGHT) {
					drawThumb(leftPos, false, canvas, Handle.LEFT);
					drawThumb(rightPos, true, canvas, Handle.RIGHT);
				} else {
					drawThumb(leftPos, false, canvas, Handle.LEFT);
					drawThumb(rightPos, false, canvas, Handle.RIGHT);
				}
			} else {
				if (pressedHandle == Handle.LEFT) {
					drawThumb(rightPos, false, canvas, Handle.RIGHT);
					drawThumb(leftPos, true, canvas, Handle.LEFT);
				} else if (pressedHandle == Handle.RIGHT) {
					drawThumb(rightPos, true, canvas, Handle.RIGHT);
					drawThumb(leftPos, false, canvas, Handle.LEFT);
				} else {
					drawThumb(rightPos, false, canvas, Handle.RIGHT);
					drawThumb(leftPos, false, canvas, Handle.LEFT);
				}
			}
		}
	}

	/**
	 * Switches between trim mode and playhead mode and redraws.
	 */
	public void setTriming(boolean triming) {
		this.trimming = triming;

		invalidate();
	}

	/**
	 * 得到当前进度
	 */
	public float getProgress() {
		return progress;
	}

	/**
	 * A fraction of the selected range; onDraw maps it into pixels between the two thumbs.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * 开始bitmap位置
	 */
	public float getMinValue() {
		// Inverse of the placement formula: leftPos 332 gives (332 - 20) / 1040 = 0.3.
		float value = (leftPos - edgeInset) / (viewWidth - edgeInset * 2);
		return value;
	}

	/**
	 *  结束bitmap位置
	 */
	public float getMaxValue() {
		float value = (rightPos - edgeInset) / (viewWidth - edgeInset * 2);
		return value;
	}

	/**
	 * Stores the pixel positions; they survive the focus handler, which only fills positions still
	 * at 0.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		bundle.putFloat("MIN", leftPos);
		bundle.putFloat("MAX", rightPos);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle) state;
		Parcelable superState = bundle.getParcelable("SUPER");
		super.onRestoreInstanceState(superState);
		leftPos = bundle.getFloat("MIN");
		rightPos = bundle.getFloat("MAX");
	}

	/**
	 * The thumb bitmap is stretched to a thumbWidth box centered on x, one pixel taller than the
	 * strip at each end.
	 */
	private void drawThumb(float normalized, boolean pressed, Canvas canvas, Handle handle) {
		Bitmap thumbBitmap = handle == Handle.LEFT ? leftThumb : rightThumb;
		canvas.drawBitmap(thumbBitmap, new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight()), new RectF(
				normalized - halfThumb, 0 + topMargin-1, normalized + halfThumb, bottomY+1), null);
	}

	/**
	 * Hit zones reach two thumb widths on each side, such as 80 px for a 40 px thumb; null when
	 * trimming is off.
	 */
	private Handle handleAt(float x) {
		float secondary = 2 * thumbWidth;
		Handle pressed = null;
		if (trimming) {
			// Touches in the left sixth test the right thumb first, so overlapping thumbs near the
			// left edge can still be pulled apart.
			if (x <= viewWidth / 6) {
				if (x >= rightPos - secondary && x <= rightPos + secondary) {
					pressed = Handle.RIGHT;
				} else if (x >= leftPos - secondary && x <= leftPos + secondary) {
					pressed = Handle.LEFT;
				}
			} else {
				if (x >= leftPos - secondary && x <= leftPos + secondary) {
					pressed = Handle.LEFT;

				} else if (x >= rightPos - secondary && x <= rightPos + secondary) {
					pressed = Handle.RIGHT;
				}
			}
		}
		return pressed;
	}

	/** 
	  * 外部设置mediaclip信息
	  * @param mediaClip
	  */

	public void setMinMaxValue(MediaClip mediaClip) {
		if (mediaClip != null) {
			this.trimClip = mediaClip;
			if (viewWidth != 0f) {
				if (this.trimClip.startTime == 0) {
					leftPos = leftBound;
				} else {
					leftPos = leftBound + (viewWidth - edgeInset * 2) * (this.trimClip.startTime * 1f / this.trimClip.duration);
				}

				if (this.trimClip.endTime == 0) {
					rightPos = rightBound;
				} else {
					rightPos = leftBound + (viewWidth - edgeInset * 2) * (this.trimClip.endTime * 1f / this.trimClip.duration);
				}

				invalidate();
			}
		}
	}

	/**
	 * Callbacks fire only when a listener is set; range callbacks need trim mode, while progress
	 * and release need seek mode.
	 */
	public interface OnSeekListener {
		void onRelease(TrimSeekBar seekBar);

		void onProgressChanged(TrimSeekBar seekBar, float progress);

		/**
		  * 范围有改变
		  * 
		  * @param startTime 0~1
		  * @param stopTime 0~1
		  * @param type //0: left, 1: right -1表示都没有拖动过
		  */
		void onRangeChanged(TrimSeekBar seekBar, float startTime, float stopTime, int type, MotionEvent event);
	}

	public void setSeekBarListener(OnSeekListener listener) {
		seekListener = listener;
	}
}
