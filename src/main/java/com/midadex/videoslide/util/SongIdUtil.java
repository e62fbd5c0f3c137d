package com.midadex.videoslide.util;

import java.security.MessageDigest;
import java.util.zip.CRC32;

public class SongIdUtil {

    /** A stable id for a music file that has no MediaStore id, taken from its path. */
    public static long fromPath(String path) {
        if (path == null) {
            return 0;
        }
        CRC32 crc = new CRC32();
        crc.update(path.getBytes());
        return crc.getValue();
    }

    /** Lower-case hex MD5 of the text, used as a cache file name. */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(String.valueOf(text).getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(String.valueOf(text).hashCode());
        }
    }
}
