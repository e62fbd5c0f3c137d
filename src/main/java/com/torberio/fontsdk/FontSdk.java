package com.torberio.fontsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.midadex.videoslide.VideoEditorApplication;
import com.torberio.download.core.DownloadInfo;
import com.torberio.download.core.DownloadListener;
import com.torberio.download.core.DownloadManager;
import com.torberio.download.core.DownloadTask;
import com.torberio.fontsdk.listener.ApkDownloadListener;
import com.torberio.fontsdk.listener.FontListListener;
import com.torberio.fontsdk.listener.FontListener;
import com.torberio.fontsdk.listener.TypefaceListener;
import com.torberio.fontsdk.model.ErrorResponse;
import com.torberio.fontsdk.model.FontInfo;
import com.torberio.fontsdk.model.FontManager;
import com.torberio.fontsdk.model.FontStatus;
import com.torberio.fontsdk.report.EventReporter;
import com.torberio.fontsdk.report.FontPaths;
import com.torberio.fontsdk.util.StringCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the font SDK: the cloud font list, downloads with their listeners, installed
 * fonts, their typefaces and the font app. Every callback runs on the main thread.
 */
public class FontSdk {
  /** The font app, which installs the fonts the SDK cannot download itself. */
  private static final String FONT_APP_PACKAGE = "com.torberio.font";

  private static FontSdk instance;

  private final Context context;
  private final Handler handler = new Handler(Looper.getMainLooper());
  /** One download bridge per fontIdNo, holding the FontListeners of that font. */
  private final Map<String, FontJob> jobs = new HashMap<>();
  /** Typeface requests of fonts not installed yet, answered once the font is installed. */
  private final Map<String, List<TypefaceListener>> pendingTypefaces = new HashMap<>();

  private FontSdk(Context context) {
    this.context = context.getApplicationContext();
    FontPaths.init(this.context);
  }

  /** Starts the SDK with a context; getInstance() does it with the application's context otherwise. */
  public static synchronized void init(Context context) {
    if (instance == null) {
      instance = new FontSdk(context);
    }
  }

  public static synchronized FontSdk getInstance() {
    if (instance == null) {
      init(VideoEditorApplication.getAppContext());
    }
    return instance;
  }

