/*
 * Packs a file or a folder tree into a zip archive. zip checks the source, makes the target's
 * parent folders and opens the stream. add walks folders recursively and builds entry names.
 * addFile writes one entry's bytes.
 */
package com.midadex.videoslide.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Zips a file, or every file under a folder (paths relative to it), into zipPath. The zip
     * file itself is skipped when it lies inside the folder.
     */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            throw new IOException("missing " + srcPath);
        }
        File zipFile = new File(zipPath);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            if (src.isDirectory()) {
                // The zip file already exists on disk while the folder is listed, so a target
                // inside the source folder would otherwise be packed into itself.
                add(out, src, "", zipFile.getAbsoluteFile());
            } else {
                addFile(out, src, src.getName());
            }
        } finally {
            out.close();
        }
    }

    private static void add(ZipOutputStream out, File dir, String prefix, File skip) throws IOException {
        File[] files = dir.listFiles();
        // A folder whose listing cannot be read returns null and is skipped.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Names use "/" and grow by one level per folder, e.g. "a/b/c.txt". Folders get no
                // entry of their own, so empty ones leave no trace in the archive.
                add(out, f, prefix + f.getName() + "/", skip);
            } else if (!f.getAbsoluteFile().equals(skip)) {
                addFile(out, f, prefix + f.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File f, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(f);
        try {
            FileUtil.copyStream(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
