/*
 * Shows a horizontally scrolling strip of sound entities from the inherited media database, with a
 * fixed cursor at centerX, and lets the user scroll, select, trim and record into them.
 * timelinePosition is the timeline pixel under the cursor; it converts to milliseconds through the
 * inherited frame scale, and every time-based lookup goes through it. Touch handling, drawing and
 * the recording methods share selectedEntity and touchState. Recording runs createEntity to add
 * and select an empty entity at the cursor, then startDecodeWorkerOne, then finishRecording or
 * attachRecordedFile, which read the file's real length, clamp it and either keep or drop the
 * entity.
 */
package com.midadex.videoslide.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import com.midadex.videoslide.effect.MediaClip2;
import com.midadex.videoslide.util.FileUtil;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Neighbours are found by list index (index - 1 and index + 1), and drawing stops at the first
 * entity past the timeline end, so the voice list must stay ordered by start time with no overlaps
 * for trimming and clamping to work.
 */
public class VoiceTimelineView extends TimelineView {

    /**
     * Callbacks from touch and recording. onTimeChanged gets the inherited getTimeline() value,
     * and onClickAt gets the tapped or cursor time in seconds, computed as milliseconds / 1000f.
     */
    public interface OnTimelineListener {
        void onTimeChanged(int seconds);
        void onSlideStarted(VoiceTimelineView view);
        void onEntitySelected(SoundEntity entity);
        void onClickAt(boolean hasEntity, float seconds);
        void onSlideEnded(VoiceTimelineView view);
    }

    private final String TAG = "VoiceTimelineView";
    /**
     * TOUCH lets moves scroll, SLIDE drags a trim handle, CLICK follows a tap, and RECORD /
     * RECORD_DONE are set by the recording methods. onDraw hides the selection outline and handles
     * in the two recording modes.
     */
    private TouchMode touchState = TouchMode.TOUCH;
    private OnTimelineListener listener;
    /**
     * The entity that trimming, outline drawing and the recording methods work on; null means no
     * selection, and most of those paths then do nothing.
     */
    private SoundEntity selectedEntity;
    /**
     * Set on the first handle move and cleared on release, so onSlideEnded only fires when the
     * handle actually moved, not after a plain press.
     */
    private boolean isDragging;
    /**
     * The x of the last move that was handled, used to turn each ACTION_MOVE into a pixel delta.
     */
    private float lastTouchX;
    /**
     * Field initializers run after the superclass constructor, so this keeps topInset as it was
     * then; later changes to topInset do not move the drawn rows.
     */
    private final float rectY = topInset;

    public VoiceTimelineView(Context context) {
        super(context);
    }

