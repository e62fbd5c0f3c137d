// Stand-in for the native video engine (hl.productor.fxlib): the offscreen renderer used for
// background export. A plain View whose FxGlobals clock drives the frame callbacks until it is
// paused, released or the render exits.
package hl.productor.fxlib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.nio.ByteBuffer;

public class BackgroundView extends View {
    private static BackgroundView current = null;

    private final VideoTrack videoTrack = new VideoTrack();
    private final FxGlobals render;
    private boolean paused = false;
    private ByteBuffer buffer = null;

    public BackgroundView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        render = new FxGlobals(this, videoTrack);
        FxEngine.renderTarget = this;
        current = this;
    }

    /** Ends the offscreen render of the current view. */
    public static void exitRender() {
        if (current != null) {
            current.release();
        }
    }

    public void release() {
        render.halt();
        buffer = null;
        if (current == this) {
            current = null;
        }
    }

    public FxGlobals getRender() {
        return render;
    }

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
        render.halt();
    }

    public void resume() {
        paused = false;
        render.start();
    }

    /** The buffer that frames are read into. */
    public void setBuffer(ByteBuffer buf) {
        buffer = buf;
    }
}
