/*
 * Draws a scrollable timeline of video thumbnails with the draw-sticker list from mediaDatabase
 * laid over it as time bars, and lets the user scroll it, tap to select a sticker, or drag the
 * selected sticker's start and end handles. onTouchEvent sets touchState, dragSide, scale and
 * scrollOffset and moves timelinePosition or the selected sticker's gVideoStartTime and
 * gVideoEndTime. onDraw reads that same state to paint thumbnails, bars, the center line and
 * handles. Changes are reported through OnTimelineListener, and public setters let outside code
 * move the selection or cursor.
 */
package com.midadex.videoslide.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;

public class DrawStickerTimelineView extends TimelineView {

    /**
     * Null means nothing is selected. The selected sticker is edited by handle drags, outlined in
     * onDraw and passed to the handle callbacks.
     */
    private FxStickerEntity curStickerEntity; // 存储动态贴纸,当前点击的字幕
    private final String TAG = "StickerTimelineView";

    public DrawStickerTimelineView(Context context) {
        super(context);
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * TOUCH scrolls, CLICK marks the last gesture as a tap, and SLIDE means a handle of
     * curStickerEntity is being dragged.
     */
    private TouchMode touchState = TouchMode.TOUCH;

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so this view keeps receiving the whole gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (listener != null) {
                    listener.onTouchDown(this);
                }
                // Stops the parent from taking over the gesture until ACTION_UP or ACTION_CANCEL
                // releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                // scale holds the previous X for per-move deltas; scrollOffset keeps the down X
                // for the tap test on release.
                scale = scrollOffset = event.getX();
                // Handles are hit-tested only when a sticker is selected; otherwise touchState
                // keeps its previous value.
                if (curStickerEntity != null) {
                    dragSide = getTrimSideAt(event.getX());
                    if (dragSide != null) {
                        touchState = TouchMode.SLIDE;
                    } else {
                        touchState = TouchMode.TOUCH;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TouchMode.SLIDE && curStickerEntity != null && listener != null) {
                    // Reports 0 for the left handle and 1 for the right when a drag ends; no time
                    // selection is reported in this branch.
                    listener.onHandleReleased(dragSide == TrimSide.LEFT ? 0 : 1, curStickerEntity);
                    touchState = TouchMode.TOUCH;
                } else {
                    int time = 0;
                    boolean isSelectedSticker = false;
                    scale = 0;
                    float currentX = event.getX();
                    float motionDiff = currentX - scrollOffset;
                    dragSide = null;
                    touchState = TouchMode.TOUCH;

                    // 位移很小时视为点击
                    if (Math.abs(motionDiff) < 10) {
                        touchState = TouchMode.CLICK;
                        // Turns the tapped X into a timeline pixel; a tap exactly at centerX gives
                        // timelinePosition itself.
                        float rel = event.getX() + timelinePosition - centerX;

                        time = pixelsToMsec(rel);

                        if (mediaDatabase != null) {
                            FxStickerEntity se = getStickerAtTimeInclusive(time);
                            if (se != null) {
                                curStickerEntity = se;
                                // Snaps the cursor to the nearer edge: for a sticker from 1000 to
                                // 3000 ms, a tap at 2500 ms is past the 2000 midpoint and scrolls
                                // to 3000.
                                if (time > curStickerEntity.gVideoStartTime + ((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) / 2)) {
                                    scrollToTime(curStickerEntity.gVideoEndTime, true);
                                } else {
                                    scrollToTime(curStickerEntity.gVideoStartTime, true);
                                }
                                isSelectedSticker = true;
                            } else { // 点击到了还没有字幕的区域
                                // On an empty spot the selection becomes whatever sticker sits
                                // under the cursor, and the cursor time is reported.
                                time = pixelsToMsec(timelinePosition);
                                curStickerEntity = getStickerAtTimeInclusive(time);
                            }

                        }
                    } else {
                        // A gesture that ended away from its start selects the sticker under the
                        // cursor.
                        time = pixelsToMsec(timelinePosition);
                        curStickerEntity = getStickerAtTimeInclusive(time);
                    }

                    if (listener != null) {
                        // time is in ms; listeners get seconds, so 2500 becomes 2.5.
                        listener.onTimeSelected(isSelectedSticker, time / 1000f);
                    }
                }

                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mediaDatabase != null) {
                    float currentX = event.getX();
                    // The delta is measured from the previous event, not from the down, so each
                    // move applies only the new travel; tiny jitter is ignored.
                    float motionDiff = currentX - scale;
                    if (Math.abs(motionDiff) < 0.01) {
                        break;
                    }

                    // Scrolling drops the selection. Moving the finger right lowers
                    // timelinePosition so the content follows the finger, clamped to
                    // 0..totalWidth.
                    if ((touchState == TouchMode.TOUCH || touchState == TouchMode.CLICK)) {
                        curStickerEntity = null;
                        timelinePosition -= motionDiff;
                        if (timelinePosition < 0) {
                            timelinePosition = 0;
                        } else if (timelinePosition > totalWidth) {
                            timelinePosition = totalWidth;
                        }
                    } else if (touchState == TouchMode.SLIDE && curStickerEntity != null) {
                        // Auto-scrolls while a handle is dragged within sideZoneWidth of the left
                        // edge. f grows from 0 to 1 toward the edge, and the same scroll is added
                        // to motionDiff so the handle keeps pace: sideZoneWidth 100 and x 25 give
                        // f 0.75, a scroll of 0.75 × edgeZoneWidth.
                        if (currentX < sideZoneWidth && motionDiff < 0) {
                            if (timelinePosition >= edgeZoneWidth) {
                                float diff = sideZoneWidth - currentX;
                                float f = diff / sideZoneWidth;
                                motionDiff -= f * edgeZoneWidth;
                                timelinePosition -= f * edgeZoneWidth;
                            } else {
                                // Too close to the start for a full step, so it scrolls the rest
                                // of the way to 0 and moves the handle by that remainder.
                                motionDiff -= timelinePosition;
                                timelinePosition = 0;
                            }
                        } else if (currentX > displayMetrics.widthPixels - sideZoneWidth
                                && motionDiff > 0) {
                            // Mirrors the left edge: near the end it scrolls to totalWidth,
                            // otherwise f rises as x nears the screen's right edge.
                            if (timelinePosition + edgeZoneWidth > totalWidth) {
                                motionDiff += totalWidth - timelinePosition;
                                timelinePosition = totalWidth;
                            } else {
                                float diff = sideZoneWidth - displayMetrics.widthPixels + currentX;
                                float f = diff / sideZoneWidth;
                                motionDiff += f * edgeZoneWidth;
                                timelinePosition += f * edgeZoneWidth;
                            }
                        }

                        // Converts the combined finger and auto-scroll distance, so the handle
                        // moves by both.
                        int msec = pixelsToMsec(motionDiff);
                        if (dragSide == TrimSide.LEFT) {
                            curStickerEntity.gVideoStartTime += msec;
                            // Keeps the start at least minClipMsec before the end; the check
                            // against 0 comes after, so it wins when both apply.
                            final int max = curStickerEntity.gVideoEndTime - minClipMsec;
                            if (curStickerEntity.gVideoStartTime > max) {
                                curStickerEntity.gVideoStartTime = max;
                            }
                            if (curStickerEntity.gVideoStartTime < 0) {
                                curStickerEntity.gVideoStartTime = 0;
                            }
                        } else {
                            curStickerEntity.gVideoEndTime += msec;
                            // Keeps the end at least minClipMsec after the start, then caps it at
                            // the timeline length; the cap is applied last, so it wins.
                            final int min = curStickerEntity.gVideoStartTime + minClipMsec;
                            if (curStickerEntity.gVideoEndTime < min) {
                                curStickerEntity.gVideoEndTime = min;
                            }
                            final int max = pixelsToMsec(totalWidth);
                            if (curStickerEntity.gVideoEndTime > max) {
                                curStickerEntity.gVideoEndTime = max;
                            }
                        }

                        if (listener != null) {
                            listener.onHandleMoved(dragSide == TrimSide.LEFT ? 0 : 1, curStickerEntity);
                        }
                    }

                    invalidate();
                    // Becomes the reference X for the next move.
                    scale = currentX;

                    // While scrolling, the sticker now under the cursor is reported but not
                    // selected.
                    if (listener != null
                            && touchState != TouchMode.SLIDE) {
                        FxStickerEntity se = getStickerAtTimeInclusive(pixelsToMsec(timelinePosition));
                        listener.onTimelineScrolled(getTimeline());
                        listener.onStickerSelected(se);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Every pass lays content out from timelinePosition so that it sits under centerX, and
     * recomputes the pixel positions from ms using pixelsPerFrame / msecPerFrame.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase != null) {
            // range[0] is the first visible frame index; the thumbnail strip is placed from there.
            int[] range = getVisibleFrameRange(timelinePosition); // 获取当前时间帧
            setPaint(5);
            if (thumbnails != null) {

                float thumbnailLeft = -timelinePosition + centerX + (range[0] * pixelsPerFrame);
                float thumbnailRight = -timelinePosition + centerX + totalWidth;

                // Splits the visible strip into whole thumbnails plus a partial one on the left:
                // with showThumbnailWidth 250 and thumbnailWidth 100, fullCount is 2 and leftLen
                // is 50.
                int showThumbnailWidth = Math.round(thumbnailRight - thumbnailLeft - remainderWidth);
                int fullCount = showThumbnailWidth / thumbnailWidth;
                // 左边的图片等于0是，右边的图片刚好最后一张
                int shownCount = remainderWidth > 0 ? fullCount + 1 : fullCount;
                float remainder = showThumbnailWidth % thumbnailWidth;
                // Counts back from the end of the list, so the strip ends with the final
                // thumbnails.
                int start = thumbnails.size() - shownCount; // 裁剪的左边界

                int leftLen = Math.round(remainder); // 最左边的其实位置要从指定分辨率的指定位置开始
                // 方便大家在一个维度理解图片的截断
                // 平移图片到相应的帧，然后截取中间位置
                if (leftLen > 0) {
                    // The partial thumbnail is the one before start. Only its rightmost leftLen
                    // pixels are cut out and drawn at thumbnailLeft, and start++ then restores the
                    // index.
                    start--; // 从上一个开始剪切

                    Bitmap bitmap = thumbnails.get(start++);
                    // 小于0，出现在照片最左侧应该是应该是为0
                    if (bitmap != null) {
                        bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() - leftLen, 0, leftLen,
                                bitmap.getHeight());// 裁剪图片，是显示出哪些图片
                        canvas.drawBitmap(bitmap, thumbnailLeft, topInset + 0, null);
                    }
                }
                if (start < 0) {
                    start = 0;
                }
                // 绘制图片
               for (int i = start; i < thumbnailCount; i++) {
                    Bitmap bitmap = thumbnails.get(i);
                    if (bitmap != null) {
                        // Whole thumbnails follow, shifted right by the partial thumbnail's width.
                        canvas.drawBitmap(bitmap, thumbnailLeft + leftLen + ((i - start) * thumbnailWidth), topInset + 0,
                                null);
                    }
                }
            }
            float left = 0, right = 0;
            if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
                List<FxStickerEntity> items = mediaDatabase.getDrawStickerList();
                // 绘制字幕，字幕是一次全部画的
                FxStickerEntity tmp;
                for (int i = 0; i < items.size(); i++) {
                    tmp = items.get(i);
                    // 字幕与线重叠的区域,此值存在误差
                    float itemLeft = -timelinePosition + centerX + (int)(tmp.gVideoStartTime * pixelsPerFrame * 1f / msecPerFrame);
                    float itemRight = itemLeft + (int)((tmp.gVideoEndTime - tmp.gVideoStartTime) * 1f * pixelsPerFrame / msecPerFrame);
                    // Stops at the first sticker that starts past the timeline's end; later
                    // entries in the list are not drawn.
                    if (itemLeft > -timelinePosition + centerX + totalWidth) {
                        break;
                    }
                    if (itemRight > -timelinePosition + centerX + totalWidth) {
                        // A bar that runs past the end is cut there, and gVideoEndTime is
                        // rewritten to match, so drawing changes the sticker's stored time.
                        itemRight = -timelinePosition + centerX + totalWidth;
                        tmp.gVideoEndTime = (int)((itemRight - itemLeft) * msecPerFrame / pixelsPerFrame) + tmp.gVideoStartTime;
                    }
                    // The selected bar gets paint 4, and its bounds are kept for the outline
                    // below.
                    if (curStickerEntity != null && tmp.equals(curStickerEntity)) {
                        setPaint(4);
                        left = itemLeft;
                        right = itemRight;
                    } else {
                        setPaint(0);
                    }
                    canvas.drawRect(itemLeft, 0 + topInset, itemRight, drawHeight, paint);
                }
            }
            // The center line is hidden while a handle is dragged.
            if (touchState != TouchMode.SLIDE) {
                setPaint(2);
                // musicAxisBitmap 配乐中心线
                canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
            }
            if ((curStickerEntity != null) && !dragSelect
                    && (touchState == TouchMode.CLICK || touchState == TouchMode.SLIDE
                    || touchState == TouchMode.TOUCH)) {

                paint.setColor(lineColor);
                // Thin top and bottom lines outline the selected bar, using the bounds found in
                // the loop.
                canvas.drawRect(left, 0 + topInset, right, 0 + topInset + 1, paint);
                canvas.drawRect(left, drawHeight - 1, right, drawHeight, paint);

                // 计算选中贴纸的左右边界，用于绘制拖动手柄
                left = -timelinePosition + centerX + (int)(curStickerEntity.gVideoStartTime * pixelsPerFrame * 1f / msecPerFrame);
                right = left + (int)((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1f * pixelsPerFrame / msecPerFrame);
                if (right > -timelinePosition + centerX + totalWidth) {
                    right = -timelinePosition + centerX + totalWidth;
                }
                if (left > right) {
                    left = right;
                }
                // The handle drawn last lands on top: the dragged one, or, with no drag, the right
                // handle when the sticker starts in the view's left sixth, matching
                // getTrimSideAt's preference.
                if (dragSide == TrimSide.LEFT) {
                    drawHandle(right, false, canvas, TrimSide.RIGHT);
                    drawHandle(left, true, canvas, TrimSide.LEFT);
                } else if (dragSide == TrimSide.RIGHT) {
                    drawHandle(left, false, canvas, TrimSide.LEFT);
                    drawHandle(right, true, canvas, TrimSide.RIGHT);

                } else {

                    if (left <= viewWidth / 6) {
                        drawHandle(left, false, canvas, TrimSide.LEFT);
                        drawHandle(right, false, canvas, TrimSide.RIGHT);
                    } else {
                        drawHandle(right, false, canvas, TrimSide.RIGHT);
                        drawHandle(left, false, canvas, TrimSide.LEFT);
                    }

                }

            }
        }

    }

