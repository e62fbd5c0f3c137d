package com.torberio.fontsdk.listener;

/**
 * Result of a cloud font list request: a List of FontInfo, or an error message.
 */
public interface FontListListener {
  void onSuccess(Object fonts);

  void onFailed(String message);
}