  /**
   * Asks the font server for the fonts of a country: GET <server>/font/list?country=..&platform=..
   * The reply is StringCodec-encoded: a JSON array of fonts, or an object with error_code and
   * error_msg.
   */
  public void requestFontList(final FontListListener listener, final String country) {
    new Thread(new Runnable() {
      public void run() {
        String message;
        try {
          String url = SdkConfig.getInstance().getServerUrl() + "/font/list?country="
              + URLEncoder.encode(country, "UTF-8") + "&platform=" + SdkConfig.getInstance().getPlatform();
          HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
          int code;
          String reply;
          try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            code = connection.getResponseCode();
            EventReporter.reportCloudNetStatus(code);
            InputStream input = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            reply = input == null ? "" : new String(readAll(input), StandardCharsets.UTF_8);
          } finally {
            connection.disconnect();
          }
          String text = StringCodec.decode(reply);
          if (code == HttpURLConnection.HTTP_OK && text.trim().startsWith("[")) {
            final ArrayList fonts = FontManager.parseFontList(context, text);
            handler.post(new Runnable() {
              public void run() {
                listener.onSuccess(fonts);
              }
            });
            return;
          }
          ErrorResponse error = ErrorResponse.fromEncodedString(reply);
          message = error == null ? "Bad font list reply, HTTP " + code
              : error.getErrorCode() + " " + error.getErrorMessage();
        } catch (IOException e) {
          message = "Font list request failed: " + e;
        }
        EventReporter.reportCloudMessage(message);
        final String failure = message;
        handler.post(new Runnable() {
          public void run() {
            listener.onFailed(failure);
          }
        });
      }
    }).start();
  }

  /** The installed fonts, read from the .meta files of the font folder. */
  public List<FontInfo> getInstalledFonts() {
    List<FontInfo> fonts = new ArrayList<>();
    File[] files = new File(FontPaths.fontDir).listFiles();
    if (files == null) {
      return fonts;
    }
    for (File file : files) {
      if (!file.getName().endsWith(".meta")) {
        continue;
      }
      try {
        FontInfo font = FontManager.parseFont(context, new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8));
        if (font != null) {
          fonts.add(font);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return fonts;
  }

  /** Downloads and installs a font, reporting to listener and every listener added for it. */
  public void downloadFont(FontListener listener, FontInfo font) {
    addFontListener(listener, font);
    listener.onStart(font.getFontIdNo());
    String url = font.getDownloadUrl();
    String archivePath = FontPaths.fontDir + DownloadTask.fileNameOf(url) + "." + SdkConfig.getInstance().getFileExtension();
    DownloadManager.getInstance(context).start(url, archivePath, font, job(font));
  }

  /** Adds a listener to the downloads of a font. */
  public synchronized void addFontListener(FontListener listener, FontInfo font) {
    job(font).addListener(listener);
  }

  /** Removes a listener from the downloads of a font; a null font is ignored. */
  public synchronized void removeFontListener(FontListener listener, FontInfo font) {
    if (font != null && jobs.containsKey(font.getFontIdNo())) {
      jobs.get(font.getFontIdNo()).removeListener(listener);
    }
  }

  /** Pauses the download of a font. */
  public void pauseDownload(FontInfo font) {
    DownloadManager.getInstance(context).pause(font.getDownloadUrl());
  }

  /** Deletes an installed font: its download, archive, font files and .meta. */
  public void deleteFont(FontInfo font) {
    String url = font.getDownloadUrl();
    DownloadManager.getInstance(context).cancel(url);
    String name = DownloadTask.fileNameOf(url);
    String[] paths = {
        FontPaths.fontDir + font.getFontName() + "-zh.ttf",
        FontPaths.fontDir + font.getFontName() + "-en.ttf",
        FontPaths.fontDir + name + "." + SdkConfig.getInstance().getFileExtension(),
        FontPaths.fontDir + name.trim() + ".meta" };
    for (String path : paths) {
      new File(path).delete();
    }
  }

  /** Opens the app of a font with jump type 2, or its store page when it is not installed. */
  public void openFontApp(FontInfo font) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(font.getPackageName());
    if (intent == null) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + font.getPackageName()));
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Gives the typeface of a font: at once when it is installed, else once its download is
   * installed.
   */
  public synchronized void requestTypeface(final TypefaceListener listener, final FontInfo font) {
    if (font.resolveStatus(context) == FontStatus.LOCAL) {
      deliverTypeface(listener, font);
      return;
    }
    List<TypefaceListener> waiting = pendingTypefaces.get(font.getFontIdNo());
    if (waiting == null) {
      waiting = new ArrayList<>();
      pendingTypefaces.put(font.getFontIdNo(), waiting);
    }
    waiting.add(listener);
  }

  /** The number of font app packages to fetch: 1 while the font app is not installed. */
  public int fontAppsToFetch() {
    try {
      context.getPackageManager().getPackageInfo(FONT_APP_PACKAGE, 0);
      return 0;
    } catch (PackageManager.NameNotFoundException e) {
      return 1;
    }
  }

  /** Downloads the font app package from <server>/fontAPK/<package>.apk into the data folder. */
  public void downloadFontApp(final ApkDownloadListener listener) {
    final String url = SdkConfig.getInstance().getServerUrl() + "/fontAPK/" + FONT_APP_PACKAGE + ".apk";
    DownloadManager.getInstance(context).start(url, FontPaths.dataDir + FONT_APP_PACKAGE + ".apk", null, new DownloadListener() {
      public void onDownloadPrepare() {
      }

      public void onDownloadWait(DownloadInfo info) {
        listener.onStart(url);
      }

      public void onDownloadPaused(DownloadTask task, DownloadInfo info) {
      }

      public void onDownloadFailed(DownloadTask task, DownloadInfo info, int errorCode) {
        DownloadManager.getInstance(context).removeTask(url);
        listener.onError(new IOException("Font app download failed with code " + errorCode));
      }

      public void onDownloadProgress(DownloadInfo info) {
        listener.onProgress(info.getDownloadedSize(), info.getTotalSize());
      }

      public void onDownloadCancel(DownloadTask task, DownloadInfo info) {
        listener.onCancel();
      }

      public void onDownloadSuccess(DownloadTask task, DownloadInfo info) {
        DownloadManager.getInstance(context).removeTask(url);
        listener.onComplete(info.getFilePath());
      }
    });
  }

  private FontJob job(FontInfo font) {
    FontJob job = jobs.get(font.getFontIdNo());
    if (job == null) {
      job = new FontJob(font);
      jobs.put(font.getFontIdNo(), job);
    }
    return job;
  }

  private void deliverTypeface(final TypefaceListener listener, final FontInfo font) {
    final Typeface typeface = font.createTypeface();
    handler.post(new Runnable() {
      public void run() {
        if (typeface != null) {
          listener.onTypefaceLoaded(font.getFontIdNo(), typeface);
        } else {
          listener.onTypefaceFailed(font.getFontIdNo(), "Cannot load " + font.getZhLocalPath());
        }
      }
    });
  }

  private static byte[] readAll(InputStream input) throws IOException {
    try {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int count;
      while ((count = input.read(buffer)) != -1) {
        output.write(buffer, 0, count);
      }
      return output.toByteArray();
    } finally {
      DownloadTask.closeQuietly(input);
    }
  }

  /**
   * Installs a downloaded archive before the listeners hear of it. The finished task is dropped,
   * so the font's status comes from its files (LOCAL) from then on; a failed install is reported
   * as code 4.
   */
  private class FontJob extends FontManager {
    FontJob(FontInfo font) {
      super(font);
    }

    @Override
    public void onDownloadSuccess(DownloadTask task, DownloadInfo info) {
      FontInfo font = (FontInfo) info.getTag();
      DownloadManager.getInstance(context).removeTask(font.getDownloadUrl());
      try {
        FontManager.saveFont(font);
      } catch (Exception e) {
        e.printStackTrace();
        onDownloadFailed(task, info, 4);
        return;
      }
      super.onDownloadSuccess(task, info);
      List<TypefaceListener> waiting;
      synchronized (FontSdk.this) {
        waiting = pendingTypefaces.remove(font.getFontIdNo());
      }
      if (waiting != null) {
        for (TypefaceListener listener : waiting) {
          deliverTypeface(listener, font);
        }
      }
    }
  }
}
