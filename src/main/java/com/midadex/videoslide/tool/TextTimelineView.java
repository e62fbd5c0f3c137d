/*
 * A scrolling timeline that shows thumbnail frames and the text entities of mediaDatabase as
 * colored spans. The playhead stays fixed at centerX, and timelinePosition gives how many timeline
 * pixels lie left of it. onTouchEvent and onDraw share three modes: TOUCH and CLICK drag the
 * timeline, SLIDE drags a trim handle of selectedEntity and rewrites its gVideoStartTime or
 * gVideoEndTime in milliseconds, and a short tap selects the entity under the finger and seeks to
 * its nearer end. Each step is reported through OnTimelineListener, and onDraw reads the same
 * touchMode, dragSide and selectedEntity to place the spans, the center line and the highlighted
 * handles.
 */
package com.midadex.videoslide.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.xvideo.videoeditor.database.TextEntity;

public class TextTimelineView extends TimelineView {
    private final String tag = "TextTimelineView";
    /**
     * TOUCH scrolls and SLIDE trims; CLICK is set after a tap and scrolls like TOUCH on the next
     * drag.
     */
    private TouchMode touchMode = TouchMode.TOUCH;

    private OnTimelineListener timelineListener;

    /**
     * selectedEntity owns the highlight and the trim handles; touchedEntity only holds the entity
     * under the playhead during a scroll and is cleared on ACTION_DOWN and ACTION_UP.
     */
    private TextEntity selectedEntity;
    private TextEntity touchedEntity;

    public TextTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextTimelineView(Context context) {
        super(context);
    }

    public TextTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                if (timelineListener != null) {
                    timelineListener.onTimelineScrolled(this);
                }
                // Stops a scrolling parent from taking over the horizontal drag; released again on
                // ACTION_UP or ACTION_CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);

                // scale tracks the last x for per-move deltas, while scrollOffset keeps the down x
                // so ACTION_UP can tell a tap from a drag.
                scale = x;
                scrollOffset = x;

