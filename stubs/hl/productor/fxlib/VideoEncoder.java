// Stand-in for the native video engine's software encoder (hl.productor.fxlib). It writes the
// frames it is given to the encode file as a plain Motion-JPEG stream: one JPEG per frame, one
// after another, after the muxer's container header (VideoMuxer.header: the frames' length at the
// frame rate, and the picture size). Frames come bottom row first (as from glReadPixels) and are
// stored upright.
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;

import hl.productor.render.RenderStats;

import org.stagex.danmaku.player.VideoMuxer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class VideoEncoder {
    private static String path = null;
    private static int width = 0;
    private static int height = 0;
    private static float fps = 25f;
    private static int quality = 80;
    private static OutputStream out = null;
    private static ByteArrayOutputStream frameBytes = new ByteArrayOutputStream(1 << 16);
    private static int frames = 0;
    private static long openedAt = 0;
    private static long firstFrameAt = 0;

    public static synchronized void newEncFile(String file) {
        endEncode();
        path = file;
        frames = 0;
        openedAt = SystemClock.uptimeMillis();
        firstFrameAt = 0;
    }

    public static synchronized void setWidth(int w) {
        width = w;
    }

    public static synchronized void setHeight(int h) {
        height = h;
    }

    public static synchronized void setFPS(float f) {
        fps = f;
    }

    /** Opens the file. quality 1 is high quality; rotate 1 asks the mux to rotate the output. */
    public static synchronized boolean prepareEncode(int q, int rotate) {
        quality = q == 1 ? 92 : 80;
        FxGlobals.outputRotate = rotate == 1;
        if (path == null) {
            return false;
        }
        try {
            File f = new File(path);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            out = new BufferedOutputStream(new FileOutputStream(f));
            out.write(VideoMuxer.header(0, width, height));
            return true;
        } catch (IOException e) {
            out = null;
            return false;
        }
    }

    public static boolean encodeFramefromRgb565(ByteBuffer buf) {
        return encode(buf, Bitmap.Config.RGB_565);
    }

    public static boolean encodeFramefromRgb32(ByteBuffer buf) {
        return encode(buf, Bitmap.Config.ARGB_8888);
    }

    private static synchronized boolean encode(ByteBuffer buf, Bitmap.Config config) {
        if (out == null || buf == null || width <= 0 || height <= 0) {
            return false;
        }
        try {
            Bitmap bmp = Bitmap.createBitmap(width, height, config);
            ByteBuffer src = buf.duplicate();
            src.rewind();
            bmp.copyPixelsFromBuffer(src);
            Matrix flip = new Matrix();
            flip.preScale(1f, -1f);
            Bitmap upright = Bitmap.createBitmap(bmp, 0, 0, width, height, flip, false);
            frameBytes.reset();
            upright.compress(Bitmap.CompressFormat.JPEG, quality, frameBytes);
            if (upright != bmp) {
                upright.recycle();
            }
            bmp.recycle();
            frameBytes.writeTo(out);
            if (frames == 0) {
                firstFrameAt = SystemClock.uptimeMillis();
                RenderStats.prepareTime = (firstFrameAt - openedAt) / 1000f;
            }
            frames++;
            GlRender.frameIndex = frames;
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Closes the file; the encode speed is output seconds per second spent. */
    public static synchronized void endEncode() {
        if (out == null) {
            return;
        }
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            out.close();
            f.write(VideoMuxer.header((long) (frames * 1000 / fps), width, height));
        } catch (IOException ignored) {
        }
        out = null;
        long spent = SystemClock.uptimeMillis() - firstFrameAt;
        if (frames > 0 && spent > 0 && fps > 0) {
            RenderStats.encodeSpeed = (frames / fps) / (spent / 1000f);
        }
    }

    /** Reserves the working buffer for one compressed frame. */
    public static synchronized void AllocEncodingBuffer(int bytes) {
        frameBytes = new ByteArrayOutputStream(Math.max(bytes, 1024));
    }
}
