// Stand-in for the native video engine (hl.productor.fxlib): frame callbacks of the render view.
package hl.productor.fxlib;

public interface RenderCallback {
    void onBeginRender(float time);

    void onEndRender(float time);

    void onRenderCreated();
}
