// Stand-in for the native video engine (hl.productor.fxlib): a texture / frame buffer. Reading
// pixels draws the target view into the buffer, bottom row first as glReadPixels gives them.
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlRender {
    /** 1 = RGB565, 2 = RGBA. */
    public static int pixelFormat = 2;
    public static int frameIndex = 0;

    private View target = null;
    private Bitmap bitmap = null;
    private ByteBuffer buffer = null;

    public GlRender() {
    }

    public void init() {
        clear();
    }

    /** The texture's image; the flag says whether the previous one is recycled. */
    public void setBitmap(Bitmap bmp, boolean recycleOld) {
        if (recycleOld && bitmap != null && bitmap != bmp && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = bmp;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void setTarget(View view) {
        target = view;
    }

    public void readPixels(int w, int h) {
        buffer = read(target, w, h, pixelFormat == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888, buffer);
    }

    public void readPixelsRgb565(int w, int h) {
        buffer = read(target, w, h, Bitmap.Config.RGB_565, buffer);
    }

    public void clear() {
        bitmap = null;
        if (buffer != null) {
            buffer.clear();
        }
    }

    /** Draws view scaled to w x h, flipped vertically, into buf (reallocated when too small). */
    public static ByteBuffer read(View view, int w, int h, Bitmap.Config config, ByteBuffer buf) {
        if (w <= 0 || h <= 0) {
            return buf;
        }
        int bytes = w * h * (config == Bitmap.Config.RGB_565 ? 2 : 4);
        if (buf == null || buf.capacity() < bytes) {
            buf = ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.BLACK);
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            canvas.translate(0, h);
            canvas.scale((float) w / view.getWidth(), -(float) h / view.getHeight());
            view.draw(canvas);
        }
        buf.clear();
        bmp.copyPixelsToBuffer(buf);
        buf.rewind();
        bmp.recycle();
        return buf;
    }
}
