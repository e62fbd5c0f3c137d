package com.torberio.fontsdk.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.torberio.download.core.DownloadTask;

/**
 * The font server's reply encoding and the font archive format.
 */
public class StringCodec {

  /**
   * Replies of the font server are Base64 (RFC 4648, standard alphabet) of UTF-8 JSON text.
   * Returns "" when the text is not Base64.
   */
  public static String decode(String encoded) {
    if (encoded == null) {
      return "";
    }
    try {
      return new String(Base64.decode(encoded.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return "";
    }
  }

  /**
   * Writes each file of the zip archive into destDir as "<fontName>-<entry file name>", so that
   * the entries zh.ttf and en.ttf become <fontName>-zh.ttf and <fontName>-en.ttf.
   */
  public static void unzipFont(String archivePath, String destDir, String fontName) throws IOException {
    ZipInputStream input = new ZipInputStream(new FileInputStream(archivePath));
    try {
      byte[] buffer = new byte[8192];
      int files = 0;
      ZipEntry entry;
      while ((entry = input.getNextEntry()) != null) {
        if (entry.isDirectory()) {
          continue;
        }
        String name = new File(entry.getName()).getName();
        OutputStream output = new FileOutputStream(new File(destDir, fontName + "-" + name));
        try {
          int count;
          while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
          }
        } finally {
          DownloadTask.closeQuietly(output);
        }
        files++;
      }
      if (files == 0) {
        throw new IOException("No file in the font archive " + archivePath);
      }
    } finally {
      DownloadTask.closeQuietly(input);
    }
  }
}
