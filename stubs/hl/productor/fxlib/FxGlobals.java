// Stand-in for the native video engine (hl.productor.fxlib): the renderer of a render view. No GL:
// a clock (a Handler on the main looper) calls the RenderCallback's onBeginRender/onEndRender each
// frame. In preview the time runs with the wall clock while playing and the engine pauses at the
// end of the track; in output the callbacks set the time and frames follow one another at once.
package hl.productor.fxlib;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

public class FxGlobals {
    public static boolean outputRotate = false;
    public static boolean exportActive = false;

    private static volatile RenderState renderState = RenderState.Preview;
    private static final long FRAME_MS = 40;
    private static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;

    private final View view;
    private final VideoTrack track;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile RenderCallback callback;
    private volatile float renderTime = 0f;
    private volatile int state = STOPPED;
    private volatile boolean frameRequested = true;
    private volatile int outputFrames = 0;
    private boolean running = false;
    private long lastTick;
    private int outputWidth = 16;
    private int outputHeight = 16;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            boolean output = renderState == RenderState.Output;
            if (!output && state == PLAYING) {
                renderTime += (now - lastTick) / 1000f;
                float end = track.getDuration();
                if (end > 0 && renderTime >= end) {
                    renderTime = end;
                    state = PAUSED;
                }
            }
            lastTick = now;
            RenderCallback cb = callback;
            if (cb != null && (output || state != STOPPED || frameRequested)) {
                frameRequested = false;
                float t = renderTime;
                cb.onBeginRender(t);
                view.invalidate();
                cb.onEndRender(t);
                if (output) {
                    outputFrames++;
                }
            }
            handler.postDelayed(this, output ? 1 : FRAME_MS);
        }
    };

    FxGlobals(View view, VideoTrack track) {
        this.view = view;
        this.track = track;
        start();
    }

    /** Starts the frame clock (again). */
    void start() {
        if (!running) {
            running = true;
            lastTick = SystemClock.uptimeMillis();
            handler.post(tick);
        }
    }

    /** Stops the frame clock. */
    void halt() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public static void setRenderState(RenderState rs) {
        renderState = rs;
    }

    public void setCallback(RenderCallback cb) {
        if (callback != cb) {
            callback = cb;
            if (cb != null) {
                cb.onRenderCreated();
            }
        }
    }

    public FxGlobals getRenderContext() {
        return this;
    }

    public float getRenderTime() {
        return renderTime;
    }

    /** A new time is shown by the next frame even while stopped. */
    public void setRenderTime(float time) {
        renderTime = time;
        frameRequested = true;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    /** Paused or stopped. */
    public boolean isPaused() {
        return state != PLAYING;
    }

    public void play() {
        lastTick = SystemClock.uptimeMillis();
        state = PLAYING;
    }

    public void pause() {
        state = PAUSED;
    }

    public void stop() {
        state = STOPPED;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputSize(int w, int h) {
        outputWidth = w;
        outputHeight = h;
    }

    /** Output frames rendered so far (read by the encode thread). */
    public int getOutputFrameCount() {
        return outputFrames;
    }

    /** The view the frames are drawn in. */
    public View getView() {
        return view;
    }
}
