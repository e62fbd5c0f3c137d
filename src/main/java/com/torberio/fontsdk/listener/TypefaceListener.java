package com.torberio.fontsdk.listener;

import android.graphics.Typeface;

/**
 * Result of an asynchronous typeface load for one font.
 */
public interface TypefaceListener {
  void onTypefaceLoaded(String id, Typeface typeface);

  void onTypefaceFailed(String id, String message);
}
