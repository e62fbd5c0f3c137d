/*
 * Draws a horizontal media timeline strip and fills it with thumbnails taken from the clips of a
 * MediaDatabase. onMeasure fixes the strip geometry (pixels per frame, thumbnail size).
 * loadDatabase turns the total duration into a pixel width, splits it into thumbnail slots and
 * decodes one frame as a placeholder for every slot. setMEventHandler then starts three worker
 * chains; each repeatedly claims the next slot through the synchronized getBitmapIndex, decodes a
 * frame from the clip covering that slot, stores it and posts message 10 to the handler. The
 * chains share the slot cursor, the clip-walk state and one MediaMetadataRetriever, which the last
 * chain to run out of slots releases.
 */
package com.midadex.videoslide.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.midadex.videoslide.bitmap.BitmapUtils;
import com.midadex.videoslide.R;
import com.midadex.videoslide.util.BitmapRotator;
import com.midadex.videoslide.util.VideoFrameLoader;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * This class implements a view  that displays a representation of a media file.
 */
public abstract class TimelineView extends View {

    /**
     * Static, so it is shared by every instance; onMeasure overwrites it with half the thumbnail
     * height rounded to a multiple of 10, so the most recently measured view sets it for all of
     * them.
     */
    public static int pixelsPerFrame = 25;
    /**
     * Replaced in initialize by a resource value; together with pixelsPerFrame it fixes the
     * time-to-pixel scale used by every conversion below.
     */
    public static int msecPerFrame = 1000;
    public static int minClipMsec = 150;
    /**
     * Both zone widths are static and are recomputed from the screen width on every construction:
     * a third and a twelfth of widthPixels.
     */
    protected static int sideZoneWidth = 0;
    protected static int edgeZoneWidth = 0;
    private static int highlightColor = Color.parseColor("#99fc5730");
    protected static float topInset;
    /**
     * Decoding in field initializers works because these run after the View super constructor and
     * before initialize, when getResources is already usable.
     */
    protected final Bitmap leftHandleBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_conf_trim_left_new_2);
    protected final Bitmap rightHandleBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_conf_trim_right_new_2);
    protected final Bitmap musicAxisBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_conf_music_axis);
    /**
     * Every handle measurement derives from the left handle bitmap's width: the touch width is 60%
     * of it and the outward draw shift is 15.5%.
     */
    protected final float handleWidth = leftHandleBitmap.getWidth();
    protected final float halfHandleWidth = handleWidth * 0.5f;
    protected final float touchHandleWidth = handleWidth * 0.6f;
    protected final float handleOffset = handleWidth * 0.155f;
    protected DisplayMetrics displayMetrics;
    protected boolean dragEnabled;
    protected Paint paint;
    protected int bodyColor = android.graphics.Color.BLACK;
    protected int lineColor = android.graphics.Color.WHITE;
    protected float scale;
    protected int viewWidth;
    protected int drawHeight;
    protected float scrollOffset;
    protected int centerX;
    protected int centerY;
    protected float totalWidth;
    /**
     * Playhead position in pixels along the strip; the msec accessors below convert it with
     * pixelsPerFrame and msecPerFrame.
     */
    protected float timelinePosition;
    protected TrimSide dragSide = null;
    protected RectF centerLineRect;
    protected int frameMargin = 10;
    protected int durationMsec = 0;
    public boolean dragSelect = false;

    /**
     * Created by decodeThumbnail and then shared by the three worker chains, which only touch it
     * while holding this view's lock; the last chain to finish releases it and sets it to null.
     */
    protected MediaMetadataRetriever retriever = null;
    protected String currentPath = null;
    protected List<MediaClip> clips = null;
    protected int clipCount = 0;
    protected MediaClip currentClip = null;
    /**
     * previousEndMsec is the timeline millisecond where the current clip starts and
     * accumulatedMsec is where it ends; both include transition time added for image clips.
     */
    protected float previousEndMsec = 0;
    protected float accumulatedMsec = 0;
    protected int clipIndex = 0;
    protected int spareCounter = 0;

    /**
     * When getBitmapIndex locates a slot's clip, each slot stands for this many milliseconds of
     * timeline, while its drawn width is thumbnailWidth pixels.
     */
    protected int thumbnailSpanMsec = 2000;
    /**
     * Holds exactly thumbnailCount entries once loadClips has filled it with placeholders; workers
     * only replace entries with set, so the size must not change while they run.
     */
    protected List<Bitmap> thumbnails = null;
    protected int thumbnailCount = 0;
    /**
     * Pixels left after the full-width slots; when positive the last slot is drawn this narrow and
     * remainderRatio is its fraction of a full slot.
     */
    protected int remainderWidth = 0;
    protected float remainderRatio = 0;
    protected Bitmap firstThumbnail = null;
    protected Bitmap lastThumbnail = null;

    protected int thumbnailWidth = 0;
    protected int thumbnailHeight = 0;
    protected boolean ready = false;
    /**
     * Index of the last claimed slot; getBitmapIndex pre-increments it, so the first claim after
     * loadClips is normally slot 1.
     */
    protected int thumbnailIndex = 0;

    protected Handler handler;
    protected MediaDatabase mediaDatabase;

    /**
     * Each chain sets its own flag when it runs out of slots; the retriever is released only once
     * all three are set.
     */
    protected boolean firstWorkerDone = false;
    protected boolean secondWorkerDone = false;
    protected boolean thirdWorkerDone = false;

    //保存添加在末尾的素材视频的信息
    protected int appendDurationMsec = 0;
    /**
     * Subtracted from every video sample time computed by the workers.
     */
    protected int appendRemainderMsec = 0;
    //当前正在生成的缩略图的素材是否是添加在末尾的素材
    protected boolean lastClipAppended = false;

    /**
     * Every constructor runs initialize so the resource-driven statics and the paint exist before
     * measuring.
     */
    public TimelineView(Context context) {
        super(context);
        initialize(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Stores the flag and requests a redraw so subclasses can paint the selection state.
     */
    public void setIsDragSelect(boolean select) {
        dragSelect = select;
        invalidate();
    }

    private void initialize(Context context) {
        // These resource values overwrite the static defaults, affecting all instances.
        msecPerFrame = getResources().getInteger(R.integer.msec_frame);
        frameMargin = getResources().getInteger(R.integer.frame_margin);
        minClipMsec = getResources().getInteger(R.integer.clip_min_msec);

        displayMetrics = context.getResources().getDisplayMetrics();
        sideZoneWidth = displayMetrics.widthPixels / 3;
        edgeZoneWidth = displayMetrics.widthPixels / 12;
        // A 5dp gap at the top; onMeasure also removes 5dp from the bottom, so the drawable band
        // spans topInset to drawHeight.
        topInset = displayMetrics.density * 5;

        paint = new Paint();
        bodyColor = Color.parseColor("#363636");
        paint.setColor(bodyColor);
        lineColor = getResources().getColor(R.color.seek_bar_line_color);
    }

    /**
     * Recomputes all geometry from the measured size. Example with density 2 and measured height
     * 150: drawHeight 140, topInset 10, centerY (140 + 10) / 2 = 75.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();

        drawHeight = (int) (getMeasuredHeight() - displayMetrics.density * 5);
        centerX = viewWidth / 2;
        centerY = (int) (((float) drawHeight + topInset) / 2);

        // A 6dp-wide vertical band centred on the view, spanning the drawable height.
        centerLineRect = new RectF(centerX - displayMetrics.density * 3, topInset,
                centerX + displayMetrics.density * 3, drawHeight);

        // Continuing the example, thumbnailHeight is 130, half is 65, and since 65 % 10 = 5 is not
        // above 5 it rounds down to 60, giving thumbnailWidth 120; a half of 68 would round up to
        // 70.
        thumbnailHeight = (int) (drawHeight - topInset);
        // With a zero or negative height the previous pixelsPerFrame and thumbnailWidth are kept.
        if (thumbnailHeight > 0) {
            pixelsPerFrame = thumbnailHeight / 2;
            if ((pixelsPerFrame % 10) > 5) {
                pixelsPerFrame = pixelsPerFrame / 10 * 10 + 10;
            } else {
                pixelsPerFrame = (pixelsPerFrame / 10) * 10;
            }
            thumbnailWidth = pixelsPerFrame * 2;
        }
    }

    /**
     * Indexes 0 to 5 select colour and stroke width; 1 and 3 use a 2dp stroke, the rest 1dp; any
     * other index leaves the paint unchanged.
     */
    protected void setPaint(int paintIndex) {
        switch (paintIndex) {
            case 0:
                paint.setColor(highlightColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 1:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2 * displayMetrics.density);
                break;
            case 2:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 3:
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2 * displayMetrics.density);
                break;
            case 4:
                paint.setColor(getResources().getColor(R.color.time_line_view_bg_color));
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 5:
                paint.setColor(bodyColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            default:
                break;
        }
    }

    /**
     * Stretches the handle bitmap to the full drawable height, one pixel beyond each edge, centred
     * on anchorX and then pushed outward. Example with a 40px handle: half width 20, offset 6.2,
     * so a left handle at anchorX 100 covers 73.8 to 113.8 and a right handle covers 86.2 to
     * 126.2.
     */
    protected void drawHandle(float anchorX, boolean accurateSelect, Canvas canvas,
                              TrimSide handleSide) {
        Bitmap handleBitmap;
        if (handleSide == TrimSide.LEFT) {
            handleBitmap = leftHandleBitmap;
        } else {
            handleBitmap = rightHandleBitmap;
        }

        Rect sourceRect = new Rect(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
        RectF targetRect = new RectF(anchorX - halfHandleWidth, topInset - 1,
                anchorX + halfHandleWidth, drawHeight + 1);

        if (handleSide == TrimSide.LEFT) {
            targetRect.left -= handleOffset;
            targetRect.right -= handleOffset;
        } else {
            targetRect.left += handleOffset;
            targetRect.right += handleOffset;
        }

        canvas.drawBitmap(handleBitmap, sourceRect, targetRect, null);
    }

    /**
     * Subclasses map a touch x coordinate to the trim side it falls on.
     */
    protected abstract TrimSide getTrimSideAt(float x);

    /**
     * The same placeholder bitmap can sit in several slots, so the isRecycled check keeps each one
     * from being recycled twice; the list itself keeps its entries.
     */
    public void recycleThumbnails() {
        if (thumbnails != null) {
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap thumbnail = thumbnails.get(i);
                if ((thumbnail != null) && (!thumbnail.isRecycled())) {
                    thumbnail.recycle();
                }
            }
        }
    }

    /**
     * Needs onMeasure to have run first, because totalWidth depends on pixelsPerFrame and
     * loadClips divides by thumbnailWidth.
     */
    public void loadDatabase(MediaDatabase md, int durationMsec) {
        mediaDatabase = md;
        if (durationMsec <= 0) {
            durationMsec = 0;
        }
        this.durationMsec = durationMsec;
        // Example: pixelsPerFrame 60, msecPerFrame 1000 and 10500 ms give a 630-pixel strip.
        totalWidth = 1.0f * pixelsPerFrame * durationMsec / msecPerFrame;

        loadClips();
        invalidate();
    }

    /**
     * Sets up the clip walk and the placeholder list. The clip array must hold at least one clip,
     * or two when the first is an append clip.
     */
    private void loadClips() {
        thumbnailIndex = 0;
        clips = mediaDatabase.getClipArray();
        clipCount = clips.size();
        clipIndex = 0;
        currentClip = clips.get(clipIndex);
        currentPath = currentClip.path;
        // The walk starts with accumulatedMsec at the end of clip 0; previousEndMsec is not reset
        // here.
        accumulatedMsec = currentClip.getClipDuration();
        // An append clip at index 0 is skipped for sampling: its length is remembered, and the
        // slot cursor starts past the whole slots it covers. Example: 5000 ms with 2000 ms slots
        // gives remainder 1000 and a starting index of 2.
        if (currentClip.isAppendClip) {
            appendDurationMsec = currentClip.getClipDuration();
            appendRemainderMsec = appendDurationMsec % thumbnailSpanMsec;
            thumbnailIndex = appendDurationMsec / thumbnailSpanMsec;
            clipIndex++;
            currentClip = clips.get(clipIndex);
            currentPath = currentClip.path;
            accumulatedMsec += currentClip.getClipDuration();
        }

        // An image clip with a transition id or an active effect path also covers the transition
        // time; the duration is multiplied by 1000 to join the millisecond total.
        if (currentClip.mediaType == VideoEditData.IMAGE_TYPE && currentClip.fxTransEntityNew != null &&
                (currentClip.fxTransEntityNew.transId > 0 || (currentClip.fxTransEntityNew.effectMode == 1 &&
                !TextUtils.isEmpty(currentClip.fxTransEntityNew.effectPath))))
        {
            accumulatedMsec += currentClip.fxTransEntityNew.duration * 1000;
        }

        thumbnails = new ArrayList<>();

        // Example: 630 px with 120 px slots gives 5 full slots and remainder 30, so the count
        // becomes 6 and remainderRatio 0.25.
        thumbnailCount = (int) (totalWidth / thumbnailWidth);
        remainderWidth = Math.round(totalWidth % thumbnailWidth);

        if (remainderWidth > 0) {
            thumbnailCount++;
            remainderRatio = (float) remainderWidth / thumbnailWidth;
        }
        // decodeThumbnail also sets lastThumbnail when a remainder exists, which the narrow last
        // slot needs below.
        firstThumbnail = decodeThumbnail(0);

        // All slots but the last share the one first-frame bitmap until workers replace them.
        for (int i = 0; i < (thumbnailCount - 1); i++) {
            thumbnails.add(firstThumbnail);
        }
        if (remainderWidth > 0) {
            thumbnails.add(lastThumbnail);
        } else {
            thumbnails.add(firstThumbnail);
        }

        // Without a first frame the cursor drops to -1, so the first worker claim yields slot 0
        // and retries it.
        if (firstThumbnail == null) {
            thumbnailIndex = -1;
        }
    }

    /**
     * Must follow loadDatabase, since the workers read clips, thumbnailCount and the retriever
     * that it creates.
     */
    public void setMEventHandler(Handler eventHandler) {
        handler = eventHandler;
        startDecodeWorkerOne();
        startDecodeWorkerTwo();
        startDecodeWorkerThree();
    }

    /**
     * Claims the next slot and returns it with the index of the clip that covers its start.
     * Callers also read previousEndMsec under the same lock so the pair matches this claim.
     */
    public synchronized int[] getBitmapIndex() {
        MediaClip clip = null;
        thumbnailIndex++;
        // Moves on, clip by clip, while this slot's start time, index * thumbnailSpanMsec, has
        // passed the current clip's timeline end, is still within durationMsec and a later clip
        // exists. Example: the first clip is 3000 ms and the slot is 2. Since 4001 > 3000,
        // clipIndex becomes 1, previousEndMsec becomes 3000, and accumulatedMsec grows by clip
        // 1's length.
        while (((thumbnailIndex * thumbnailSpanMsec + 1) > accumulatedMsec)
                && ((thumbnailIndex * thumbnailSpanMsec) <= durationMsec)
                && (clipIndex < (clipCount - 1))) {
            clipIndex++;
            if (clipIndex < clipCount) {
                clip = clips.get(clipIndex);
                String path = clip.path;
                previousEndMsec = accumulatedMsec;
                accumulatedMsec += clip.getClipDuration();
                if (clip.mediaType == VideoEditData.IMAGE_TYPE && clip.fxTransEntityNew != null &&
                        (clip.fxTransEntityNew.transId > 0 || (clip.fxTransEntityNew.effectMode == 1 &&
                        !TextUtils.isEmpty(clip.fxTransEntityNew.effectPath))))
                {
                    accumulatedMsec += clip.fxTransEntityNew.duration * 1000;
                }

                // Once the walk reaches a final append clip, the index steps back to the clip
                // before it and lastClipAppended tells the workers to sample near that clip's end.
                if ((clipIndex == (clipCount - 1)) && clip.isAppendClip) {
                    lastClipAppended = true;
                    clipIndex--;
                    String previousPath = clips.get(clipIndex).path;
                    break;
                }
            }
        }
        // The first element may reach or pass thumbnailCount, which is how the workers learn they
        // are done.
        return new int[] {
                thumbnailIndex,
                clipIndex
        };
    }

    /**
     * Decodes one representative frame of currentClip and centre-crops it to thumbnail size,
     * storing a remainder-width copy in lastThumbnail when needed; the parameter is not read.
     */
    private Bitmap decodeThumbnail(int thumbnailIndex) {
        Bitmap originalBitmap = null;
        Bitmap bitmapAfterScale = null;
        Bitmap thumbnail = null;
        int targetWidth = thumbnailWidth;
        int targetHeight = thumbnailHeight;
        try {
            // A new retriever replaces the field each call; the workers later reuse this instance.
            retriever = new MediaMetadataRetriever();
            if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                retriever.setDataSource(currentPath);
                // The sample is taken one second after the clip's start, converted to
                // microseconds: a startTime of 500 gives (1000 + 500) * 1000 = 1,500,000.
                long usec = (1000 + currentClip.startTime) * 1000;
                originalBitmap = retriever.getFrameAtTime(usec);
                if (originalBitmap == null) {
                    // Fallback when the retriever returns no frame at that time.
                    originalBitmap = VideoFrameLoader.loadFrame(currentPath, targetWidth, targetHeight);
                }
                if (originalBitmap != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                    originalBitmap = BitmapRotator.rotate(currentClip.video_rotate, originalBitmap, true);
                }
            } else {
                // Large images are subsampled by the ratio of their short side to the larger
                // target side. Example: 1080x1920 with a 120x120 target gives 9, which the decoder
                // treats as 8, its nearest lower power of two.
                if (Math.min(currentClip.video_w_real, currentClip.video_h_real) >=
                        Math.max(targetWidth, targetHeight)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize =
                            Math.min(currentClip.video_w_real, currentClip.video_h_real) /
                                    Math.max(targetWidth, targetHeight);
                    originalBitmap = BitmapFactory.decodeFile(currentPath, options);
                } else {
                    originalBitmap = BitmapFactory.decodeFile(currentPath);
                }
                if (originalBitmap != null && currentClip.video_rotate != 0) {
                    originalBitmap = BitmapRotator.rotate(currentClip.video_rotate, originalBitmap, true);
                }
            }

            // A 90 or 270 degree rotation swaps the target sides, so the fit test and scale
            // compare against the rotated box.
            int rotateValue = currentClip.lastRotation;
            if (originalBitmap != null && (rotateValue == 90 || rotateValue == 270)) {
                int temp = targetWidth;
                targetWidth = targetHeight;
                targetHeight = temp;
            }
            if (originalBitmap != null) {
                int width = originalBitmap.getWidth();
                int height = originalBitmap.getHeight();
                // small enough already: hand back the decoded frame itself
                if (targetWidth >= width && targetHeight >= height) {
                    // This uncropped frame becomes lastThumbnail as well, not a remainder-width
                    // slice.
                    if (remainderWidth > 0) {
                        lastThumbnail = originalBitmap;
                    }
                    return originalBitmap;
                }
                // The larger of the two ratios makes the scaled frame cover the target in both
                // directions. Example: 1920x1080 into 120x120 uses 0.111 rather than 0.0625,
                // giving about 213x120.
                float scaleWidth = (float) targetWidth / width;
                float scaleHeight = (float) targetHeight / height;
                float f = Math.max(scaleHeight, scaleWidth);
                Matrix matrix = new Matrix();
                matrix.postScale(f, f);
                matrix.postRotate(rotateValue);
                bitmapAfterScale = Bitmap.createBitmap(originalBitmap, 0, 0, width,
                        height, matrix, true);
                int realW = bitmapAfterScale.getWidth();
                int realH = bitmapAfterScale.getHeight();

                int X = 0;
                int Y = 0;
                // The crop is centred along whichever side overshoots: with 213x120, X = (213 -
                // 120) / 2 = 46 and Y = 0.
                if (realW != thumbnailWidth) {
                    X = (realW - thumbnailWidth) / 2;
                    Y = 0;
                } else {
                    Y = (realH - thumbnailHeight) / 2;
                }
                Bitmap cropped = Bitmap.createBitmap(bitmapAfterScale, X, Y, thumbnailWidth, thumbnailHeight);

                // The left remainderWidth columns of the crop serve as the narrow last slot.
                if (remainderWidth > 0) {
                    lastThumbnail = Bitmap.createBitmap(cropped, 0, 0, remainderWidth, cropped.getHeight());
                }
                thumbnail = cropped;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return thumbnail;
        }
        // Only the final crop survives; the decoded frame and the scaled copy are recycled.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (bitmapAfterScale != null && !bitmapAfterScale.isRecycled()) {
            bitmapAfterScale.recycle();
        }
        return thumbnail;
    }

    /**
     * Runs one slot per thread: each run claims a slot, fills it and then starts a fresh thread
     * through this same method, so the chain continues until slots run out; two identical chains
     * run alongside it.
     */
    private void startDecodeWorkerOne() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap originalBitmap = null;
                Bitmap thumbnail = null;
                MediaClip clip = null;
                int targetWidth = thumbnailWidth;
                int targetHeight = thumbnailHeight;
                int[] values;
                float previousEnd;
                // Claiming the slot and reading previousEndMsec under one lock keeps another chain
                // from moving the clip walk in between.
                synchronized (TimelineView.this) {
                    values = getBitmapIndex();
                    previousEnd = previousEndMsec;
                }
                int thumbnailIndex = values[0];
                int clipIndex = values[1];

                // Only in-range slots are decoded; anything else ends the chain.
                if (thumbnailIndex < thumbnailCount) {
                    try {
                        clip = clips.get(clipIndex);
                        String path = clip.path;
                        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            // The timeline offset into the clip plus one second, minus the append
                            // remainder, plus the clip's own start, in microseconds. Example: slot
                            // 2 of 2000 ms, previousEnd 3000, no remainder, startTime 0 gives
                            // (4000 + 1000 - 3000) * 1000 = 2,000,000.
                            long usec = (long) (thumbnailSpanMsec * thumbnailIndex + 1000
                                    - previousEnd - appendRemainderMsec + clip.startTime) * 1000;
                            // Once the walk has hit a final append clip, every later video sample
                            // is taken 100 ms before the returned clip's end.
                            if (lastClipAppended) {
                                usec = (clip.endTime - 100) * 1000;
                            }
                            // The retriever is shared by the three chains, so its source and frame
                            // fetch happen as one locked step.
                            synchronized (TimelineView.this) {
                                retriever.setDataSource(path);
                                originalBitmap = retriever.getFrameAtTime(usec);
                            }
                            if (originalBitmap != null && clip.isFFRotation && clip.video_rotate != 0) {
                                originalBitmap = BitmapRotator.rotate(
                                        clip.video_rotate, originalBitmap, true);
                            }
                        } else {
                            if (Math.min(clip.video_w_real, clip.video_h_real) >=
                                    Math.max(targetWidth, targetHeight)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize =
                                        Math.min(clip.video_w_real, clip.video_h_real) /
                                                Math.max(targetWidth, targetHeight);
                                originalBitmap = BitmapFactory.decodeFile(path, options);
                            } else {
                                originalBitmap = BitmapFactory.decodeFile(path);
                            }
                            if (originalBitmap != null && clip.video_rotate != 0) {
                                originalBitmap = BitmapRotator.rotate(
                                        clip.video_rotate, originalBitmap, true);
                            }
                        }

                        int rotateValue = clip.lastRotation;
                        if (originalBitmap != null && (rotateValue == 90 || rotateValue == 270)) {
                            int temp = targetWidth;
                            targetWidth = targetHeight;
                            targetHeight = temp;
                        }
                        // A missing frame leaves the slot's placeholder in place and moves the
                        // chain on to the next slot.
                        if (originalBitmap == null) {
                            startDecodeWorkerOne();
                            return;
                        }
                        int width = originalBitmap.getWidth();
                        int height = originalBitmap.getHeight();
                        // Frames already within the target box are stored as they are, without
                        // cropping or remainder trimming.
                        if (targetWidth < width || targetHeight < height) {
                            float scaleWidth = (float) targetWidth / width;
                            float scaleHeight = (float) targetHeight / height;
                            float f = Math.max(scaleHeight, scaleWidth);
                            Bitmap bitmapAfterScale = null;
                            Matrix matrix = new Matrix();
                            matrix.postScale(f, f);
                            matrix.postRotate(rotateValue);
                            bitmapAfterScale = Bitmap.createBitmap(originalBitmap, 0, 0, width,
                                    height, matrix, true);
                            int realW = bitmapAfterScale.getWidth();
                            int realH = bitmapAfterScale.getHeight();

                            int X = 0;
                            int Y = 0;
                            if (realW != thumbnailWidth) {
                                X = (realW - thumbnailWidth) / 2;
                                Y = 0;
                            } else {
                                Y = (realH - thumbnailHeight) / 2;
                            }
                            thumbnail = Bitmap.createBitmap(bitmapAfterScale, X, Y, thumbnailWidth, thumbnailHeight);

                            // Only the final slot is cut to remainderWidth, matching the narrow
                            // placeholder loadClips put there.
                            if (remainderWidth > 0 && (thumbnailIndex == thumbnailCount - 1)) {
                                thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, remainderWidth, thumbnail.getHeight());
                            }
                            thumbnails.set(thumbnailIndex, thumbnail);
                            // Only the stored crop is kept; the intermediates are released.
                            BitmapUtils.recycleAllBut(thumbnail, bitmapAfterScale, originalBitmap);
                            // Message 10 tells the owner that a slot changed.
                            handler.sendEmptyMessage(10);
                            startDecodeWorkerOne();
                        } else {
                            thumbnails.set(thumbnailIndex, originalBitmap);
                            handler.sendEmptyMessage(10);
                            startDecodeWorkerOne();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startDecodeWorkerOne();
                    }
                } else {
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        originalBitmap.recycle();
                    }
                    if (thumbnail != null && !thumbnail.isRecycled()) {
                        thumbnail.recycle();
                    }
                    // Marking done and testing the other flags under the lock ensures exactly one
                    // chain, the last to finish, releases the retriever.
                    synchronized (TimelineView.this) {
                        firstWorkerDone = true;
                        if (retriever != null && secondWorkerDone && thirdWorkerDone) {
                            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                            retriever = null;
                        }
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Same per-slot chain as the first worker; the three chains race for slots through
     * getBitmapIndex, so which chain fills which slot varies from run to run.
     */
    private void startDecodeWorkerTwo() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap originalBitmap = null;
                Bitmap thumbnail = null;
                MediaClip clip = null;
                int targetWidth = thumbnailWidth;
                int targetHeight = thumbnailHeight;
                int[] values;
                float previousEnd;
                // The slot claim and previousEndMsec are read together under this view's lock.
                synchronized (TimelineView.this) {
                    values = getBitmapIndex();
                    previousEnd = previousEndMsec;
                }
                int thumbnailIndex = values[0];
                int clipIndex = values[1];

                if (thumbnailIndex < thumbnailCount) {
                    try {
                        clip = clips.get(clipIndex);
                        String path = clip.path;
                        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            // Example with an append remainder: slot 3, previousEnd 5000,
                            // remainder 500, startTime 200 gives (6000 + 1000 - 5000 - 500 + 200)
                            // * 1000 = 1,700,000 microseconds.
                            long usec = (long) (thumbnailSpanMsec * thumbnailIndex + 1000
                                    - previousEnd - appendRemainderMsec + clip.startTime) * 1000;
                            if (lastClipAppended) {
                                usec = (clip.endTime - 100) * 1000;
                            }
                            synchronized (TimelineView.this) {
                                retriever.setDataSource(path);
                                originalBitmap = retriever.getFrameAtTime(usec);
                            }
                            if (originalBitmap != null && clip.isFFRotation && clip.video_rotate != 0) {
                                originalBitmap = BitmapRotator.rotate(
                                        clip.video_rotate, originalBitmap, true);
                            }
                        } else {
                            if (Math.min(clip.video_w_real, clip.video_h_real) >=
                                    Math.max(targetWidth, targetHeight)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize =
                                        Math.min(clip.video_w_real, clip.video_h_real) /
                                                Math.max(targetWidth, targetHeight);
                                originalBitmap = BitmapFactory.decodeFile(path, options);
                            } else {
                                originalBitmap = BitmapFactory.decodeFile(path);
                            }
                            if (originalBitmap != null && clip.video_rotate != 0) {
                                originalBitmap = BitmapRotator.rotate(
                                        clip.video_rotate, originalBitmap, true);
                            }
                        }

                        int rotateValue = clip.lastRotation;
                        if (originalBitmap != null && (rotateValue == 90 || rotateValue == 270)) {
                            int temp = targetWidth;
                            targetWidth = targetHeight;
                            targetHeight = temp;
                        }
                        // A null frame starts the next thread of this chain without storing
                        // anything.
                        if (originalBitmap == null) {
                            startDecodeWorkerTwo();
                            return;
                        }
                        int width = originalBitmap.getWidth();
                        int height = originalBitmap.getHeight();
                        if (targetWidth < width || targetHeight < height) {
                            float scaleWidth = (float) targetWidth / width;
                            float scaleHeight = (float) targetHeight / height;
                            float f = Math.max(scaleHeight, scaleWidth);
                            Bitmap bitmapAfterScale = null;
                            Matrix matrix = new Matrix();
                            matrix.postScale(f, f);
                            matrix.postRotate(rotateValue);
                            bitmapAfterScale = Bitmap.createBitmap(originalBitmap, 0, 0, width,
                                    height, matrix, true);
                            int realW = bitmapAfterScale.getWidth();
                            int realH = bitmapAfterScale.getHeight();

                            int X = 0;
                            int Y = 0;
                            if (realW != thumbnailWidth) {
                                X = (realW - thumbnailWidth) / 2;
                                Y = 0;
                            } else {
                                Y = (realH - thumbnailHeight) / 2;
                            }
                            thumbnail = Bitmap.createBitmap(bitmapAfterScale, X, Y, thumbnailWidth, thumbnailHeight);

                            // The remainder trim applies only when this chain happens to claim the
                            // last slot.
                            if (remainderWidth > 0 && (thumbnailIndex == thumbnailCount - 1)) {
                                thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, remainderWidth, thumbnail.getHeight());
                            }
                            thumbnails.set(thumbnailIndex, thumbnail);
                            // Only the stored crop is kept; the intermediates are released.
                            BitmapUtils.recycleAllBut(thumbnail, bitmapAfterScale, originalBitmap);
                            handler.sendEmptyMessage(10);
                            startDecodeWorkerTwo();
                        } else {
                            thumbnails.set(thumbnailIndex, originalBitmap);
                            handler.sendEmptyMessage(10);
                            startDecodeWorkerTwo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startDecodeWorkerTwo();
                    }
                } else {
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        originalBitmap.recycle();
                    }
                    if (thumbnail != null && !thumbnail.isRecycled()) {
                        thumbnail.recycle();
                    }
                    // This chain's done flag; the retriever is released only if the other two
                    // flags are already set.
                    synchronized (TimelineView.this) {
                        secondWorkerDone = true;
                        if (retriever != null && firstWorkerDone && thirdWorkerDone) {
                            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                            retriever = null;
                        }
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Third copy of the per-slot chain; having three chains lets up to three slots be decoded at
     * once, while retriever fetches stay serialised by the lock.
     */
    private void startDecodeWorkerThree() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap originalBitmap = null;
                Bitmap thumbnail = null;
                MediaClip clip = null;
                int targetWidth = thumbnailWidth;
                int targetHeight = thumbnailHeight;
                int[] values;
                float previousEnd;
                synchronized (TimelineView.this) {
                    values = getBitmapIndex();
                    previousEnd = previousEndMsec;
                }
                int thumbnailIndex = values[0];
                int clipIndex = values[1];

                if (thumbnailIndex < thumbnailCount) {
                    try {
                        clip = clips.get(clipIndex);
                        String path = clip.path;
                        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            // With 2000 ms slots and no append remainder, slot 5 of a clip
                            // starting on the timeline at 8000 ms with startTime 0 samples (10000
                            // + 1000 - 8000) * 1000 = 3,000,000 microseconds.
                            long usec = (long) (thumbnailSpanMsec * thumbnailIndex + 1000
                                    - previousEnd - appendRemainderMsec + clip.startTime) * 1000;
                            if (lastClipAppended) {
                                usec = (clip.endTime - 100) * 1000;
                            }
                            synchronized (TimelineView.this) {
                                retriever.setDataSource(path);
                                originalBitmap = retriever.getFrameAtTime(usec);
                            }
                            if (originalBitmap != null && clip.isFFRotation && clip.video_rotate != 0) {
                                originalBitmap = BitmapRotator.rotate(
                                        clip.video_rotate, originalBitmap, true);
                            }
                        } else {
                            if (Math.min(clip.video_w_real, clip.video_h_real) >=
                                    Math.max(targetWidth, targetHeight)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize =
                                        Math.min(clip.video_w_real, clip.video_h_real) /
                                                Math.max(targetWidth, targetHeight);
                                originalBitmap = BitmapFactory.decodeFile(path, options);
                            } else {
                                originalBitmap = BitmapFactory.decodeFile(path);
                            }
                            if (originalBitmap != null && clip.video_rotate != 0) {
                                originalBitmap = BitmapRotator.rotate(
                                        clip.video_rotate, originalBitmap, true);
                            }
                        }

                        int rotateValue = clip.lastRotation;
                        if (originalBitmap != null && (rotateValue == 90 || rotateValue == 270)) {
                            int temp = targetWidth;
                            targetWidth = targetHeight;
                            targetHeight = temp;
                        }
                        // Without a frame the slot keeps its placeholder and the chain moves on.
                        if (originalBitmap == null) {
                            startDecodeWorkerThree();
                            return;
                        }
                        int width = originalBitmap.getWidth();
                        int height = originalBitmap.getHeight();
                        if (targetWidth < width || targetHeight < height) {
                            float scaleWidth = (float) targetWidth / width;
                            float scaleHeight = (float) targetHeight / height;
                            float f = Math.max(scaleHeight, scaleWidth);
                            Bitmap bitmapAfterScale = null;
                            Matrix matrix = new Matrix();
                            matrix.postScale(f, f);
                            matrix.postRotate(rotateValue);
                            bitmapAfterScale = Bitmap.createBitmap(originalBitmap, 0, 0, width,
                                    height, matrix, true);
                            int realW = bitmapAfterScale.getWidth();
                            int realH = bitmapAfterScale.getHeight();

                            int X = 0;
                            int Y = 0;
                            if (realW != thumbnailWidth) {
                                X = (realW - thumbnailWidth) / 2;
                                Y = 0;
                            } else {
                                Y = (realH - thumbnailHeight) / 2;
                            }
                            thumbnail = Bitmap.createBitmap(bitmapAfterScale, X, Y, thumbnailWidth, thumbnailHeight);

                            // Cutting the last slot to remainderWidth keeps its image the same
                            // width as the narrow strip end.
                            if (remainderWidth > 0 && (thumbnailIndex == thumbnailCount - 1)) {
                                thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, remainderWidth, thumbnail.getHeight());
                            }
                            thumbnails.set(thumbnailIndex, thumbnail);
                            // Only the stored crop is kept; the intermediates are released.
                            BitmapUtils.recycleAllBut(thumbnail, bitmapAfterScale, originalBitmap);
                            handler.sendEmptyMessage(10);
                            startDecodeWorkerThree();
                        } else {
                            thumbnails.set(thumbnailIndex, originalBitmap);
                            handler.sendEmptyMessage(10);
                            startDecodeWorkerThree();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startDecodeWorkerThree();
                    }
                } else {
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        originalBitmap.recycle();
                    }
                    if (thumbnail != null && !thumbnail.isRecycled()) {
                        thumbnail.recycle();
                    }
                    // Whichever of the three chains ends last sees both other flags set and
                    // releases the shared retriever.
                    synchronized (TimelineView.this) {
                        thirdWorkerDone = true;
                        if (retriever != null && firstWorkerDone && secondWorkerDone) {
                            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                            retriever = null;
                        }
                    }
                }
            }
        });
        t.start();
    }

    public int getDurationMsec() {
        return durationMsec;
    }

    public void setMediaDatabase(MediaDatabase md) {
        if (md != null) {
            mediaDatabase = md;
        }
    }

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    /**
     * Example with msecPerFrame 1000 and pixelsPerFrame 60: 2500 ms becomes 150 px; the result is
     * truncated.
     */
    public int msecToPixels(int msec) {
        return (int) ((float) msec / msecPerFrame * pixelsPerFrame);
    }

    /**
     * Inverse of msecToPixels: 150 px becomes 2500 ms with the same scale, truncated.
     */
    public int pixelsToMsec(float pixels) {
        return (int) (1.0f * pixels * msecPerFrame / pixelsPerFrame);
    }

    public int getTimeline() {
        return (int) timelinePosition;
    }

    public int getMsecForTimeline() {
        // Converts the playhead pixel position back to milliseconds using the current scale.
        return (int) (timelinePosition * 1.0f * msecPerFrame / pixelsPerFrame);
    }

    public void setTimelineByMsec(int msec) {
        // The stored position is the truncated pixel value, so reading it back in msec can lose up
        // to one pixel's worth of time.
        timelinePosition = msecToPixels(msec);
    }

    /**
     * Returns the frame indexes covered by a window of half-width centerX around xOffset, clipped
     * to the strip; the start is floored and the end rounded up. Example: centerX 360, xOffset
     * 500, totalWidth 630, pixelsPerFrame 60 gives start 140 and stop 630, so frames 2 to 11.
     */
    protected int[] getVisibleFrameRange(float xOffset) {
        float start = xOffset - centerX;
        float stop = xOffset + centerX;

        if (start < 0) {
            start = 0;
        }

        if (stop > totalWidth) {
            stop = totalWidth;
        }

        int startFrame = (int) start / pixelsPerFrame;
        int endFrame;
        if (((int) stop % pixelsPerFrame) == 0) {
            endFrame = (int) stop / pixelsPerFrame;
        } else {
            endFrame = (int) stop / pixelsPerFrame + 1;
        }
        return new int[] {
                startFrame, endFrame
        };
    }

    /**
     * Interaction modes available to subclasses.
     */
    protected enum TouchMode {TOUCH, SLIDE, CLICK, RECORD, RECORD_DONE}

    /**
     * Which trim handle is meant; drawHandle picks the bitmap and the shift direction from it.
     */
    public enum TrimSide {LEFT, RIGHT}
}
