package com.midadex.videoslide.bitmap;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class MediaPathUtils {

	/**
	 * Maps a file:///sdcard or file:///mnt/sdcard uri to an external storage path.
	 *
	 * @param u uri
	 * @return the path, or null if the uri has neither prefix
	 */
	public static String getPathFromUri(Uri u)
	{
		final String UNKNOWN = null;
		// Decoded first so percent-escapes match the prefixes and come out unescaped in the
		// returned path.
		String s = Uri.decode(u.toString());

		String SDCARD = "file:///sdcard" + File.separator;
		String MNT_SDCARD = "file:///mnt/sdcard" + File.separator;
		if (s.startsWith(SDCARD))
		{
			return Environment.getExternalStorageDirectory().getPath()
					+ File.separator + s.substring(SDCARD.length());
		} else if (s.startsWith(MNT_SDCARD))
		{
			return Environment.getExternalStorageDirectory().getPath()
					+ File.separator + s.substring(MNT_SDCARD.length());
		}
		return UNKNOWN;
	}
	
	public static String queryDataColumn(Activity acty, Uri selectedImageUri){
		try {
			
			String[] projection = { MediaStore.MediaColumns.DATA };
			// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
			Cursor cursor = acty.managedQuery(selectedImageUri, projection, null, null, null);
			
			
			if (cursor != null) {
			    int column_index = cursor
			    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			    // Only the first row is read.
			    if(cursor.getCount() > 0 && cursor.moveToFirst()) {
			    	 return cursor.getString(column_index);
			    }
			   
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		// An empty string, not null, covers no cursor, no rows, a missing column or any exception.
		return "";
	}
}
