// Stand-in for the native video engine (hl.productor.fxlib): the preview surface. A plain View
// (black) whose FxGlobals clock drives the frame callbacks while it is alive.
package hl.productor.fxlib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class GlRenderView extends View {
    private final VideoTrack videoTrack = new VideoTrack();
    private final FxGlobals render;

    public GlRenderView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        render = new FxGlobals(this, videoTrack);
        FxEngine.renderTarget = this;
    }

    public FxGlobals getRender() {
        return render;
    }

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FxEngine.renderTarget = this;
        render.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        render.halt();
        super.onDetachedFromWindow();
    }
}
