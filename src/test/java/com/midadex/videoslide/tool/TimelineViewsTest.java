package com.midadex.videoslide.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The text, voice and doodle timelines as an editor screen hosts them: 320 x 110 px at density 1
 * gives 50 px a second, thumbnails 100 px wide and the cursor at x 160. The project is a red and
 * a blue video of 3000 ms each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineViewsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private MediaDatabase project;
    private final List<String> events = new ArrayList<>();

    @Before
    public void makeProject() {
        project = new MediaDatabase(tmp.getRoot().getPath(), "1");
        video("/videos/red.mp4", Color.RED, 0, 1, 3);
        video("/videos/blue.mp4", Color.BLUE, 2, 5);
    }

    /** A 3000 ms video clip whose frames at the given seconds have one colour. */
    private void video(String path, int color, int... seconds) {
        for (int s : seconds) {
            Bitmap frame = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            ShadowMediaMetadataRetriever.addFrame(path, s * 1000000L, frame);
        }
        MediaClip clip = new MediaClip();
        clip.path = path;
        clip.mediaType = VideoEditData.VIDEO_TYPE;
        clip.endTime = clip.duration = 3000;
        project.getClipArray().add(clip);
    }

    /** Lays the view out once at 320 x 110 and loads the project. */
    private <T extends TimelineView> T host(T view) {
        new FrameLayout(context).addView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 110);
        view.loadDatabase(project, project.getTotalDuration());
        return view;
    }

    private static Bitmap draw(View view) {
        Bitmap b = Bitmap.createBitmap(320, 110, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static void touch(View view, int action, float x) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 50, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void textTimelineDrawsStripAndSpansAndTrimsByHandle() throws Exception {
        TextEntity text = new TextEntity();
        text.gVideoStartTime = 1000;
        text.gVideoEndTime = 2000;
        project.getTextList().add(text);
        TextTimelineView view = host(new TextTimelineView(context));

        int[] redraws = {0};
        view.setMEventHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 10) redraws[0]++;
            }
        });
        for (int i = 0; i < 100 && redraws[0] < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("slots 1 and 2 decoded after slot 0", 2, redraws[0]);

        // strip from the cursor on: red video, the text span tinted over it, nothing before 0 ms
        Bitmap b = draw(view);
        assertEquals(Color.RED, b.getPixel(190, 50));
        int span = b.getPixel(230, 50);
        assertNotEquals(Color.RED, span);
        assertTrue(Color.red(span) > Color.blue(span));
        assertEquals(0, Color.alpha(b.getPixel(100, 50)));
        // at 5000 ms the third slot comes from the blue video
        view.seekTo(5000, false);
        b = draw(view);
        assertEquals(Color.BLUE, b.getPixel(150, 50));
        assertEquals(Color.RED, b.getPixel(60, 50));

        view.setOnTimelineListener(new TextTimelineView.OnTimelineListener() {
            public void onEntityUpdated(int side, TextEntity e) { events.add("updated " + side + " " + e.gVideoEndTime); }
            public void onTimelineScrolled(TextTimelineView v) { events.add("down"); }
            public void onEntityTrimmed(int side, TextEntity e) { events.add("trimmed " + side + " " + e.gVideoEndTime); }
            public void onEntitySelected(TextEntity e) { events.add("selected " + (e == text)); }
            public void onSeekRequested(boolean onEntity, float sec) { events.add("seek " + onEntity + " " + sec); }
            public void onPositionChanged(int px) { events.add("at " + px); }
        });
        // a tap at 1600 ms (right half of the span) selects it and snaps to its end, 2000 ms = 100 px
        view.seekTo(0, false);
        touch(view, MotionEvent.ACTION_DOWN, 240);
        touch(view, MotionEvent.ACTION_UP, 240);
        assertEquals(List.of("down", "at 100", "selected true", "seek true 1.6"), events);
        assertEquals(2000, view.getMsecForTimeline());
        assertNotEquals(span, draw(view).getPixel(135, 50));

        // the right handle sits under the cursor: 50 px to the right add 1000 ms
        events.clear();
        touch(view, MotionEvent.ACTION_DOWN, 160);
        touch(view, MotionEvent.ACTION_MOVE, 210);
        touch(view, MotionEvent.ACTION_UP, 210);
        assertEquals(List.of("down", "updated 1 3000", "trimmed 1 3000"), events);
        assertEquals(1000, text.gVideoStartTime);

        // a drag elsewhere scrolls against the finger and reports the entity under the cursor
        events.clear();
        touch(view, MotionEvent.ACTION_DOWN, 280);
        touch(view, MotionEvent.ACTION_MOVE, 230);
        assertEquals(List.of("down", "at 150", "selected true"), events);
        assertEquals(3000, view.getMsecForTimeline());
    }

    /** The selected text is outlined (the amber line along its bottom), not the last text drawn. */
    @Test
    public void textTimelineOutlinesTheSelectedSpan() {
        TextEntity first = new TextEntity();
        first.gVideoStartTime = 1000;
        first.gVideoEndTime = 2000;
        TextEntity later = new TextEntity();
        later.gVideoStartTime = 4000;
        later.gVideoEndTime = 5000;
        project.getTextList().add(first);
        project.getTextList().add(later);
        TextTimelineView view = host(new TextTimelineView(context));
        // the tap selects the first text and snaps to its end: it spans 110-160 px, the later one 260-310 px
        touch(view, MotionEvent.ACTION_DOWN, 240);
        touch(view, MotionEvent.ACTION_UP, 240);
        int line = context.getColor(com.midadex.videoslide.R.color.seek_bar_line_color);
        Bitmap b = draw(view);
        assertEquals(line, b.getPixel(135, 104));
        assertNotEquals(line, b.getPixel(285, 104));
    }

    @Test
    public void voiceTimelineRecordsTakesAtTheCursor() throws Exception {
        VoiceTimelineView view = host(new VoiceTimelineView(context));
        view.setOnTimelineListener(new VoiceTimelineView.OnTimelineListener() {
            public void onTimeChanged(int px) { events.add("at " + px); }
            public void onSlideStarted(VoiceTimelineView v) { events.add("down"); }
            public void onEntitySelected(SoundEntity e) { events.add("selected " + (e != null)); }
            public void onClickAt(boolean onEntity, float sec) { events.add("click " + onEntity + " " + sec); }
            public void onSlideEnded(VoiceTimelineView v) { events.add("slid"); }
        });
        File take = tmp.newFile("take.aac");
        File tooShort = tmp.newFile("short.aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(take.getPath())),
                new ShadowMediaPlayer.MediaInfo(1200, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(tooShort.getPath())),
                new ShadowMediaPlayer.MediaInfo(100, 0));

        // a take starts at the cursor, grows while recording, then takes the file's length
        view.seekToTime(1000, false);
        SoundEntity voice = view.createEntity(null, false, true);
        assertEquals(1000, voice.gVideoStartTime);
        view.startDecodeWorkerOne();
        assertEquals(2, view.extendSelectedEnd(1500));
        assertEquals(List.of("at 125", "selected true"), events);
        assertArrayEquals(new int[]{2, 2200}, view.attachRecordedFile(context, take.getPath()));
        assertEquals(take.getPath(), voice.path);

        // under minClipMsec of room is refused; a take too short is dropped with its file
        view.seekToTime(5900, false);
        assertNull(view.createEntity(null, false, true));
        view.seekToTime(4000, false);
        assertNotNull(view.createEntity(null, false, true));
        assertEquals(1, view.attachRecordedFile(context, tooShort.getPath())[0]);
        assertFalse(tooShort.exists());
        assertEquals(1, project.getVoiceList().size());

        // the span is drawn from topInset (5 px) down, tinted over the strip
        view.seekToTime(0, false);
        Bitmap b = draw(view);
        assertNotEquals(b.getPixel(190, 50), b.getPixel(230, 50));
        assertEquals(b.getPixel(230, 50), b.getPixel(230, 6));
        assertEquals(0, Color.alpha(b.getPixel(230, 3)));

        // a tap on the span selects it and snaps to its nearer edge; a drag scrolls
        events.clear();
        touch(view, MotionEvent.ACTION_DOWN, 230);
        touch(view, MotionEvent.ACTION_UP, 230);
        assertEquals(List.of("down", "at 50", "selected true", "click true 1.4"), events);
        assertSame(voice, view.getCurSoundEntity());
        events.clear();
        touch(view, MotionEvent.ACTION_DOWN, 200);
        touch(view, MotionEvent.ACTION_MOVE, 150);
        assertEquals(List.of("down", "at 100", "selected true"), events);
    }

    @Test
    public void drawStickerTimelineSelectsAndTrimsDoodles() {
        FxStickerEntity doodle = new FxStickerEntity();
        doodle.gVideoStartTime = 2000;
        doodle.gVideoEndTime = 4000;
        project.getDrawStickerList().add(doodle);
        DrawStickerTimelineView view = host(new DrawStickerTimelineView(context));
        view.setOnTimelineListener(new DrawStickerTimelineView.OnTimelineListener() {
            public void onStickerSelected(FxStickerEntity s) { events.add("selected " + (s == doodle)); }
            public void onTimelineScrolled(int px) { events.add("at " + px); }
            public void onTimeSelected(boolean onSticker, float sec) { events.add("tap " + onSticker + " " + sec); }
            public void onHandleMoved(int handle, FxStickerEntity s) { events.add("moved " + handle + " " + s.gVideoStartTime); }
            public void onHandleReleased(int handle, FxStickerEntity s) { events.add("released " + handle); }
            public void onTouchDown(DrawStickerTimelineView v) { events.add("down"); }
        });

        // a tap at 2400 ms (left half) selects the doodle and snaps to its start, 100 px
        touch(view, MotionEvent.ACTION_DOWN, 280);
        touch(view, MotionEvent.ACTION_UP, 280);
        assertEquals(List.of("down", "at 100", "selected true", "tap true 2.4"), events);

        // the left handle is under the cursor: 25 px to the left start 500 ms earlier
        events.clear();
        touch(view, MotionEvent.ACTION_DOWN, 160);
        touch(view, MotionEvent.ACTION_MOVE, 135);
        touch(view, MotionEvent.ACTION_UP, 135);
        assertEquals(List.of("down", "moved 0 1500", "released 0"), events);
        assertEquals(4000, doodle.gVideoEndTime);
        assertSame(doodle, view.getStickerAtTimeInclusive(1500));
    }
}