    /**
     * Clears the selection and redraws.
     */
    public void loadClips() {
        curStickerEntity = null;
        invalidate();
    }

    /**
     * 根据时间戳获取贴纸（不含结束时间）
     */
    public FxStickerEntity decodeThumbnail(int msec) {
        // Finds the sticker covering msec, end excluded. Among overlapping stickers the highest
        // sort wins, and on equal sort the earlier list entry is kept.
        FxStickerEntity stickerEntity = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity curEntity : mediaDatabase.getDrawStickerList()) {
                if (msec >= curEntity.gVideoStartTime
                        && msec < curEntity.gVideoEndTime) {
                    if (stickerEntity != null && curEntity.sort <= stickerEntity.sort) {
                        continue;
                    }
                    stickerEntity = curEntity;
                }
            }
        }

        return stickerEntity;
    }

    /**
     * 计算当前时间帧上的贴纸数量
     */
    public int countStickersAt(int msec) {
        // Uses the same end-excluded test as decodeThumbnail and counts every match; gives 0 when
        // there is no list.
        int stickerCount = 0;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity stickerEntity : mediaDatabase.getDrawStickerList()) {
                if (msec >= stickerEntity.gVideoStartTime
                        && msec < stickerEntity.gVideoEndTime) {
                    ++stickerCount;
                }
            }
        }
        return stickerCount;
    }

    public void setCurStickerEntity(FxStickerEntity stickerEntity) {
        curStickerEntity = stickerEntity;
        // Resets to TOUCH so later moves scroll instead of resizing the new selection.
        touchState = TouchMode.TOUCH;
        invalidate();
    }

    /**
     * 滚动设置游标，抓取字幕信息
     *
     * @param apply
     *            当为真时，同时设置curStickerEntity
     */
    public FxStickerEntity pickStickerAtCursor(boolean apply) {
        // Looks up the sticker at the cursor time, end included.
        FxStickerEntity entity = getStickerAtTimeInclusive(pixelsToMsec(timelinePosition));
        if (apply) {
            curStickerEntity = entity;
            invalidate();
        }
        return entity;
    }

    /**
     * The end is included, so at a boundary shared by two stickers both match; the higher sort
     * wins, or the earlier entry on equal sort. Stickers 0–2000 and 2000–4000 of equal sort give
     * the first at 2000.
     */
    public FxStickerEntity getStickerAtTimeInclusive(int msec) {
        FxStickerEntity entity = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity curEntity : mediaDatabase.getDrawStickerList()) {
                if ((msec >= curEntity.gVideoStartTime) && (msec <= curEntity.gVideoEndTime)) {
                    if (entity != null) {
                        if (curEntity.sort <= entity.sort) {
                            continue;
                        }
                    }
                    entity = curEntity;
                }
            }
        }
        return entity;
    }

    /**
     * 根据贴纸Id 查找贴纸
     */
    public FxStickerEntity findStickerById(int stickerId) {
        // A linear scan that returns the first sticker with that id.
        if (mediaDatabase == null)
            return null;
        if (mediaDatabase.getDrawStickerList() == null)
            return null;
        for (FxStickerEntity curEntity : mediaDatabase.getDrawStickerList()) {
            if (curEntity.id == stickerId) {
                return curEntity;
            }
        }
        return null;
    }

    /**
     * 计算当前秒时刻所在贴纸
     */
    public FxStickerEntity getStickerAtSeconds(float seconds) {
        // Works in seconds on startTime and endTime rather than the ms fields, excludes the end
        // and applies the same sort rule.
        FxStickerEntity entity = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity curEntity : mediaDatabase.getDrawStickerList()) {
                if ((seconds >= curEntity.startTime) && (seconds < curEntity.endTime)) {
                    if (entity != null) {
                        if (curEntity.sort <= entity.sort) {
                            continue;
                        }
                    }
                    entity = curEntity;
                }
            }
        }
        return entity;
    }

    /**
     * 仅仅更新时间区间即可
     */
    public boolean updateStickerTiming(FxStickerEntity entity) {
        // Rebuilds the ms fields from the seconds fields by truncation (1.5 s becomes 1500 ms),
        // selects the entity, and always returns true.
        entity.gVideoStartTime = (int)(entity.startTime * 1000);
        entity.gVideoEndTime = (int)(entity.endTime * 1000);
        this.curStickerEntity = entity;
        invalidate();
        return true;
    }

    /**
     * Converts ms to pixels: 2500 ms with msecPerFrame 100 and pixelsPerFrame 20 gives 500. No
     * clamping is done. With notify, listeners get the scroll and the sticker at msec, end
     * included.
     */
    public void scrollToTime(int msec, boolean notify) {
        timelinePosition = (int)(msec * 1f / msecPerFrame * pixelsPerFrame);
        invalidate();
        if (notify && listener != null) {
            FxStickerEntity entity = getStickerAtTimeInclusive(msec);
            listener.onTimelineScrolled(getTimeline());
            listener.onStickerSelected(entity);
        }
    }

    /**
     * May be null; every callback is guarded.
     */
    private OnTimelineListener listener;

    public void setOnTimelineListener(OnTimelineListener listener) {
        this.listener = listener;
    }

    /**
     * Expects curStickerEntity to be non-null, and onTouchEvent calls it only then. A handle
     * counts as hit within touchHandleWidth of a bar edge. In the view's left sixth the right
     * handle is tested first, elsewhere the left, which picks one when a short sticker's handles
     * overlap.
     */
    @Override
    protected TrimSide getTrimSideAt(float x) {
        TrimSide trimSide = null;
        float left = -timelinePosition + centerX + (int)(curStickerEntity.gVideoStartTime * pixelsPerFrame * 1f / msecPerFrame);
        float right = left + (int)((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1f * pixelsPerFrame
                / msecPerFrame);
        if (x <= viewWidth / 6) {
            if (x > right - touchHandleWidth
                    && x < right + touchHandleWidth) {
                trimSide = TrimSide.RIGHT;
            } else if (x > left - touchHandleWidth && x < left + touchHandleWidth) { // 无则选择左边
                trimSide = TrimSide.LEFT;
            }
        } else {
            if (x > left - touchHandleWidth && x < left + touchHandleWidth) {
                trimSide = TrimSide.LEFT;
            } else if (x > right - touchHandleWidth
                    && x < right + touchHandleWidth) {
                trimSide = TrimSide.RIGHT;
            }
        }
        return trimSide;
    }

    /**
     * Handle arguments are 0 for the left handle and 1 for the right; onTouchDown fires at the
     * start of every gesture.
     */
    public interface OnTimelineListener {
        public void onStickerSelected(FxStickerEntity sticker);

        public void onTimelineScrolled(int scrollY);

        public void onTimeSelected(boolean fromSticker, float seconds);

        public void onHandleMoved(int handle, FxStickerEntity sticker);

        public void onHandleReleased(int handle, FxStickerEntity sticker);

        public void onTouchDown(DrawStickerTimelineView timelineView);
    }
}
