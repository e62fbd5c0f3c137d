package com.torberio.fontsdk.listener;

/**
 * Download state of one font, keyed by its fontIdNo. FontManager calls every method except
 * onStart, which the SDK facade calls when it hands a download to the download manager.
 */
public interface FontListener {
  void onStart(String id);

  void onWait(String id);

  void onPaused(String id);

  void onFailed(String id, int errorCode, String message);

  void onProgress(String id, long done, long total);

  void onCancel(String id);

  void onSuccess(String id, String filePath);
}
