/*
 * Reads photo and video rows from the MediaStore and groups them into folders by parent directory.
 * query runs collect once for each selected media kind. Both runs fill one shared map, so a
 * directory with photos and videos becomes a single folder. It then sorts each folder's items and
 * orders the folders by their latest modified time. queryFolders keeps every directory, while
 * queryFolder keeps one exact path and renames it.
 */
package com.midadex.videoslide.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.midadex.videoslide.tool.ImageDateComparator;
import com.midadex.videoslide.tool.ImageDetailInfo;
import com.midadex.videoslide.tool.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Folders of the device's photos and videos from its MediaStore. mediaType: 0 photos, 1 photos
 * and videos, 2 videos. Each folder lists its items, newest first; a video item has its duration.
 */
public class ClipQueryHelper {

    /** Every folder that holds media of the type, in order of their newest item. */
    public static List<ImageFolder> queryFolders(Context context, int mediaType) {
        // A null path turns off the directory filter in collect.
        return query(context, mediaType, null);
    }

    /** The one folder at bucketPath (named bucketName), as a list of at most one. */
    public static List<ImageFolder> queryFolder(Context context, int mediaType, String bucketName, String bucketPath) {
        List<ImageFolder> folders = query(context, mediaType, bucketPath);
        // Runs over at most one folder, since collect keeps only rows whose directory equals
        // bucketPath.
        for (ImageFolder folder : folders) {
            folder.name = bucketName;
        }
        return folders;
    }

    private static List<ImageFolder> query(Context context, int mediaType, String onlyPath) {
        // Keyed by parent directory path; insertion order matters only until the sort below.
        Map<String, ImageFolder> folders = new LinkedHashMap<String, ImageFolder>();
        ContentResolver resolver = context.getContentResolver();
        // Any mediaType other than 0, 1 or 2 queries nothing and returns an empty list.
        if (mediaType == 0 || mediaType == 1) {
            collect(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, onlyPath, folders);
        }
        if (mediaType == 1 || mediaType == 2) {
            collect(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, onlyPath, folders);
        }
        List<ImageFolder> result = new ArrayList<ImageFolder>(folders.values());
        for (ImageFolder folder : result) {
            // Needed because videos were appended after the photos of the same directory.
            Collections.sort(folder.imageList, new ImageDateComparator());
        }
        Collections.sort(result, new Comparator<ImageFolder>() {
            @Override
            public int compare(ImageFolder a, ImageFolder b) {
                long na = newest(a);
                long nb = newest(b);
                // Compared rather than subtracted, so large millisecond values cannot overflow.
                // Newer folders go first; for example, na 5000 and nb 3000 give -1.
                return na > nb ? -1 : (na < nb ? 1 : 0);
            }
        });
        return result;
    }

    private static long newest(ImageFolder folder) {
        long max = Long.MIN_VALUE;
        for (ImageDetailInfo info : folder.imageList) {
            if (info.modifiedTime > max) {
                max = info.modifiedTime;
            }
        }
        return max;
    }

    private static void collect(ContentResolver resolver, Uri uri, boolean video, String onlyPath,
                                Map<String, ImageFolder> folders) {
        // The cursor is read by column index below, so this order must stay. Only the video
        // projection has a duration, at index 5.
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File parent = new File(path).getParentFile();
                // A path with no parent is grouped under the empty key.
                String dir = parent == null ? "" : parent.getPath();
                if (onlyPath != null && !onlyPath.equals(dir)) {
                    continue;
                }
                ImageFolder folder = folders.get(dir);
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.id = cursor.getString(2);
                    // The folder takes its bucket id and name from the first row seen for its
                    // directory, falling back to the directory's own name.
                    folder.name = cursor.getString(3) != null ? cursor.getString(3) : (parent == null ? "" : parent.getName());
                    folder.path = dir;
                    folder.imageList = new ArrayList<ImageDetailInfo>();
                    folders.put(dir, folder);
                }
                ImageDetailInfo info = new ImageDetailInfo();
                info.path = path;
                info.name = cursor.getString(1) != null ? cursor.getString(1) : new File(path).getName();
                // Copies the name as it is now, so queryFolder's later rename does not reach
                // info.folder.
                info.folder = folder.name;
                // DATE_MODIFIED is in seconds; 120 becomes 120000 ms.
                info.modifiedTime = cursor.getLong(4) * 1000L;
                // Photos get a duration of 0.
                info.duration = video ? cursor.getLong(5) : 0;
                folder.imageList.add(info);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
