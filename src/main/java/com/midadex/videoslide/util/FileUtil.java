package com.midadex.videoslide.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.midadex.videoslide.bitmap.MediaPathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;

public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** True for a non-empty path of an existing file. */
    public static boolean isValidPath(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteAll(String path) {
        if (path != null) {
            deleteTree(new File(path));
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** Size in bytes; 0 for a missing file. */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * Readable size: in GB when size is at least gbLimit bytes, else MB, KB or B.
     */
    public static String formatSize(long size, long gbLimit) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size >= gbLimit) {
            return df.format(size / 1073741824.0) + "GB";
        } else if (size >= 1048576) {
            return df.format(size / 1048576.0) + "MB";
        } else if (size >= 1024) {
            return df.format(size / 1024.0) + "KB";
        }
        return size + "B";
    }

    /** The last path segment: "/a/b/clip.mp4" gives "clip.mp4". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The name without its folder and extension: "/a/clip.mp4" gives "clip". */
    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The name as shown in lists: without its extension. */
    public static String getDisplayName(String name) {
        return getBaseName(name);
    }

    /** The folder of the path: "/a/b/clip.mp4" gives "/a/b". */
    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    /**
     * A file path for the uri: file uris give their path, MediaStore uris their DATA column;
     * otherwise the uri text itself.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        if (context instanceof Activity) {
            path = MediaPathUtils.queryDataColumn((Activity) context, uri);
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (Exception e) {
                path = "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path == null || path.length() == 0 ? uri.toString() : path;
    }

    /** The application meta-data value for key from the manifest, or def. */
    public static String getMetaData(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }

    /** Copies a raw resource to path. */
    public static void copyRawResource(Context context, String path, int resId) throws IOException {
        InputStream in = context.getResources().openRawResource(resId);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            copyStream(in, out);
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /** Copies the rest of in to out; closes neither. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Writes text as UTF-8, appending when append is set. Errors are printed. */
    public static void writeText(String path, String text, boolean append) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Replaces the file's content with the number as text. */
    public static void writeInt(String path, int value) {
        writeText(path, String.valueOf(value), false);
    }

    /** Saves the bitmap as JPEG with the given quality. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
