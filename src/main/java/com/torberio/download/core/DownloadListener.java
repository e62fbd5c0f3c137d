package com.torberio.download.core;

/**
 * Callbacks of one download task, delivered on the main thread.
 */
public interface DownloadListener {
  void onDownloadPrepare();

  void onDownloadWait(DownloadInfo info);

  void onDownloadPaused(DownloadTask task, DownloadInfo info);

  /**
   * Codes: 1 connect timeout, 2 connect failed, 3 no file length, 4 transfer failed, 5 the finished
   * file could not be moved into place, 6 bad URL.
   */
  void onDownloadFailed(DownloadTask task, DownloadInfo info, int errorCode);

  void onDownloadProgress(DownloadInfo info);

  void onDownloadCancel(DownloadTask task, DownloadInfo info);

  void onDownloadSuccess(DownloadTask task, DownloadInfo info);
}
