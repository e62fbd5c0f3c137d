/*
 * Converts font JSON into FontInfo objects and keeps downloads in sync with callers. parseFontList
 * and parseFontJson read server catalogue entries, and saveFont unzips a finished archive under
 * FontPaths.fontDir and writes a .meta JSON. parseFont reads that .meta back, so the keys written
 * and the keys read must match. As a DownloadListener, one manager relays download callbacks to
 * its registered FontListeners and to EventReporter, finding the font through the FontInfo stored
 * as each DownloadInfo's tag. Only the prepare callback uses the font given to the constructor.
 */
package com.torberio.fontsdk.model;

import android.content.Context;

import com.torberio.download.core.DownloadInfo;
import com.torberio.download.core.DownloadListener;
import com.torberio.download.core.DownloadTask;
import com.torberio.fontsdk.SdkConfig;
import com.torberio.fontsdk.listener.FontListener;
import com.torberio.fontsdk.report.EventReporter;
import com.torberio.fontsdk.report.FontPaths;
import com.torberio.fontsdk.util.StringCodec;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontManager
  implements DownloadListener
{
  /**
   * Used only by onDownloadPrepare.
   */
  private FontInfo currentFont;
  /**
   * Listeners are called in registration order, and addListener skips duplicates by equals.
   */
  private List<FontListener> listeners = new ArrayList<>();

  public FontManager(FontInfo font)
  {
    this.currentFont = font;
  }

  // Parses a font from its saved .meta JSON
  public static FontInfo parseFont(Context context, String json)
  {
    // Null json or a null context returns null before any parsing.
    if ((json == null) || (context == null)) {
      return null;
    }
    FontInfo font = new FontInfo();
    try
    {
      JSONObject jsonObject = new JSONObject(json);
      // fontIdNo and name are required. getString throws when either is missing, and the catch
      // below turns that into a null result.
      font.setFontIdNo(jsonObject.getString("fontIdNo"));
      font.setFontName(jsonObject.getString("name"));
      font.setDownloadUrl(jsonObject.optString("fontDownloadUrl"));
      // optString returns "" for a missing key, so a .meta without fontDownloadUrl leaves the font
      // unsupported.
      if ((font.getDownloadUrl() != null) && (!"".equals(font.getDownloadUrl().trim())))
        font.setSdkSupported(true);
      else {
        font.setSdkSupported(false);
      }

      // The keys here mirror those saveFont writes, e.g. zipSize for the size and dlDate for the
      // download time.
      font.setFontSize(jsonObject.optLong("zipSize", 0L));
      font.setThumbnailUrl(jsonObject.optString("preview"));

      if (jsonObject.has("id")) {
        font.setFontId(jsonObject.getInt("id"));
      }

      if (jsonObject.has("packageName")) {
        font.setPackageName(jsonObject.optString("packageName"));
      }

      if (jsonObject.has("jumpType")) {
        font.setJumpType(jsonObject.optInt("jumpType"));
      }

      if (jsonObject.has("userName")) {
        font.setUserName(jsonObject.optString("userName"));
      }

      if (jsonObject.has("country")) {
        font.setCountry(jsonObject.optString("country"));
      }

      if (jsonObject.has("hot")) {
        font.setHot(jsonObject.optBoolean("hot", false));
      }

      if (jsonObject.has("new")) {
        font.setNew(jsonObject.optBoolean("new", false));
      }

      if (jsonObject.has("dlDate")) {
        font.setDownloadDate(jsonObject.optLong("dlDate", 0L));
      }

      if (jsonObject.has("origPath")) {
        font.setFontLocalPath(jsonObject.optString("origPath"));
      }

      if (jsonObject.has("zhLocalPath")) {
        font.setZhLocalPath(jsonObject.optString("zhLocalPath"));
      }

      if (jsonObject.has("enLocalPath")) {
        font.setEnLocalPath(jsonObject.optString("enLocalPath"));
      }

      if (jsonObject.has("thumbnailLocalPath")) {
        font.setThumbnailLocalPath(jsonObject.optString("thumbnailLocalPath"));
      }

      if (jsonObject.has("ft_sdk_support")) {
        font.setSdkSupportLevel(jsonObject.optInt("ft_sdk_support"));
      }

      if (jsonObject.has("aliases")) {
        font.setAliases(jsonObject.optString("aliases"));
      }

      if (jsonObject.has("preview_text")) {
        font.setPreviewText(jsonObject.optString("preview_text"));
      }

      if (jsonObject.has("preview_text_ttf")) {
        font.setPreviewTextTtf(jsonObject.optString("preview_text_ttf"));
      }

      if (jsonObject.has("fontPreviewImg")) {
        font.setPreviewImages(jsonObject.optString("fontPreviewImg"));
      }

      // Recomputed from the thumbnail URL after the optional read above, so a thumbnailLocalPath
      // key in the JSON never survives.
      font.setThumbnailLocalPath(FontPaths.dataDir + DownloadTask.fileNameOf(font.getThumbnailUrl()) + ".dat");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any failure, including bad JSON, gives null rather than a partly filled font.
      font = null;
    }
    return font;
  }

  // Parses one font entry of a server font list
  private static FontInfo parseFontJson(Context context, JSONObject jsonObject) {
    FontInfo font = null;
    if ((jsonObject == null) || (context == null)) {
      return font;
    }
    try {
      font = new FontInfo();
      // fontIdNo, fontName and fontDownloadUrl are required. A missing one throws JSONException
      // and the entry becomes null.
      font.setFontIdNo(jsonObject.getString("fontIdNo"));
      font.setFontName(jsonObject.getString("fontName"));
      font.setDownloadUrl(jsonObject.getString("fontDownloadUrl"));

      if (jsonObject.has("fontSize")) {
        font.setFontSize(jsonObject.optLong("fontSize", 0L));
      }

      if (jsonObject.has("fontUser")) {
        font.setUserName(jsonObject.optString("fontUser"));
      }

      // The download URL read above is replaced by one built from the configured server. For
      // fontIdNo F and extension E it is serverUrl/fontzip/F.E, or serverUrl/fontAPK/F.E when
      // getPlatform() returns 2.
      String baseUrl = SdkConfig.getInstance().getServerUrl() + "/fontzip/";
      if (2 == SdkConfig.getInstance().getPlatform())
        baseUrl = SdkConfig.getInstance().getServerUrl() + "/fontAPK/";
      font.setDownloadUrl(baseUrl + font.getFontIdNo() + "." + SdkConfig.getInstance().getFileExtension());

      if (jsonObject.has("country")) {
        font.setCountry(jsonObject.optString("country"));
      }

      if (jsonObject.has("fontPreviewUrl")) {
        font.setThumbnailUrl(jsonObject.optString("fontPreviewUrl"));
      }

      if (jsonObject.has("isHotFont")) {
        font.setHot(jsonObject.optBoolean("isHotFont", false));
      }

      if (jsonObject.has("isNewFont")) {
        font.setNew(jsonObject.optBoolean("isNewFont", false));
      }

      if (jsonObject.has("packageName")) {
        font.setPackageName(jsonObject.optString("packageName"));
      }

      if (jsonObject.has("jumpType")) {
        font.setJumpType(jsonObject.optInt("jumpType"));
      }

      // Built from the same base, so the backup URL equals the download URL.
      font.setBackupUrl(baseUrl + font.getFontIdNo() + "." + SdkConfig.getInstance().getFileExtension());

      if (jsonObject.has("fontPreviewImg")) {
        font.setPreviewImages(jsonObject.optString("fontPreviewImg"));
      }

      if (jsonObject.has("fontVersion")) {
        font.setFontVersion(jsonObject.optString("fontVersion"));
      }

      if (jsonObject.has("showImg")) {
        font.setShowImg(jsonObject.optString("showImg"));
      }

      if (jsonObject.has("fontDownloadCount")) {
        // getInt throws when the value is not a number, and the catch below then discards the
        // whole entry.
        font.setDownloadCount(jsonObject.getInt("fontDownloadCount"));
      }

      if (jsonObject.has("ownImg")) {
        font.setOwnImg(jsonObject.optString("ownImg"));
      }

      if (jsonObject.has("ft_sdk_support")) {
        font.setSdkSupportLevel(jsonObject.optInt("ft_sdk_support"));
      }

      if (jsonObject.has("aliases")) {
        font.setAliases(jsonObject.optString("aliases"));
      }

      if (jsonObject.has("preview_text")) {
        font.setPreviewText(jsonObject.optString("preview_text"));
      }

      if (jsonObject.has("preview_text_ttf")) {
        font.setPreviewTextTtf(jsonObject.optString("preview_text_ttf"));
      }

      String thumbnailPath = FontPaths.dataDir + DownloadTask.fileNameOf(font.getThumbnailUrl()) + ".dat";
      font.setThumbnailLocalPath(thumbnailPath);

      // The English path is checked only when the Chinese TTF exists; otherwise both local paths
      // stay "".
      String localPath = new StringBuffer(FontPaths.fontDir).append(font.getFontName()).append("-zh.ttf").toString();
      File localFile = new File(localPath);
      if (localFile.exists()) {
        font.setZhLocalPath(localPath);
        localPath = new StringBuffer(FontPaths.fontDir).append(font.getFontName()).append("-en.ttf").toString();
        localFile = new File(localPath);
        if (localFile.exists())
          font.setEnLocalPath(localPath);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      font = null;
    }
    return font;
  }

  // Unzips a downloaded font archive and writes its .meta file
  public static void saveFont(FontInfo font)
  {
    try {
      String fontDir = FontPaths.fontDir;
      // The untrimmed name forms the archive path and the trimmed name forms the .meta path,
      // matching how resolveStatus looks them up.
      String fileName = DownloadTask.fileNameOf(font.getDownloadUrl());
      String trimmedFileName = DownloadTask.fileNameOf(font.getDownloadUrl()).trim();
      String archivePath = fontDir + fileName + "." + SdkConfig.getInstance().getFileExtension();
      if (font != null) {
        File archiveFile = new File(archivePath);
        InputStream inputStream = null;
        try {
          inputStream = new FileInputStream(archiveFile);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (inputStream != null) {
            inputStream.close();
          }
        }

        String zhPath = fontDir + font.getFontName() + "-zh.ttf";
        String enPath = fontDir + font.getFontName() + "-en.ttf";
        // Rejects names that would put the TTF files outside fontDir. A name such as "../x"
        // resolves to the parent folder, throws IOException, and ends in the generic failure
        // below.
        if ((!isInsideDir(fontDir, zhPath)) || (!isInsideDir(fontDir, enPath))) {
          throw new IOException("Invalid font name: " + font.getFontName());
        }

        // Paths and date are set on the font before unzipping, so they remain on it even when
        // unzipping or the .meta write fails.
        font.setFontLocalPath(archivePath);
        font.setZhLocalPath(zhPath);
        font.setEnLocalPath(enPath);
        font.setDownloadDate(System.currentTimeMillis());

        StringCodec.unzipFont(archivePath, fontDir, font.getFontName());

        // The .meta is named after the download URL's file name, which resolveStatus checks before
        // it reports LOCAL.
        String metaPath = fontDir + trimmedFileName + ".meta";
        JSONObject meta = new JSONObject();
        try {
          meta.put("id", font.getFontId());
          meta.put("fontIdNo", font.getFontIdNo());
          meta.put("name", font.getFontName());
          meta.put("zipSize", font.getFontSize());
          meta.put("userName", font.getUserName());
          meta.put("fontDownloadUrl", font.getDownloadUrl());
          meta.put("backupUrl", font.getBackupUrl());
          meta.put("preview", font.getThumbnailUrl());
          meta.put("hot", font.isHot());
          meta.put("new", font.isNew());
          meta.put("country", font.getCountry());
          meta.put("dlDate", font.getDownloadDate());
          meta.put("origPath", font.getFontLocalPath());
          meta.put("zhLocalPath", font.getZhLocalPath());
          meta.put("packageName", font.getPackageName());
          meta.put("jumpType", font.getJumpType());
          meta.put("enLocalPath", font.getEnLocalPath());
          meta.put("thumbnailLocalPath", font.getThumbnailLocalPath());
          meta.put("downloadfromfontmanager", false);
          meta.put("downloadurl", font.getDownloadUrl());
          meta.put("ft_sdk_support", font.getSdkSupportLevel());
          meta.put("aliases", font.getAliases());
          meta.put("preview_text_ttf", font.getPreviewTextTtf());

          BufferedWriter writer = null;
          try {
            // Overwrites any existing .meta. A write failure is printed and rethrown, so saveFont
            // fails as it does for any other error.
            writer = new BufferedWriter(new FileWriter(metaPath));
            writer.write(meta.toString());
          }
          catch (IOException e) {
            e.printStackTrace();
            throw e;
          } finally {
            DownloadTask.closeQuietly(writer);
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (Exception e)
    {
      throw sneakyThrow(new Exception("Unzip the font file failure"));
    }
  }

  // Checks that a path resolves to a location inside the given folder
  private static boolean isInsideDir(String dir, String path) throws IOException {
    // Canonical paths resolve "." and ".." segments, so /fonts/../x becomes /x and fails the
    // prefix test.
    String base = new File(dir).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    // The trailing separator stops a sibling such as /fonts2/a from matching the base /fonts.
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.startsWith(prefix);
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    // T is inferred as RuntimeException at the call site, so the compiler accepts the checked
    // exception. The declared return type lets callers write throw sneakyThrow(...), so flow
    // analysis sees the method end.
    throw (T) throwable;
  }

  public static ArrayList parseFontList(Context context, String json) {
    // Null arguments return null, while JSON that is not an array returns an empty list.
    if ((context == null) || (json == null)) {
      return null;
    }
    ArrayList<FontInfo> fonts = new ArrayList<>();
    try {
      JSONArray fontArray = new JSONArray(json);
      // Entries that fail to parse are skipped. A non-object element throws, which ends the loop
      // and returns the fonts parsed before it.
      for (int i = 0; i < fontArray.length(); i++) {
        FontInfo font = parseFontJson(context, fontArray.getJSONObject(i));
        if (font == null)
          continue;
        // parseFontJson always sets a built, non-blank download URL, so every entry that reaches
        // this point is marked supported.
        if ((font.getDownloadUrl() != null) && (!"".equals(font.getDownloadUrl().trim())))
          font.setSdkSupported(true);
        else font.setSdkSupported(false);

        fonts.add(font);
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
    return fonts;
  }

  @Override
  public void onDownloadPrepare()
  {
    // onDownloadPrepare gets no DownloadInfo, so it reports the font passed to the constructor
    // instead of a tag.
    EventReporter.reportDownloadPrepare(this.currentFont);
  }

  @Override
  public void onDownloadWait(DownloadInfo info)
  {
    // The task's tag must be a FontInfo; otherwise the cast throws.
    FontInfo font = (FontInfo)info.getTag();
    for (int i = 0; i < this.listeners.size(); i++)
      this.listeners.get(i).onWait(font.getFontIdNo());
    EventReporter.reportDownloadWait(font);
  }

  @Override
  public void onDownloadPaused(DownloadTask task, DownloadInfo info)
  {
    FontInfo font = (FontInfo)info.getTag();
    for (int i = 0; i < this.listeners.size(); i++)
      this.listeners.get(i).onPaused(font.getFontIdNo());
    EventReporter.reportDownloadPaused(font);
  }

  @Override
  public void onDownloadFailed(DownloadTask task, DownloadInfo info, int errorCode)
  {
    FontInfo font = (FontInfo)info.getTag();
    for (int i = 0; i < this.listeners.size(); i++) {
      FontListener listener = this.listeners.get(i);
      String fontIdNo = font.getFontIdNo();
      // Maps the downloader's codes to text, e.g. 2 gives "connect failed". Any code outside 1 to
      // 6 gives "Unknow".
      switch (errorCode) {
      case 1:
        listener.onFailed(fontIdNo, errorCode, "connect out time");

        break;
      case 2:
        listener.onFailed(fontIdNo, errorCode, "connect failed");

        break;
      case 3:
        listener.onFailed(fontIdNo, errorCode, "cannot get file length");

        break;
      case 4:
        listener.onFailed(fontIdNo, errorCode, "processing failed");

        break;
      case 5:
        listener.onFailed(fontIdNo, errorCode, "end task exception");

        break;
      case 6:
        listener.onFailed(fontIdNo, errorCode, "IllegalArgumentException");

        break;
      default:
        listener.onFailed(fontIdNo, errorCode, "Unknow");
      }
    }
    // Reported once after all listeners, not once per listener.
    EventReporter.reportDownloadFailed(font);
  }

  public void addListener(FontListener listener)
  {
    if (!this.listeners.contains(listener))
      this.listeners.add(listener);
  }

  @Override
  public void onDownloadProgress(DownloadInfo info)
  {
    FontInfo font = (FontInfo)info.getTag();
    // Raw byte counts are passed on, and no report event is sent for progress.
    for (int i = 0; i < this.listeners.size(); i++)
      this.listeners.get(i).onProgress(font.getFontIdNo(), info.getDownloadedSize(), info.getTotalSize());
  }

  @Override
  public void onDownloadCancel(DownloadTask task, DownloadInfo info)
  {
    FontInfo font = (FontInfo)info.getTag();
    for (int i = 0; i < this.listeners.size(); i++)
      this.listeners.get(i).onCancel(font.getFontIdNo());
    EventReporter.reportDownloadCancel(font);
  }

  public void removeListener(FontListener listener)
  {
    // Removes one matching listener; an absent one is ignored.
    if (this.listeners.contains(listener))
      this.listeners.remove(listener);
  }

  @Override
  public void onDownloadSuccess(DownloadTask task, DownloadInfo info)
  {
    FontInfo font = (FontInfo)info.getTag();
    for (int i = 0; i < this.listeners.size(); i++)
      this.listeners.get(i).onSuccess(font.getFontIdNo(), info.getFilePath());
    EventReporter.reportDownloadSuccess(font);
  }
}
