/*
 * Probes whether the app's storage root is usable: it makes the folder if needed, writes a
 * two-byte file, reads it back and compares the bytes. Each failing step adds one message to the
 * caller's list and returns false.
 */
package com.midadex.videoslide.util;

import com.midadex.videoslide.media.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class StorageCheckUtil {

    /**
     * Writes, reads back and deletes a small file in the app's storage root. On failure the error
     * messages (e.g. "... EACCES ...") are added to errors and false is returned.
     */
    public static boolean check(ArrayList<String> errors) {
        File dir = new File(StoragePaths.getRootPath());
        File probe = new File(dir, ".storage_check");
        try {
            // A folder that already exists skips mkdirs; one that cannot be made stops the check
            // before any file is touched.
            if (!dir.exists() && !dir.mkdirs()) {
                errors.add("cannot create " + dir.getPath());
                return false;
            }
            byte[] data = "ok".getBytes("UTF-8");
            FileOutputStream out = new FileOutputStream(probe);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            byte[] read = new byte[data.length];
            FileInputStream in = new FileInputStream(probe);
            int n;
            try {
                n = in.read(read);
            } finally {
                in.close();
            }
            // Checking read[0] and read[1] relies on data being exactly two bytes; a short read
            // such as n = 1 fails first.
            if (n != data.length || read[0] != data[0] || read[1] != data[1]) {
                errors.add("read back failed in " + dir.getPath());
                return false;
            }
            return true;
        } catch (Exception e) {
            errors.add(String.valueOf(e.getMessage()));
            return false;
        } finally {
            // Runs on every exit, the early returns included, so the probe is removed on success
            // and failure alike; the delete result is ignored.
            probe.delete();
        }
    }
}
