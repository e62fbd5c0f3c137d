/*
 * Holds what a download needs across threads: the URL, target path and tag are fixed at
 * construction, while state and sizes change as the download runs. The setters are
 * package-private, so only code in this package, such as DownloadTask, moves the state and sizes.
 * The mutable fields are volatile because a worker thread writes them while callbacks read them on
 * the main thread.
 */
package com.torberio.download.core;

/**
 * State of one download: its address, target file, sizes and a caller's tag.
 */
public class DownloadInfo {
  /**
   * Every task starts in NEW. Starting it sets WAIT, running it sets CONNECT and then RUNNING, and
   * it stops in PAUSED, FAILED, CANCELLED or DONE.
   */
  public static final int STATE_NEW = 0;
  public static final int STATE_WAIT = 1;
  public static final int STATE_CONNECT = 2;
  public static final int STATE_PAUSED = 3;
  public static final int STATE_FAILED = 4;
  public static final int STATE_RUNNING = 5;
  public static final int STATE_CANCELLED = 6;
  public static final int STATE_DONE = 7;

  private final String url;
  private final String filePath;
  private final Object tag;
  private volatile int state = STATE_NEW;
  private volatile long downloadedSize;
  private volatile long totalSize;

  public DownloadInfo(String url, String filePath, Object tag) {
    this.url = url;
    this.filePath = filePath;
    this.tag = tag;
  }

  public String getUrl() {
    return url;
  }

  public String getFilePath() {
    return filePath;
  }

  public Object getTag() {
    return tag;
  }

  public int getState() {
    return state;
  }

  void setState(int state) {
    this.state = state;
  }

  public long getDownloadedSize() {
    return downloadedSize;
  }

  void setDownloadedSize(long downloadedSize) {
    this.downloadedSize = downloadedSize;
  }

  public long getTotalSize() {
    return totalSize;
  }

  void setTotalSize(long totalSize) {
    this.totalSize = totalSize;
  }
}
