// Stand-in for YouTube, the video host that contest videos are uploaded to; a host is not rebuilt
// here. An upload reads the file and answers with the id that the video gets on the host (one per
// file content), or null when the file can't be read.
package com.google.api.services.youtube;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class YouTubeUploadStandIn {

    public static String upload(File video, String title) {
        try (InputStream in = new FileInputStream(video)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder id = new StringBuilder();
            for (byte b : digest.digest()) {
                id.append(String.format("%02x", b));
            }
            return id.substring(0, 11);
        } catch (Exception e) {
            return null;
        }
    }
}
