/*
 * Describes one downloadable font: catalogue data that FontManager's parsers fill in through
 * protected setters, plus local paths for its archive, its Chinese and English TTF files and its
 * thumbnail. resolveStatus combines the shared DownloadManager's task for the download URL with
 * files under FontPaths.fontDir to decide whether the font is online, installed, or at some
 * download stage, and it may fill in the local paths as a side effect. getProgress reads the same
 * task, and createTypeface loads the Chinese TTF once its path is set. Identity rests on fontIdNo
 * alone.
 */
package com.torberio.fontsdk.model;

import android.content.Context;
import android.graphics.Typeface;

import com.torberio.download.core.DownloadInfo;
import com.torberio.download.core.DownloadManager;
import com.torberio.download.core.DownloadTask;
import com.torberio.fontsdk.SdkConfig;
import com.torberio.fontsdk.report.FontPaths;

import java.io.File;
import java.io.Serializable;

import org.json.JSONArray;

public class FontInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  private int fontId;
  private String fontName;
  private long fontSize;
  private String country;
  private String userName;
  private String downloadUrl;
  private String backupUrl;
  private String thumbnailUrl;
  /**
   * Local paths start as "" rather than null, so they stay blank until saveFont, parseFont,
   * parseFontJson or resolveStatus sets them.
   */
  private String fontLocalPath = "";
  private String zhLocalPath = "";
  private String enLocalPath = "";
  private String thumbnailLocalPath = "";
  /**
   * Catalogue key used for equality, hashing, listener callbacks and the server download URLs
   * built in parseFontJson.
   */
  private String fontIdNo;
  private boolean hot;
  private boolean newFont;
  private long downloadDate;
  private int jumpType;
  private int sortOrder;
  private String packageName;
  /**
   * True when the download URL is non-blank, as set by FontManager's parsers.
   */
  private boolean sdkSupported;
  private int sdkSupportLevel;
  private String showImg;
  private String ownImg;
  private String[] previewImages;
  private String fontVersion;
  private int downloadCount;
  private String aliases;
  private String previewText;
  private String previewTextTtf;
  private String previewTextTtfAlt;
  private float previewScale;

  public String getBackupUrl() { return this.backupUrl; }

  public String getThumbnailUrl()
  {
    return this.thumbnailUrl;
  }

  public String getCountry() {
    return this.country;
  }

  public String getUserName() {
    return this.userName;
  }

  public String getFontLocalPath() {
    return this.fontLocalPath;
  }

  public String getZhLocalPath() {
    return this.zhLocalPath;
  }

  public String getEnLocalPath() {
    return this.enLocalPath;
  }

  public String getThumbnailLocalPath() {
    return this.thumbnailLocalPath;
  }

  public String getFontIdNo() {
    return this.fontIdNo;
  }

  public boolean isHot() {
    return this.hot;
  }

  public boolean isNew() {
    return this.newFont;
  }

  public String getPackageName() {
    return this.packageName;
  }

  public int getJumpType() {
    return this.jumpType;
  }

  public boolean isSdkSupported() {
    return this.sdkSupported;
  }

  protected void setSdkSupported(boolean sdkSupported) {
    this.sdkSupported = sdkSupported;
  }

  public Typeface createTypeface() {
    // Only the Chinese TTF is loaded. A blank or missing path, a missing file, or a load exception
    // all return null.
    if ((this.zhLocalPath != null) && (!"".equals(this.zhLocalPath.trim()))) {
      File fontFile = new File(this.zhLocalPath);
      if (fontFile.exists()) {
        try {
          Typeface typeface = Typeface.createFromFile(fontFile);
          return typeface;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  protected void setFontId(int fontId) {
    this.fontId = fontId; }

  protected void setFontName(String fontName) {
    this.fontName = fontName; }

  protected void setFontSize(long fontSize) {
    this.fontSize = fontSize; }

  protected void setUserName(String userName) {
    this.userName = userName; }

  protected void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl; }

  protected void setBackupUrl(String backupUrl) {
    this.backupUrl = backupUrl; }

  protected void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl; }

  protected void setFontLocalPath(String fontLocalPath) {
    this.fontLocalPath = fontLocalPath; }

  protected void setZhLocalPath(String zhLocalPath) {
    this.zhLocalPath = zhLocalPath; }

  protected void setEnLocalPath(String enLocalPath) {
    this.enLocalPath = enLocalPath; }

  protected void setThumbnailLocalPath(String thumbnailLocalPath) {
    this.thumbnailLocalPath = thumbnailLocalPath; }

  protected void setHot(boolean hot) {
    this.hot = hot; }

  protected void setNew(boolean newFont) {
    this.newFont = newFont; }

  protected void setDownloadDate(long downloadDate) {
    this.downloadDate = downloadDate; }

  protected void setFontIdNo(String fontIdNo) {
    this.fontIdNo = fontIdNo; }

  protected void setCountry(String country) {
    this.country = country; }

  protected void setJumpType(int jumpType) {
    this.jumpType = jumpType; }

  protected void setPackageName(String packageName) {
    this.packageName = packageName; }

  protected void setSdkSupportLevel(int sdkSupportLevel) {
    this.sdkSupportLevel = sdkSupportLevel; }

  protected void setShowImg(String showImg) {
    this.showImg = showImg; }

  protected void setOwnImg(String ownImg) {
    this.ownImg = ownImg; }

  // Parses a JSON array of preview image URLs
  protected void setPreviewImages(String json) {
    // Null or empty input leaves any earlier previewImages untouched.
    if ((json == null) || ("".equals(json))) {
      return;
    }
    try {
      JSONArray imageArray = new JSONArray(json);
      int length = imageArray.length();
      // The array is allocated before the loop, so a failing entry leaves it partly filled with
      // nulls after the stack trace is printed.
      this.previewImages = new String[length];
      for (int i = 0; i < length; i++)
        this.previewImages[i] = imageArray.getString(i);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void setFontVersion(String fontVersion) {
    this.fontVersion = fontVersion; }

  protected void setDownloadCount(int downloadCount) {
    this.downloadCount = downloadCount; }

  protected void setAliases(String aliases) {
    this.aliases = aliases; }

  protected void setPreviewText(String previewText) {
    this.previewText = previewText; }

  protected void setPreviewTextTtf(String previewTextTtf) {
    this.previewTextTtf = previewTextTtf; }

  public int getFontId() {
    return this.fontId; }

  public String getFontName() {
    return this.fontName; }

  public long getFontSize() {
    return this.fontSize; }

  public long getDownloadDate() {
    return this.downloadDate; }

  public int getSdkSupportLevel() {
    return this.sdkSupportLevel;
  }

  public int getSortOrder() {
    return this.sortOrder;
  }

  public String getDownloadUrl() {
    return this.downloadUrl; } 
  public String getAliases() { return this.aliases; } 
  public String getPreviewTextTtf() { return this.previewTextTtf; } 
  public String getPreviewTextTtfAlt() { return this.previewTextTtfAlt; }

  /**
   * Download progress in percent, read from this font's download task; 0 without a task.
   */
  public int getProgress() {
    // Looks up the task by download URL in the shared DownloadManager, so a font with no started
    // download reports 0.
    DownloadTask task = DownloadManager.getInstance(null).getTask(getDownloadUrl());
    // Guarding a total size of 0 or less avoids dividing by zero and reports 0 instead.
    if ((task == null) || (task.getInfo().getTotalSize() <= 0L)) {
      return 0;
    }
    // Integer percent, truncated: 512 of 2048 bytes gives 51200 / 2048 = 25, and 2047 of 2048
    // gives 99.
    return (int) (task.getInfo().getDownloadedSize() * 100L / task.getInfo().getTotalSize());
  }

  public float getPreviewScale()
  {
    return this.previewScale;
  }

  /**
   * Protected, so instances come from FontManager's parsers in this package or from subclasses.
   */
  protected FontInfo() {
  }

  public FontStatus resolveStatus(Context context) {
    // Without a download URL no task or file can be matched, so the status is ERROR.
    if (getDownloadUrl() != null) {
      DownloadTask task = DownloadManager.getInstance(context).getTask(getDownloadUrl());
      // With no task for this URL, the status comes from disk. If neither TTF is present it is
      // ONLINE; if a TTF and the .meta named after the URL are present it is LOCAL.
      if ((task == null)) {
        String zhPath = FontPaths.fontDir + getFontName() + "-zh.ttf";
        String enPath = FontPaths.fontDir + getFontName() + "-en.ttf";
        File zhFile = new File(zhPath);
        File enFile = new File(enPath);
        if ((!zhFile.exists()) && (!enFile.exists())) {
          return FontStatus.ONLINE;
        }
        // A saved .meta file marks the font as installed locally
        if (new File(FontPaths.fontDir + DownloadTask.fileNameOf(getDownloadUrl()).trim() + ".meta").exists()) {
          // The archive path uses the untrimmed file name while the .meta check uses the trimmed
          // one, which are the same forms saveFont uses when it writes them.
          setFontLocalPath(FontPaths.fontDir + DownloadTask.fileNameOf(getDownloadUrl()) + "." + SdkConfig.getInstance().getFileExtension());
          setZhLocalPath(zhPath);
          setEnLocalPath(enPath);
          return FontStatus.LOCAL;
        }
        // A TTF without its .meta still counts as ONLINE.
        return FontStatus.ONLINE;
      }
      DownloadInfo info = task.getInfo();
      // A task without info falls through to ERROR.
      if (info != null) {
        // Map the download task state to a font status
        int state = info.getState();
        // Example: a task in STATE_RUNNING gives PROCESS, STATE_WAIT gives PREPARE, and any state
        // not listed here gives FAIL.
        if ((state != DownloadInfo.STATE_NEW) && (state != DownloadInfo.STATE_WAIT)) {
          if ((state == DownloadInfo.STATE_CONNECT) || (state == DownloadInfo.STATE_RUNNING)) {
            return FontStatus.PROCESS;
          }
          if (state == DownloadInfo.STATE_PAUSED) {
            return FontStatus.PAUSE;
          }
          if (state == DownloadInfo.STATE_DONE) {
            return FontStatus.SUCCESS;
          }

          return FontStatus.FAIL;
        }
        return FontStatus.PREPARE;
      }
    }

    return FontStatus.ERROR;
  }

  public int hashCode()
  {
    // Uses only fontIdNo, the same field equals compares, so equal fonts hash alike.
    return 31 + this.fontIdNo.hashCode();
  }

  public boolean equals(Object object) {
    if (this == object)
      return true;
    if (object == null)
      return false;
    if (getClass() != object.getClass())
      return false;

    FontInfo other = (FontInfo)object;
    // Equality needs a non-null fontIdNo equal to the other's. A font whose fontIdNo is null
    // equals only itself, through the identity check above.
    if (this.fontIdNo != null) {
      if (!this.fontIdNo.equals(other.getFontIdNo()))
        return false;
    }
    else return false;
    return true;
  }

  public String toString()
  {
    // Covers a subset of fields and leaves out fontIdNo and country.
    return 
      "Font [fontId=" + this.fontId + 
      ", fontName=" + this.fontName + 
      ", fontSize=" + this.fontSize + 
      ", userName=" + this.userName + 
      ", downloadUr=" + this.downloadUrl + 
      ", backUpUrl=" + this.backupUrl + 
      ", thumbnailUrl=" + this.thumbnailUrl + 
      ", isHot=" + this.hot + 
      ", isNew=" + this.newFont + 
      ", downloadDate=" + this.downloadDate + 
      ", fontLocalPath=" + this.fontLocalPath + 
      ", zhLocalPath=" + this.zhLocalPath + 
      ", enLocalPath=" + this.enLocalPath + 
      ", thumbnailLocalPath=" + this.thumbnailLocalPath + 
      ", showImg=" + this.showImg + "]";
  }
}