                // getTrimSideAt reads selectedEntity, so it is only called when one is selected;
                // with none, touchMode keeps its previous value.
                if (selectedEntity != null) {
                    dragSide = getTrimSideAt(x);
                    if (dragSide != null)
                        touchMode = TouchMode.SLIDE;
                    else
                        touchMode = TouchMode.TOUCH;
                }
                touchedEntity = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase == null) {
                    break;
                }
                x = event.getX();
                float dx = x - scale;
                // Tiny moves leave early without updating scale, so they add up into the next
                // delta.
                if (Math.abs(dx) < 0.01) {
                    break;
                }

                if (touchMode == TouchMode.TOUCH || touchMode == TouchMode.CLICK) {
                    selectedEntity = null;
                    // Dragging right moves back in time. Example: position 100 and dx 30 give 70,
                    // clamped into [0, totalWidth]; any selection is dropped on the first scroll
                    // move.
                    timelinePosition -= dx;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > totalWidth) {
                        timelinePosition = totalWidth;
                    }
                } else if (touchMode == TouchMode.SLIDE && selectedEntity != null) {
                    // Edge auto-scroll: a finger moving left inside the left side zone scrolls the
                    // timeline by up to edgeZoneWidth, scaled by how deep the finger is in the
                    // zone, and adds the same distance to dx so the trimmed edge follows. Example:
                    // sideZoneWidth 100 and x 25 give percent 0.75; with edgeZoneWidth 40, both
                    // move 30 more pixels left.
                    if (x < sideZoneWidth && dx < 0) {
                        if (timelinePosition >= edgeZoneWidth) {
                            float percent = (sideZoneWidth - x) / sideZoneWidth;
                            dx -= edgeZoneWidth * percent;
                            timelinePosition -= edgeZoneWidth * percent;
                        } else {
                            // Near the start only the remaining timelinePosition is scrolled, so
                            // the position stops at 0.
                            dx -= timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (x > displayMetrics.widthPixels - sideZoneWidth && dx > 0) {
                        if (timelinePosition + edgeZoneWidth > totalWidth) {
                            dx += totalWidth - timelinePosition;
                            timelinePosition = totalWidth;
                        } else {
                            float percent = (sideZoneWidth - displayMetrics.widthPixels + x) / sideZoneWidth;
                            dx += edgeZoneWidth * percent;
                            timelinePosition += edgeZoneWidth * percent;
                        }
                    }

                    // The pixel delta, with any auto-scroll folded in, becomes milliseconds.
                    int deltaMsec = pixelsToMsec(dx);

                    // The start is first capped at gVideoEndTime - minClipMsec and then floored at
                    // 0, so 0 wins when the clip end is below minClipMsec.
                    if (dragSide == TrimSide.LEFT) {
                        selectedEntity.gVideoStartTime += deltaMsec;
                        int leftBound = selectedEntity.gVideoEndTime - minClipMsec;
                        if (selectedEntity.gVideoStartTime > leftBound)
                            selectedEntity.gVideoStartTime = leftBound;
                        if (selectedEntity.gVideoStartTime < 0)
                            selectedEntity.gVideoStartTime = 0;
                    } else {
                        // The end is first floored at gVideoStartTime + minClipMsec and then
                        // capped at the media duration, so the duration wins when the two bounds
                        // conflict.
                        selectedEntity.gVideoEndTime += deltaMsec;
                        int rightBound = selectedEntity.gVideoStartTime + minClipMsec;
                        if (selectedEntity.gVideoEndTime < rightBound)
                            selectedEntity.gVideoEndTime = rightBound;
                        int mediaDuration = pixelsToMsec(totalWidth);
                        if (selectedEntity.gVideoEndTime > mediaDuration)
                            selectedEntity.gVideoEndTime = mediaDuration;
                    }

                    if (timelineListener != null) {
                        // side is 0 for the left edge and 1 for the right edge, the same code that
                        // onEntityTrimmed receives at release.
                        timelineListener.onEntityUpdated(dragSide == TrimSide.LEFT ? 0 : 1, selectedEntity);
                    }
                }

                // While scrolling, the listener gets the new position and the entity now under the
                // playhead, which may be null.
                if (timelineListener != null && touchMode != TouchMode.SLIDE) {
                    touchedEntity = entityAt(pixelsToMsec(timelinePosition));
                    timelineListener.onPositionChanged(getTimeline());
                    timelineListener.onEntitySelected(touchedEntity);
                }

                invalidate();
                // Updated only after a processed move, so the next delta is measured from here.
                scale = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A trim ends with onEntityTrimmed only when a listener is set; without one, the
                // release is handled as a scroll or tap below.
                if (touchMode == TouchMode.SLIDE && selectedEntity != null && timelineListener != null) {
                    timelineListener.onEntityTrimmed(dragSide == TrimSide.LEFT ? 0 : 1, selectedEntity);
                    touchMode = TouchMode.TOUCH;
                } else {
                    scale = 0;
                    float x2 = event.getX();
                    float dx2 = x2 - scrollOffset;
                    boolean textTouch = false;
                    dragSide = null;
                    touchMode = TouchMode.TOUCH;
                    int time;
                    // A release less than 10 pixels from the down point counts as a tap.
                    if (Math.abs(dx2) < 10.0f) {
                        touchMode = TouchMode.CLICK;
                        // Turns the tap's screen x into a timeline pixel; onDraw places timeline
                        // pixel p at screen x p - timelinePosition + centerX, and this is the
                        // inverse.
                        time = pixelsToMsec(timelinePosition + x2 - centerX);
                        if (mediaDatabase != null) {
                            selectedEntity = entityAt(time);
                            if (selectedEntity != null) {
                                textTouch = true;
                                // Seeks to whichever end of the tapped entity is nearer. Example:
                                // with start 2000 and end 6000, a tap at 4500 ms is past the 4000
                                // midpoint and seeks to 6000.
                                if (time > selectedEntity.gVideoStartTime + (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) / 2) {
                                    seekTo(selectedEntity.gVideoEndTime, true);
                                } else {
                                    seekTo(selectedEntity.gVideoStartTime, true);
                                }
                            } else {
                                // A tap on empty timeline leaves the playhead where it is and
                                // selects whatever entity lies under it.
                                time = pixelsToMsec(timelinePosition);
                                selectedEntity = entityAt(time);
                            }
                        }
                    } else {
                        time = pixelsToMsec(timelinePosition);
                        selectedEntity = entityAt(time);
                    }

                    if (timelineListener != null) {
                        // time is in milliseconds and is sent as seconds; textTouch is true only
                        // when the tap hit an entity, and then time is the tapped time, not the
                        // seek target.
                        timelineListener.onSeekRequested(textTouch, time / 1000.0f);
                    }
                }
                invalidate();
                touchedEntity = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mediaDatabase == null) {
            return;
        }

        // range[0] is the first visible frame, which with pixelsPerFrame gives the screen x where
        // thumbnails start; viewEnd is the screen x of the timeline's end.
        int[] range = getVisibleFrameRange(timelinePosition);

        setPaint(5);

        float viewStart = -timelinePosition + centerX + range[0] * pixelsPerFrame;
        float viewEnd = -timelinePosition + centerX + totalWidth;

        if (thumbnails != null) {
            // This local width shadows the field: it is the span left for thumbnails after
            // subtracting remainderWidth.
            int totalWidth = Math.round(viewEnd - viewStart - remainderWidth);
            int thumbCount = totalWidth / thumbnailWidth;
            if (remainderWidth > 0) {
                thumbCount += 1;
            }

            float remainder = totalWidth % thumbnailWidth;
            // Thumbnails are counted back from the end of the list. Example: a span of 250 with
            // thumbnailWidth 100 gives 2 whole thumbnails and a 50-pixel remainder.
            int startIndex = thumbnails.size() - thumbCount;

            int remainderInt = Math.round(remainder);
            // The remainder is cut from the right side of the preceding bitmap and drawn at
            // viewStart, and the whole thumbnails are shifted right by that width.
            if (remainderInt > 0) {
                startIndex -= 1;
                Bitmap bitmap = thumbnails.get(startIndex);
                if (bitmap != null) {
                    Bitmap subBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() - remainderInt, 0, remainderInt, bitmap.getHeight());
                    canvas.drawBitmap(subBitmap, viewStart, topInset + 0.0f, null);
                }
                startIndex += 1;
            }

            int start = startIndex;
            if (startIndex < 0) {
                start = 0;
            }

            // Whole thumbnails follow one thumbnailWidth apart, up to thumbnailCount; null entries
            // leave a gap.
            for (int i = start; i < thumbnailCount; i++) {
                Bitmap bitmap = thumbnails.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, (i - start) * thumbnailWidth + (remainderInt + viewStart), topInset + 0.0f, null);
                }
            }
        }

        // Draw the text entity ranges.
        float encloseLeft = 0;
        float encloseRight = 0;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            for (int i = 0; i < mediaDatabase.getTextList().size(); i++) {
                TextEntity entity = mediaDatabase.getTextList().get(i);
                // Milliseconds map to pixels by pixelsPerFrame / msecPerFrame, truncated to whole
                // pixels, and are placed relative to the playhead at centerX.
                float entityLeft = -timelinePosition * 1.0f + centerX + ((int) ((entity.gVideoStartTime * pixelsPerFrame * 1.0f) / msecPerFrame));
                float entityRight = entityLeft + ((int) (((entity.gVideoEndTime - entity.gVideoStartTime) * 1.0f * pixelsPerFrame) / msecPerFrame));
                // The loop stops at the first entity that starts past the timeline's end, so
                // entities after it in the list are not drawn.
                if (entityLeft > viewEnd) {
                    break;
                }
                // A span past the timeline's end is clipped there, and the entity's gVideoEndTime
                // is rewritten to match, so drawing changes the data.
                if (entityRight > viewEnd) {
                    entityRight = viewEnd;
                    entity.gVideoEndTime = entity.gVideoStartTime + ((int) (((viewEnd - entityLeft) * msecPerFrame) / pixelsPerFrame));
                }
                // The selected entity gets paint style 4, and its edges are kept for the border
                // lines drawn below.
                if (selectedEntity != null && entity.equals(selectedEntity)) {
                    setPaint(4);
                    encloseRight = entityRight;
                    encloseLeft = entityLeft;
                } else {
                    setPaint(0);
                }
                canvas.drawRect(entityLeft, 0.0f + topInset, entityRight, drawHeight, paint);
            }
        }

        // Draw the center line unless a trim handle is being dragged.
        if (touchMode != TouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(this.musicAxisBitmap, null, centerLineRect, null);
        }

        // Draw trim handles for selected entity
        if (selectedEntity != null && !dragSelect && (touchMode == TouchMode.CLICK || touchMode == TouchMode.SLIDE || touchMode == TouchMode.TOUCH)) {
            paint.setColor(lineColor);
            // One-pixel lines along the top and bottom of the selected span; they have zero width
            // when the loop above did not draw the selected entity.
            canvas.drawRect(encloseLeft, 0.0f + topInset, encloseRight, topInset + 0.0f + 1.0f, paint);
            canvas.drawRect(encloseLeft, drawHeight - 1, encloseRight, drawHeight, paint);

            float left = -timelinePosition + centerX + ((int) ((selectedEntity.gVideoStartTime * pixelsPerFrame * 1.0f) / msecPerFrame));
            float right = ((int) (((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f * pixelsPerFrame) / msecPerFrame)) + left;

            // The handle positions are recomputed from the entity and clamped so right never
            // passes viewEnd and left never passes right.
            if (right > viewEnd) {
                right = viewEnd;
            }
            if (left > right) {
                left = right;
            }

            // The dragged handle is drawn last and highlighted, so it sits on top. Without a drag,
            // the left handle is drawn on top unless it lies within the left sixth of the view,
            // which matches the preference in getTrimSideAt.
            if (dragSide == TrimSide.LEFT) {
                drawHandle(right, false, canvas, TrimSide.RIGHT);
                drawHandle(left, true, canvas, TrimSide.LEFT);
            } else if (dragSide == TrimSide.RIGHT) {
                drawHandle(left, false, canvas, TrimSide.LEFT);
                drawHandle(right, true, canvas, TrimSide.RIGHT);
            } else {
                if (left > viewWidth / 6) {
                    drawHandle(right, false, canvas, TrimSide.RIGHT);
                    drawHandle(left, false, canvas, TrimSide.LEFT);
                } else {
                    drawHandle(left, false, canvas, TrimSide.LEFT);
                    drawHandle(right, false, canvas, TrimSide.RIGHT);
                }
            }
        }
    }

    public void loadClips() {
        // Clearing the selection removes the handles on the next draw.
        selectedEntity = null;
        invalidate();
    }

    public int decodeThumbnail(int msec) {
        int thumbCount = 0;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            for (TextEntity entity : mediaDatabase.getTextList()) {
                // Counts the entities active at msec, with the start inclusive and the end
                // exclusive; each overlapping entity adds one.
                if (msec >= entity.gVideoStartTime && msec < entity.gVideoEndTime) {
                    thumbCount += 1;
                }
            }
        }
        return thumbCount;
    }

    public void setCurTextEntity(TextEntity entity) {
        this.selectedEntity = entity;
        // Resetting to TOUCH makes the next drag scroll rather than trim until a handle is pressed
        // again.
        this.touchMode = TouchMode.TOUCH;
        invalidate();
    }

    public TextEntity getEntityAtPlayhead(boolean fromUser) {
        // fromUser also makes the entity found, or null, the selection.
        TextEntity entity = entityAt(pixelsToMsec(timelinePosition));
        if (fromUser) {
            selectedEntity = entity;
            invalidate();
        }
        return entity;
    }

    public TextEntity entityAt(int msec) {
        TextEntity bestEntity = null;
        if (mediaDatabase == null || mediaDatabase.getTextList() == null) {
            return bestEntity;
        }
        for (TextEntity entity : mediaDatabase.getTextList()) {
            // Both ends are inclusive; among overlapping entities the highest sort wins, and ties
            // keep the earlier list entry because the comparison is strict.
            if (msec >= entity.gVideoStartTime && msec <= entity.gVideoEndTime) {
                if (bestEntity == null || entity.sort > bestEntity.sort) {
                    bestEntity = entity;
                }
            }
        }

        return bestEntity;
    }

    public TextEntity entityById(int textId) {
        if (mediaDatabase == null || mediaDatabase.getTextList() == null) {
            return null;
        }

        for (TextEntity entity : mediaDatabase.getTextList()) {
            // Returns the first entity in the list with this TextId.
            if (entity.TextId == textId) {
                return entity;
            }
        }

        return null;
    }

    public TextEntity entityAtTime(float time) {
        TextEntity bestEntity = null;
        if (mediaDatabase == null || mediaDatabase.getTextList() == null) {
            return bestEntity;
        }
        for (TextEntity entity : mediaDatabase.getTextList()) {
            // Uses startTime and endTime, in seconds, with the end exclusive, unlike the inclusive
            // millisecond test in entityAt.
            if (time >= entity.startTime && time < entity.endTime) {
                if (bestEntity == null || entity.sort > bestEntity.sort) {
                    bestEntity = entity;
                }
            }
        }
        return bestEntity;
    }

    public boolean syncEntityTimes(TextEntity entity) {
        // Seconds become milliseconds truncated toward zero, so 1.2345 gives 1234; the method
        // always returns true.
        entity.gVideoStartTime = (int) (entity.startTime * 1000);
        entity.gVideoEndTime = (int) (entity.endTime * 1000);
        this.selectedEntity = entity;
        invalidate();
        return true;
    }

    public void seekTo(int position, boolean isJumpFlag) {
        // Example: msecPerFrame 100 and pixelsPerFrame 10 put 2500 ms at pixel 250; the result is
        // truncated to an int.
        timelinePosition = (int) (position * 1.0f / msecPerFrame * pixelsPerFrame);

        invalidate();

        // Only a jump notifies the listener, with the new position and the entity found at it.
        if (isJumpFlag && timelineListener != null) {
            TextEntity newEntity = entityAt(position);
            timelineListener.onPositionChanged(this.getTimeline());
            timelineListener.onEntitySelected(newEntity);
        }
    }

    public void setOnTimelineListener(OnTimelineListener listener) {
        this.timelineListener = listener;
    }

    @Override
    protected TrimSide getTrimSideAt(float x) {
        TrimSide side = null;
        // The edges use the same formula as onDraw, so the hit zones line up with the drawn
        // handles; selectedEntity must not be null.
        float clipLeft = (-timelinePosition) * 1.0f + centerX + ((int) ((selectedEntity.gVideoStartTime * pixelsPerFrame * 1.0f) / msecPerFrame));
        float clipRight = ((int) (((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f * pixelsPerFrame) / msecPerFrame)) + clipLeft;

        // Each zone spans touchHandleWidth on either side of an edge, exclusive. When a short clip
        // makes the zones overlap, a touch in the left sixth of the view takes the right edge and
        // a touch elsewhere takes the left edge; null means no handle was hit.
        if (x <= viewWidth / 6) {
            if (x > clipRight - touchHandleWidth && x < clipRight + touchHandleWidth) {
                side = TrimSide.RIGHT;
            } else if (x > clipLeft - touchHandleWidth && x < clipLeft + touchHandleWidth) {
                side = TrimSide.LEFT;
            }
        } else if (x > clipLeft - touchHandleWidth && x < clipLeft + touchHandleWidth) {
            side = TrimSide.LEFT;
        } else if (x > clipRight - touchHandleWidth && x < clipRight + touchHandleWidth) {
            side = TrimSide.RIGHT;
        }
        return side;
    }

    public interface OnTimelineListener {
        /**
         * side is 0 for the left edge and 1 for the right; onEntityUpdated fires on each trim move
         * and onEntityTrimmed once at release.
         */
        public void onEntityUpdated(int side, TextEntity bubbleClip);

        public void onTimelineScrolled(TextTimelineView view);

        public void onEntityTrimmed(int side, TextEntity bubbleClip);

        public void onEntitySelected(TextEntity bubbleClip);

        /**
         * position is in seconds; isJumpFlag is true when a tap landed on an entity.
         */
        public void onSeekRequested(boolean isJumpFlag, float position);

        /**
         * Receives getTimeline() after a scroll move or a jump.
         */
        public void onPositionChanged(int newTime);
    }
}
