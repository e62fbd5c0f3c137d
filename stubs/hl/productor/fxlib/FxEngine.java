// Stand-in for the native video engine (hl.productor.fxlib): one clip's media source (decoder) and
// its texture. Nothing is decoded: a playing video source follows the timeline, so its position is
// the clip's trim start plus the time spent in the clip, and every frame it renders counts as data.
package hl.productor.fxlib;

import android.view.View;

import com.midadex.videoslide.effect.MediaClip2;

import java.util.ArrayList;

public class FxEngine {
    /** Frames of video data delivered since the last seek or reset. */
    public static int hasVideoDataTimes = 0;
    /** The view that output pixels are read from. */
    public static View renderTarget = null;

    private static final ArrayList<FxEngine> engines = new ArrayList<FxEngine>();
    private static FxEngine master = null;
    private static final FxEngine idle = new FxEngine(null, MediaType.Video);
    private static boolean lowResolution = false;

    public boolean cached = false;

    MediaClip2 clip;
    MediaType type;
    private final GlRender texture = new GlRender();
    private float volume = 1f;
    private boolean muted = false;
    private boolean playing = false;
    private int positionMs = 0;

    FxEngine(MediaClip2 clip, MediaType type) {
        this.clip = clip;
        this.type = type;
    }

    static FxEngine create(MediaClip2 clip) {
        FxEngine e = new FxEngine(clip, clip.type);
        synchronized (engines) {
            engines.add(e);
        }
        return e;
    }

    private static ArrayList<FxEngine> all() {
        synchronized (engines) {
            return new ArrayList<FxEngine>(engines);
        }
    }

    public GlRender getTexture() {
        return texture;
    }

    public MediaType getType() {
        return type;
    }

    public void setVolume(float vol, boolean force) {
        volume = vol;
    }

    public void setMute(boolean mute, boolean force) {
        muted = mute;
    }

    public void clearAVTimeStamp() {
        positionMs = 0;
    }

    public void release() {
        playing = false;
        cached = false;
        texture.clear();
    }

    /** Renders this source at time (other is the second input of a transition, if any). */
    public boolean render(FxGlobals context, float time, FxEngine other) {
        if (type != MediaType.Video) {
            cached = true;
            return true;
        }
        if (clip != null) {
            positionMs = (int) ((clip.trimStartTime + time - clip.gVideoClipStartTime) * 1000f);
        }
        if (playing) {
            hasVideoDataTimes++;
            master = this;
        }
        return true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        playing = true;
    }

    public void syncPlay() {
        playing = true;
    }

    /** Position in ms of the video source playing last. */
    public static int getCurrentVideoTime() {
        FxEngine m = master;
        return m != null ? m.positionMs : 0;
    }

    /** The video source whose sound is heard (an idle one before any plays). */
    public static FxEngine getMaster() {
        FxEngine m = master;
        return m != null ? m : idle;
    }

    public static void clearVideoPath() {
        for (FxEngine e : all()) {
            if (e.type == MediaType.Video) {
                e.playing = false;
            }
        }
        master = null;
        hasVideoDataTimes = 0;
    }

    public static void playAll() {
        for (FxEngine e : all()) {
            if (e.type == MediaType.Video) {
                e.playing = true;
            }
        }
    }

    public static void pauseAll() {
        for (FxEngine e : all()) {
            e.playing = false;
        }
    }

    public static void resetDecoders() {
        for (FxEngine e : all()) {
            e.playing = false;
            e.positionMs = 0;
        }
        hasVideoDataTimes = 0;
    }

    public static void seekAll(int ms) {
        for (FxEngine e : all()) {
            if (e.type == MediaType.Video) {
                e.positionMs = ms;
            }
        }
        hasVideoDataTimes = 0;
    }

    /** Decode at reduced size on small screens. */
    public static void useLowResolution() {
        lowResolution = true;
    }

    /** Releases every source. */
    public static void cleanUp() {
        for (FxEngine e : all()) {
            e.release();
        }
        synchronized (engines) {
            engines.clear();
        }
        master = null;
        hasVideoDataTimes = 0;
    }
}
