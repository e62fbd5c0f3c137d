package com.torberio.fontsdk.report;

import android.content.Context;

import java.io.File;

/**
 * Folders of the font SDK, each ending with a separator: fontDir holds the archives, the
 * unzipped fonts and their .meta files, dataDir the preview images and other downloads.
 */
public class FontPaths {
  public static String fontDir;
  public static String dataDir;

  public static void init(Context context) {
    File base = new File(context.getFilesDir(), "fontsdk");
    fontDir = makeDir(new File(base, "fonts"));
    dataDir = makeDir(new File(base, "data"));
  }

  private static String makeDir(File dir) {
    dir.mkdirs();
    return dir.getAbsolutePath() + File.separator;
  }
}
