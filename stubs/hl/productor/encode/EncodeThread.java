// Stand-in for the native video engine's hardware encoder thread (hl.productor.encode). For each
// output frame the renderer draws, it reads the frame at the output size and writes it through the
// VideoEncoder stand-in straight to the encode path (no separate mux), until the frame supply ends
// (VideoProvider.AbortEncoding) or the export is aborted.
package hl.productor.encode;

import android.graphics.Bitmap;
import android.os.Handler;

import hl.productor.fxlib.FxGlobals;
import hl.productor.fxlib.GlRender;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoProvider;
import hl.productor.render.RenderView;

import java.io.File;
import java.nio.ByteBuffer;

public class EncodeThread implements Runnable {
    private static volatile boolean aborted = false;

    private final FxGlobals renderer;
    private float fps = 25f;
    private int width = 16;
    private int height = 16;
    private Handler handler = null;

    public EncodeThread(FxGlobals renderer) {
        this.renderer = renderer;
    }

    public void setFps(float f) {
        fps = f;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    public static void setEncodingAbort() {
        aborted = true;
    }

    @Override
    public void run() {
        aborted = false;
        try {
            // The encode path is set with the first output frame.
            while (RenderView.encodeFilePath == null) {
                if (aborted || VideoProvider.isEncodingStopped()) {
                    return;
                }
                Thread.sleep(10);
            }
            File target = new File(RenderView.encodeFilePath);
            if (target.isDirectory() || RenderView.encodeFilePath.endsWith("/")) {
                target = new File(target, "hw_encode_" + System.currentTimeMillis() + ".mjpeg");
            }
            VideoEncoder.newEncFile(target.getPath());
            VideoEncoder.setWidth(width);
            VideoEncoder.setHeight(height);
            VideoEncoder.setFPS(fps);
            boolean ok = VideoEncoder.prepareEncode(0, 0);
            int done = renderer.getOutputFrameCount();
            ByteBuffer buf = null;
            while (ok && !aborted && !VideoProvider.isEncodingStopped()) {
                int count = renderer.getOutputFrameCount();
                if (count == done) {
                    Thread.sleep(5);
                    continue;
                }
                done = count;
                buf = GlRender.read(renderer.getView(), width, height, Bitmap.Config.ARGB_8888, buf);
                ok = VideoEncoder.encodeFramefromRgb32(buf);
            }
            VideoEncoder.endEncode();
            if (!ok && !aborted && handler != null) {
                handler.sendEmptyMessage(23);
            }
        } catch (InterruptedException e) {
            VideoEncoder.endEncode();
        }
    }
}
