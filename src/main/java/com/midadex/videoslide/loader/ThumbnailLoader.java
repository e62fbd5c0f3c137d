package com.midadex.videoslide.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of local pictures and videos, made off the main thread and kept in a memory cache.
 * The kind names the use; kinds ending in "_big" get larger thumbnails.
 */
public class ThumbnailLoader {
    private static final int SMALL_SIZE = 200;
    private static final int BIG_SIZE = 480;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static ThumbnailLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache;
    /** The thumbnail each view waits for; kept here, not in the view's tag, which callers use. */
    private final Map<ImageView, String> wanted = new WeakHashMap<>();

    public ThumbnailLoader(Context context) {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /** One loader shared by the screens that ask for it. */
    public static synchronized ThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailLoader(context);
        }
        return instance;
    }

    /**
     * Shows the thumbnail of path in view: at once when cached, else once made. A view reused
     * for another path meanwhile keeps its newer picture.
     */
    public void displayImage(final String path, final ImageView view, String kind) {
        if (path == null || view == null) {
            return;
        }
        final int size = kind != null && kind.endsWith("_big") ? BIG_SIZE : SMALL_SIZE;
        final String key = size + ":" + path;
        wanted.put(view, key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = createThumbnail(path, size);
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(wanted.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Drops every cached thumbnail. */
    public void clearCache() {
        cache.evictAll();
    }

    /** A picture decoded at about size pixels, or a video's frame; null when neither. */
    static Bitmap createThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            int sample = 1;
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(frame, size, size * frame.getHeight() / Math.max(1, frame.getWidth()),
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
