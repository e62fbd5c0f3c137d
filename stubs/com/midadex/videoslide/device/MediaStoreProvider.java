// Stand-in for the device's media store (the "media" content provider) where a device has none,
// as under Robolectric: it answers queries on the image and video tables from the files that are
// on the device's storage (Environment.getExternalStorageDirectory()), one row per image or video
// file with the columns asked for, and keeps rows inserted into it. Register it as the "media"
// authority (Robolectric.setupContentProvider or ShadowContentResolver.registerProviderInternal).
package com.midadex.videoslide.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "mov", "avi", "flv", "webm", "m4v");

    /** Files inserted by the app that are not (yet) on the storage. */
    private final List<File> inserted = new ArrayList<File>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean video = uri.getPath() != null && uri.getPath().contains("/video/");
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), video ? VIDEOS : IMAGES, files);
        for (File f : inserted) {
            if (!files.contains(f) && (video ? VIDEOS : IMAGES).contains(extension(f))) {
                files.add(f);
            }
        }
        if (sortOrder != null && sortOrder.toLowerCase(Locale.US).contains("date_modified")) {
            final boolean desc = sortOrder.toLowerCase(Locale.US).contains("desc");
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int c = Long.compare(a.lastModified(), b.lastModified());
                    return desc ? -c : c;
                }
            });
        }
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File f : files) {
            if (selection != null && selection.contains(MediaStore.MediaColumns.DATA) && selectionArgs != null
                    && selectionArgs.length > 0 && !f.getPath().equals(selectionArgs[0])) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], f, video);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private Object value(String column, File f, boolean video) {
        File parent = f.getParentFile();
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return (long) (f.getPath().hashCode() & 0x7fffffff);
            case MediaStore.MediaColumns.DATA:
                return f.getPath();
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return f.getName();
            case MediaStore.MediaColumns.BUCKET_ID:
                return parent == null ? "0" : String.valueOf(parent.getPath().hashCode());
            case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME:
                return parent == null ? "" : parent.getName();
            case MediaStore.MediaColumns.DATE_MODIFIED:
                return f.lastModified() / 1000L;
            case MediaStore.MediaColumns.SIZE:
                return f.length();
            case MediaStore.MediaColumns.DURATION:
                return video ? duration(f) : 0L;
            default:
                return null;
        }
    }

    private static long duration(File f) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(f.getPath());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0L : Long.parseLong(d);
        } catch (Exception e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static void collect(File dir, List<String> exts, List<File> out) {
        File[] list = dir == null ? null : dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f, exts, out);
            } else if (exts.contains(extension(f))) {
                out.add(f);
            }
        }
    }

    private static String extension(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values == null ? null : values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (!inserted.contains(f)) {
            inserted.add(f);
        }
        return Uri.withAppendedPath(uri, String.valueOf(f.getPath().hashCode() & 0x7fffffff));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