    public VoiceTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * All events are consumed (every path returns true). Press picks a trim handle, move scrolls
     * or trims, and release either finishes a trim by snapping the cursor to the dragged edge or
     * handles a tap or scroll by reselecting under the tap or the cursor.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onSlideStarted(this);
                }
                // Stops ancestors from taking over the gesture, for example as a scroll; this is
                // undone at release.
                getParent().requestDisallowInterceptTouchEvent(true);
                // scrollOffset keeps the press x so that release can measure how far the finger
                // travelled in total.
                scrollOffset = lastTouchX = (int) event.getX();
                // With no selection no handle can be hit, and touchState keeps whatever value it
                // already had.
                if (selectedEntity != null) {
                    dragSide = getTrimSideAt(event.getX());
                    if (dragSide != null) {
                        touchState = TouchMode.SLIDE;
                    } else {
                        touchState = TouchMode.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int time = 0;
                boolean hasEntity = false;
                if (touchState == TouchMode.SLIDE && selectedEntity != null) {
                    if (isDragging && listener != null) {
                        isDragging = false;
                        listener.onSlideEnded(this);
                    }
                    // Any side other than LEFT is treated as the right edge, so the cursor lands
                    // on the end time.
                    if (dragSide == TrimSide.LEFT) {
                        seekToTime(selectedEntity.gVideoStartTime, true);
                    } else {
                        seekToTime(selectedEntity.gVideoEndTime, true);
                    }
                } else {
                    this.lastTouchX = 0;
                    float distance = event.getX() - scrollOffset;
                    dragSide = null;
                    touchState = TouchMode.TOUCH;
                    // Less than 10 pixels between press and release counts as a tap; for example,
                    // a press at 200 and a release at 207 give 7.
                    if (Math.abs(distance) < 10) {
                        touchState = TouchMode.CLICK;
                        // Turns the tap's screen x into a timeline pixel. The cursor shows
                        // timelinePosition at centerX, so with timelinePosition 500, centerX 360
                        // and a tap at 400 the result is 540.
                        int offs = (int) (timelinePosition + event.getX() - centerX);
                        time = pixelsToMsec(offs);
                        SoundEntity newSelectedEntity = getEntityAt(time);
                        if (newSelectedEntity != null) {
                            hasEntity = true;
                            this.selectedEntity = newSelectedEntity;
                            // A tap past the middle of the entity moves the cursor to its end,
                            // otherwise to its start; for an entity spanning 2000 to 6000 the
                            // middle is 4000, so a tap at 4500 seeks to 6000.
                            if (time > (selectedEntity.gVideoStartTime + (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime)/2)) {
                                seekToTime(selectedEntity.gVideoEndTime, true);
                            } else {
                                seekToTime(selectedEntity.gVideoStartTime, true);
                            }
                        } else {
                            // A tap on empty space reports and selects by the cursor time, not by
                            // the tapped time.
                            time = pixelsToMsec(timelinePosition);
                            selectedEntity = getEntityAt(time);
                        }
                    } else {
                        // After a scroll, the selection becomes whatever entity sits under the
                        // cursor, or null.
                        time = pixelsToMsec(timelinePosition);
                        selectedEntity = getEntityAt(time);
                    }
                    if (listener != null) {
                        listener.onClickAt(hasEntity, time/1000f);
                    }
                    invalidate();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                float column = event.getX();
                float distance = column - this.lastTouchX;
                // Moves under one pixel are ignored without updating lastTouchX, so small steps
                // add up until they pass the threshold.
                if (Math.abs(distance) < 1) {
                    break;
                }
                // Scrolling drops the selection. A finger moving right (positive distance) lowers
                // timelinePosition, and the result is clamped to 0..totalWidth.
                if (touchState == TouchMode.TOUCH ||
                        touchState == TouchMode.RECORD_DONE) {
                    selectedEntity = null;
                    timelinePosition -= distance;
                    if (timelinePosition < 0) timelinePosition = 0;
                    else if (timelinePosition > totalWidth) timelinePosition = totalWidth;
                } else if (touchState == TouchMode.SLIDE && selectedEntity != null) {
                    isDragging = true;
                    // without a handle held, the move ends here
                    if (dragSide == null) {
                        break;
                    }
                    // While dragging a handle left inside the left edge zone, the timeline
                    // auto-scrolls faster the deeper the finger sits. With sideZoneWidth 100 and
                    // column 25, times is 0.75 and both the scroll and the handle delta grow by
                    // 0.75 * edgeZoneWidth, so the handle keeps pace with the content.
                    if (column < sideZoneWidth && distance < 0)  {
                        if (timelinePosition >= edgeZoneWidth) {
                            float times = (sideZoneWidth - column) / sideZoneWidth;
                            timelinePosition -= times * edgeZoneWidth;
                            distance -= times * edgeZoneWidth;
                        } else {
                            // Near the start only the remaining timelinePosition is scrolled, and
                            // the handle delta grows by that same amount.
                            distance -= timelinePosition;
                            timelinePosition = 0;
                        }
                        if (listener != null) {
                            SoundEntity entityAt = getEntityAt(pixelsToMsec(timelinePosition));
                            listener.onTimeChanged(getTimeline());
                            listener.onEntitySelected(entityAt);
                        }
                    } else if (column > displayMetrics.widthPixels - sideZoneWidth && distance > 0) {
                        if (timelinePosition + edgeZoneWidth > totalWidth) {
                            distance += totalWidth - timelinePosition;
                            timelinePosition = totalWidth;
                        } else {
                            float times = (sideZoneWidth - displayMetrics.widthPixels + column)/sideZoneWidth;
                            timelinePosition += times * edgeZoneWidth;
                            distance += times * edgeZoneWidth;
                        }
                        if (listener != null) {
                            SoundEntity entityAt = getEntityAt(pixelsToMsec(timelinePosition));
                            listener.onTimeChanged(getTimeline());
                            listener.onEntitySelected(entityAt);
                        }
                    }
                    // Applies the finger delta, plus any auto-scroll, to the dragged edge; the
                    // clamping happens in adjustEntityBounds.
                    adjustEntityBounds(distance);
                }
                invalidate();
                // Updated only after a handled move, so the next delta is measured from here.
                this.lastTouchX = column;
                if (listener != null) {
                    // After each handled move the listener gets the cursor time and the entity
                    // under the cursor, even while trimming.
                    SoundEntity selectedSoundEntity = getEntityAt(pixelsToMsec(timelinePosition));
                    listener.onTimeChanged(getTimeline());
                    listener.onEntitySelected(selectedSoundEntity);
                }
                break;
        }
        return true;
    }

    /**
     * Moves the dragged edge of selectedEntity by a pixel delta turned into milliseconds, then
     * clamps it. An entity never gets shorter than minClipMsec, never starts before 0 or before
     * the previous entity's end, and never ends after the timeline end or after the next entity's
     * start. For example, with an entity spanning 1000 to 5000 and minClipMsec 1000, dragging the
     * left edge by +4500 ms gives 5500, which is pulled back to 4000.
     */
    private void adjustEntityBounds(float distance) {
        // The (int) cast truncates toward zero, so a delta of -0.7 pixels becomes 0.
        int adjust = pixelsToMsec((int) distance);
        if (mediaDatabase.getVoiceList().size() == 1) {
            if (dragSide == TrimSide.LEFT) {
                selectedEntity.gVideoStartTime += adjust;
                // Here the zero clamp runs after the minimum-length clamp, so the start stays at 0
                // or above even when the entity is shorter than minClipMsec.
                int right = (selectedEntity.gVideoEndTime - minClipMsec);
                if (selectedEntity.gVideoStartTime > right) {
                    selectedEntity.gVideoStartTime = right;
                }
                if (selectedEntity.gVideoStartTime < 0) {
                    selectedEntity.gVideoStartTime = 0;
                }
            } else {
                selectedEntity.gVideoEndTime += adjust;
                int left = (selectedEntity.gVideoStartTime + minClipMsec);
                if (selectedEntity.gVideoEndTime < left) {
                    selectedEntity.gVideoEndTime = left;
                }
                // pixelsToMsec(totalWidth) is the time at the very end of the timeline, the upper
                // bound for any end time.
                int offsetMax = pixelsToMsec(totalWidth);
                if (selectedEntity.gVideoEndTime > offsetMax) {
                    selectedEntity.gVideoEndTime = offsetMax;
                }
            }
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            // An empty list matches neither branch and leaves the entity unchanged.
            int entityIndex = mediaDatabase.getVoiceList().indexOf(selectedEntity);
            if (dragSide == TrimSide.LEFT) {
                selectedEntity.gVideoStartTime += adjust;
                if (entityIndex == 0) {
                    if (selectedEntity.gVideoStartTime < 0) {
                        selectedEntity.gVideoStartTime = 0;
                    }
                } else {
                    // The previous entity's end is the floor for this start, which keeps entities
                    // from overlapping.
                    SoundEntity prev = mediaDatabase.getVoiceList().get(entityIndex - 1);
                    if (selectedEntity.gVideoStartTime < prev.gVideoEndTime) {
                        selectedEntity.gVideoStartTime = prev.gVideoEndTime;
                    }
                }
                // The minimum-length clamp runs after the neighbour clamp, so it wins when the two
                // conflict.
                int right = selectedEntity.gVideoEndTime - minClipMsec;
                if (selectedEntity.gVideoStartTime > right) {
                    selectedEntity.gVideoStartTime = right;
                }
            } else {
                selectedEntity.gVideoEndTime += adjust;
                // Only the last entity is bounded by the timeline end; the others are bounded by
                // the next entity's start.
                if (entityIndex == mediaDatabase.getVoiceList().size() - 1) {
                    int offsetMax = pixelsToMsec(totalWidth);
                    if (selectedEntity.gVideoEndTime > offsetMax) {
                        selectedEntity.gVideoEndTime = offsetMax;
                    }
                } else {
                    SoundEntity next = mediaDatabase.getVoiceList().get(entityIndex + 1);
                    if (selectedEntity.gVideoEndTime > next.gVideoStartTime) {
                        selectedEntity.gVideoEndTime = next.gVideoStartTime;
                    }
                }
                // As on the left side, the minimum length is enforced last and takes precedence.
                int left = (selectedEntity.gVideoStartTime + minClipMsec);
                if (selectedEntity.gVideoEndTime < left) {
                    selectedEntity.gVideoEndTime = left;
                }
            }
        }
    }

    /**
     * Draws in layers: thumbnails, one rectangle per entity, the centre axis bitmap, and then the
     * selected entity's outline and trim handles. Later layers paint over earlier ones.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase != null) {
            int[] visibleFrames = getVisibleFrameRange(timelinePosition);
            setPaint(5);
            // A timeline pixel p appears on screen at p - timelinePosition + centerX; endX is
            // where the timeline's end appears.
            float startX = -timelinePosition + centerX + visibleFrames[0] * pixelsPerFrame;
            float endX = -timelinePosition + centerX + totalWidth;
            if (thumbnails != null) {
                // The thumbnails are aligned to the end of the timeline. v is the visible width
                // minus remainderWidth, startIdx counts whole thumbnails in it, and offset is the
                // leftover. With 10 thumbnails, v 250, width 100 and no remainder: startIdx is 2,
                // offset 50 and endIdx 8. The right 50 pixels of thumbnail 7 are drawn at startX,
                // then 8 and 9 at startX+50 and startX+150.
                int v = Math.round(endX - startX - remainderWidth);
                int startIdx = v / thumbnailWidth;
                // A positive remainderWidth counts one more slot, which moves endIdx one thumbnail
                // earlier.
                if (remainderWidth > 0) {
                    startIdx ++ ;
                }
                int offset = Math.round(v % thumbnailWidth);
                int endIdx = thumbnails.size() - startIdx;
                if (offset > 0) {
                    // draw only the trailing part of the partially visible thumbnail
                    Bitmap partial = thumbnails.get(endIdx - 1);
                    if (partial != null) {
                        canvas.drawBitmap(Bitmap.createBitmap(partial, partial.getWidth() - offset, 0, offset,
                                partial.getHeight()), startX, rectY, null);
                    }
                }
                if (endIdx < 0) {
                    endIdx = 0;
                }
                // The loop stops at thumbnailCount, not thumbnails.size(), so both are assumed to
                // agree.
                for (int i=endIdx;i<thumbnailCount;i++) {
                    int idx = i - endIdx;
                    Bitmap thumbnail = thumbnails.get(i);
                    if (thumbnail != null) {
                        canvas.drawBitmap(thumbnail, idx * thumbnailWidth + (offset + startX), rectY, null);
                    }
                }
            }

            float left = 0;
            float right = 0;
            if (mediaDatabase != null && mediaDatabase.getVoiceList() != null) {
                ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                for (int i=0;i<voiceList.size();i++) {
                    SoundEntity entity = voiceList.get(i);
                    // Entity edges use the same millisecond-to-pixel scale as seekToTime,
                    // truncated to whole pixels.
                    float entityLeft = -timelinePosition + centerX + (int) (entity.gVideoStartTime * pixelsPerFrame * 1f / msecPerFrame);
                    float entityRight = entityLeft + (int) ((entity.gVideoEndTime - entity.gVideoStartTime) * 1f * pixelsPerFrame/ msecPerFrame);
                    // Stops at the first entity that starts past the timeline end; this is correct
                    // only while the list is ordered by start time.
                    if (entityLeft > endX) {
                        break;
                    }
                    // Drawing also writes to the data: an entity reaching past the timeline end
                    // gets its stored gVideoEndTime cut back to the timeline end.
                    if (entityRight > endX) {
                        entity.gVideoEndTime = (int)((endX - entityLeft) * msecPerFrame / pixelsPerFrame) + entity.gVideoStartTime;
                        entityRight = endX;
                    }
                    // Remembers the selected entity's screen edges for the outline drawn after the
                    // axis.
                    if (selectedEntity != null && entity.equals(selectedEntity)) {
                        setPaint(4);
                        left = entityLeft;
                        right = entityRight;
                    } else {
                        setPaint(0);
                    }
                    canvas.drawRect(entityLeft, rectY, entityRight, drawHeight, paint);
                }
            }

            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);

            // Outline and handles show only outside the recording modes. If the selected entity
            // was not drawn in the loop, left and right are still 0 when the outline lines are
            // drawn.
            if (selectedEntity != null && (touchState == TouchMode.CLICK || touchState == TouchMode.SLIDE || touchState == TouchMode.TOUCH)) {
                paint.setColor(lineColor);
                canvas.drawRect(left, rectY, right, rectY + 1, paint);
                canvas.drawRect(left, drawHeight - 1, right, drawHeight, paint);
                // The handle positions are recomputed from the entity's times and clamped to the
                // timeline end, with left never past right.
                left = -timelinePosition + centerX + (int) (selectedEntity.gVideoStartTime * pixelsPerFrame * 1f / msecPerFrame);
                right = left + (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1f * pixelsPerFrame/ msecPerFrame);
                if (right > endX) {
                    right = endX;
                }
                if (left > right) {
                    left = right;
                }
                // The handle drawn second lands on top. A dragged handle is drawn last, with the
                // flag set. When idle, the right handle is on top if the entity's left edge is
                // within the first sixth of the view, which is the same priority getTrimSideAt
                // uses for overlapping hit areas.
                if (dragEnabled) {
                    if (dragSide == TrimSide.LEFT) {
                        drawHandle(right, false, canvas, TrimSide.RIGHT);
                        drawHandle(left, true, canvas, TrimSide.LEFT);
                    } else if (dragSide == TrimSide.RIGHT) {
                        drawHandle(left, false, canvas, TrimSide.LEFT);
                        drawHandle(right, true, canvas, TrimSide.RIGHT);
                    } else if (left <= this.viewWidth/6) {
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
     * Only clears the selection and redraws; the entities themselves come from mediaDatabase on
     * each draw.
     */
    public void loadClips() {
        selectedEntity = null;
        invalidate();
    }

    /**
     * Returns the first entity in list order whose range contains msec, with both ends included.
     * At a shared edge the earlier entity wins: for entities 0–3000 and 3000–5000, msec 3000 gives
     * the first.
     */
    public SoundEntity getEntityAt(int msec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getVoiceList() != null) {
            for(SoundEntity entity: mediaDatabase.getVoiceList()) {
                if (msec >= entity.gVideoStartTime && msec <= entity.gVideoEndTime) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Takes the entity out of the list and deletes its file only when it is marked deletable. It
     * always clears the selection and returns to TOUCH mode; command only decides whether to
     * redraw.
     */
    public void removeEntity(SoundEntity entity, boolean command) {
        if (mediaDatabase == null) {
            return;
        }
        if (entity == null) {
            return;
        }
        if (mediaDatabase.getVoiceList() == null) {
            selectedEntity = null;
            return;
        }
        if (entity.deletable) {
            FileUtil.deleteFile(entity.path);
        }
        mediaDatabase.getVoiceList().remove(entity);
        selectedEntity = null;
        touchState = TouchMode.TOUCH;
        if (command) {
            invalidate();
        }
    }

    /**
     * Select an entity at the Media Axis
     *
     * @param command whether the found entity becomes the selected one
     * @return The entity
     */
    public SoundEntity selectEntityAtCursor(boolean command) {
        // The cursor time is the time of the timeline pixel at the centre line.
        int msec = pixelsToMsec(timelinePosition);
        SoundEntity entity = getEntityAt(msec);
        if (command) {
            selectedEntity = entity;
            invalidate();
        }
        return entity;
    }

    /**
     * Switches to RECORD, which hides the outline and handles and stops moves from scrolling,
     * since only TOUCH and RECORD_DONE scroll. It is synchronized with finishRecording.
     */
    public synchronized void startDecodeWorkerOne() {
        touchState = TouchMode.RECORD;
    }

    /**
     * Fills the selected entity from a recorded file. When MediaPlayer can open the uri, the end
     * time becomes start + the file's duration. Returns 0 with no selection or a null uri, 1 when
     * the recording is dropped, and 2 when it is kept; a kept entity is deselected after the
     * listener is told.
     */
    public synchronized int finishRecording(Context context, String uri, long duration) {
        touchState = TouchMode.RECORD_DONE;
        int status = 0;
        if (selectedEntity != null && uri != null) {
            selectedEntity.path = uri;
            Uri voiceUri = Uri.parse(uri);
            if (voiceUri != null) {
                MediaPlayer mediaPlayer = MediaPlayer.create(context, voiceUri);
                if (mediaPlayer != null) {
                    int msec = mediaPlayer.getDuration();
                    mediaPlayer.release();
                    selectedEntity.duration = msec;
                    selectedEntity.gVideoEndTime = selectedEntity.gVideoStartTime + msec;
                }
            } else {
                selectedEntity.duration = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
            }
            // Moves the cursor one pixel forward, unless it is already at the end, before the
            // listener is notified.
            if (timelinePosition < totalWidth) {
                timelinePosition ++;
            }
            // Either the caller's duration or the measured one under 1000 ms drops the entity; an
            // 800 ms clip, for example, is removed and gives status 1.
            if (duration < 1000 || selectedEntity.duration < 1000) {
                removeEntity(selectedEntity, true);
                status = 1;
            } else {
                status = 2;
                invalidate();
                if (listener != null) {
                    listener.onTimeChanged(getTimeline());
                    SoundEntity entityAt = getEntityAt(pixelsToMsec(timelinePosition));
                    listener.onEntitySelected(entityAt);
                }
                selectedEntity = null;
            }
        }
        return status;
    }

    /**
     * Adds an entity at the cursor time and sizes it to fit the free space up to the next entity
     * or the timeline end. If that space is shorter than minClipMsec, the entity is removed again
     * and null is returned: with the timeline ending at 10000, the cursor at 9500 and minClipMsec
     * 1000, only 500 ms are free. A created entity becomes the selection for the recording calls
     * that follow.
     */
    public SoundEntity createEntity(final MediaClip2 clip, final boolean addToSound, final boolean deletable) {
        if (mediaDatabase == null) {
            return null;
        }
        SoundEntity entity = SoundEntity.createSoundEntity("", "", 0, 0, 0, 0, addToSound, 50);
        entity.deletable = deletable;
        entity.gVideoStartTime = getMsecForTimeline();
        mediaDatabase.addVoiceEntity(entity);
        // Its place in the list is whatever addVoiceEntity chose, and that place decides which
        // neighbour bounds it.
        int entityIndex = mediaDatabase.getVoiceList().indexOf(entity);
        int offsetMax = pixelsToMsec(totalWidth);
        if (mediaDatabase.getVoiceList().size() == 1 || entityIndex == mediaDatabase.getVoiceList().size() - 1) {
            if ((offsetMax - getMsecForTimeline()) < minClipMsec) {
                removeEntity(entity, false);
                return null;
            }
            entity.gVideoEndTime = entity.gVideoStartTime + entity.end_time - entity.start_time;
            if (entity.gVideoEndTime > offsetMax) {
                entity.gVideoEndTime = offsetMax;
            }
        } else {
            // Not last, so the next entity's start caps this entity's end.
            SoundEntity next = mediaDatabase.getVoiceList().get(entityIndex + 1);
            if (next.gVideoStartTime - getMsecForTimeline() < minClipMsec) {
                removeEntity(entity, false);
                return null;
            }
            entity.gVideoEndTime = entity.gVideoStartTime + entity.end_time - entity.start_time;
            if (entity.gVideoEndTime > next.gVideoStartTime) {
                entity.gVideoEndTime = next.gVideoStartTime;
            }
        }
        selectedEntity = entity;
        invalidate();
        return entity;
    }

    /**
     * Takes the selected entity out of the list without deleting its file or changing touchState,
     * unlike removeEntity.
     */
    public void startDecodeWorkerTwo() {
        if (selectedEntity != null) {
            mediaDatabase.getVoiceList().remove(selectedEntity);
            selectedEntity = null;
            invalidate();
        }
    }

    /**
     * Like finishRecording, but it also keeps end_time equal to the entity's length, drops clips
     * shorter than minClipMsec, and clamps the end to the next entity or the timeline end. Returns
     * {status, end time}; a null or empty path gives {0, 0}.
     */
    public int[] attachRecordedFile(Context context, String str) {
        int status = 0;
        int duration = 0;
        if (selectedEntity != null && str != null && !"".equals(str)) {
            selectedEntity.path = str;
            Uri uri = Uri.parse(str);
            if (uri != null) {
                MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
                if (mediaPlayer != null) {
                    int msec = mediaPlayer.getDuration();
                    mediaPlayer.release();
                    selectedEntity.duration = msec;
                    selectedEntity.gVideoEndTime = (selectedEntity.gVideoStartTime + msec);
                    selectedEntity.end_time = (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime);
                }
            } else {
                selectedEntity.duration = (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime);
                selectedEntity.end_time = (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime);
            }
            if (timelinePosition < totalWidth) {
                timelinePosition ++;
            }
            // With minClipMsec 1000, a 700 ms file is removed and status becomes 1.
            if (selectedEntity.duration < minClipMsec) {
                removeEntity(selectedEntity,true);
                status = 1;
            } else {
                status = 2;
                int index = mediaDatabase.getVoiceList().indexOf(selectedEntity);
                int offsetMax = pixelsToMsec(totalWidth);
                if (mediaDatabase.getVoiceList().size() == 1 || index == mediaDatabase.getVoiceList().size() - 1) {
                    if (selectedEntity.gVideoEndTime > offsetMax) {
                        selectedEntity.gVideoEndTime = offsetMax;
                        selectedEntity.end_time = (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime);
                    }
                } else {
                    SoundEntity next = mediaDatabase.getVoiceList().get(index + 1);
                    if (selectedEntity.gVideoEndTime > next.gVideoStartTime) {
                        selectedEntity.gVideoEndTime = next.gVideoStartTime;
                        selectedEntity.end_time = (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime);
                    }
                }
                invalidate();
                if (listener != null) {
                    listener.onTimeChanged(getTimeline());
                    SoundEntity entityAt = getEntityAt(pixelsToMsec(timelinePosition));
                    listener.onEntitySelected(entityAt);
                }
                // The returned value is the clamped end time, read before the selection is
                // cleared.
                duration = selectedEntity.gVideoEndTime;
                selectedEntity = null;
            }
        }
        return new int[]{status, duration};
    }

    /**
     * Grows the selected entity's end by length milliseconds, clamped to the next entity's start
     * or the timeline end, and moves the cursor by the amount actually added. Returns 0 with no
     * selection, 1 when clamped and 2 otherwise. For example, an end at 9000 plus 2000 with the
     * timeline ending at 10000 gives out 1000, end 10000 and return 1.
     */
    public int extendSelectedEnd(int length) {
        if (selectedEntity == null) {
            return 0;
        }
        int entityIndex = mediaDatabase.getVoiceList().indexOf(selectedEntity);
        selectedEntity.gVideoEndTime += length;
        // Here end_time takes the absolute end time, not the length.
        selectedEntity.end_time = selectedEntity.gVideoEndTime;
        int out = length;
        if (entityIndex == mediaDatabase.getVoiceList().size() - 1) {
            int offsetMax = pixelsToMsec(totalWidth);
            if (selectedEntity.gVideoEndTime > offsetMax) {
                out = length - (selectedEntity.gVideoEndTime - offsetMax);
                selectedEntity.gVideoEndTime = offsetMax;
                selectedEntity.end_time = selectedEntity.gVideoEndTime;
            }
        } else {
            SoundEntity nextEntity = mediaDatabase.getVoiceList().get(entityIndex + 1);
            if (selectedEntity.gVideoEndTime > nextEntity.gVideoStartTime) {
                out = length - (selectedEntity.gVideoEndTime - nextEntity.gVideoStartTime);
                selectedEntity.gVideoEndTime = nextEntity.gVideoStartTime;
                selectedEntity.end_time = selectedEntity.gVideoEndTime;
            }
        }
        // The cursor advances by the milliseconds actually added, turned into pixels, so it stays
        // on the growing end.
        timelinePosition += (float) msecToPixels(out);
        invalidate();
        if (listener != null) {
            listener.onTimeChanged(this.getTimeline());
            listener.onEntitySelected(selectedEntity);
        }
        if (out < length) {
            return 1;
        }
        return 2;
    }

    public void seekToTime(int time, boolean command) {
        // Milliseconds to timeline pixels, truncated. With msecPerFrame 1000 and pixelsPerFrame
        // 60, 2500 ms gives 150.
        timelinePosition = (int) (time * 1f / msecPerFrame * pixelsPerFrame);
        invalidate();
        // Without command the view only moves and redraws; the listener is not called.
        if (command && listener != null) {
            SoundEntity entityAt = getEntityAt(time);
            listener.onTimeChanged(getTimeline());
            listener.onEntitySelected(entityAt);
        }
    }

    public void setOnTimelineListener(OnTimelineListener onTimelineListener) {
        this.listener = onTimelineListener;
    }

    @Override
    protected TrimSide getTrimSideAt(float x) {
        if (dragEnabled) {
            TrimSide side = null;
            float left = -timelinePosition + centerX + (int) (selectedEntity.gVideoStartTime * pixelsPerFrame * 1f / msecPerFrame);
            float right = left + (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1f * pixelsPerFrame / msecPerFrame);
            // Where both hit areas overlap, x within the first sixth of the view prefers the right
            // edge and x elsewhere prefers the left. For edges at 100 and 110 with
            // touchHandleWidth 20, x 105 hits both.
            if (x <= this.viewWidth/6) {
                if (x > (right - touchHandleWidth) && x < (right + touchHandleWidth)) {
                    side = TrimSide.RIGHT;
                } else if (x > (left - touchHandleWidth) && x < (left + touchHandleWidth)) {
                    side = TrimSide.LEFT;
                }
            } else {
                if (x > (left - touchHandleWidth) && x < (left + touchHandleWidth))  {
                    side = TrimSide.LEFT;
                } else if (x > (right - touchHandleWidth) && x < (right + touchHandleWidth)) {
                    side = TrimSide.RIGHT;
                }
            }
            return side;
        }
        return null;
    }

    /**
     * Resetting to TOUCH makes onDraw show the outline and handles for the new selection.
     */
    public void setCurSoundEntity(SoundEntity soundEntity) {
        this.selectedEntity = soundEntity;
        touchState = TouchMode.TOUCH;
        invalidate();
    }

    /**
     * Returns the times the entity may span without touching its neighbours. A neighbour adds a
     * one-millisecond gap, so a previous entity ending at 4000 gives a lower bound of 4001. A lone
     * entity gets 0 to the timeline end, and an empty list leaves the entity's own times.
     */
    public int[] getAdjustableRange(SoundEntity soundEntity) {
        int[] range = new int[]{soundEntity.gVideoStartTime, soundEntity.gVideoEndTime};
        if (mediaDatabase.getVoiceList().size() == 1) {
            range[0] = 0;
            range[1] = pixelsToMsec(totalWidth);
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            int entityIndex = mediaDatabase.getVoiceList().indexOf(soundEntity);
            if (entityIndex == 0) {
                range[0] = 0;
            } else {
                SoundEntity prev = mediaDatabase.getVoiceList().get(entityIndex - 1);
                range[0] = prev.gVideoEndTime + 1;
            }
            if (entityIndex == mediaDatabase.getVoiceList().size() - 1) {
                range[1] = pixelsToMsec(totalWidth);
            } else {
                SoundEntity next = mediaDatabase.getVoiceList().get(entityIndex + 1);
                range[1] = next.gVideoStartTime - 1;
            }
        }
        return range;
    }

    public SoundEntity getCurSoundEntity() {
        return selectedEntity;
    }
}
