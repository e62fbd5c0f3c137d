package com.torberio.fontsdk.listener;

/**
 * Progress of a download that is not a font archive of the SDK (a font app package).
 */
public interface ApkDownloadListener {
  void onStart(String key);

  void onProgress(long current, long total);

  void onCancel();

  void onError(Throwable error);

  void onComplete(String key);
}
