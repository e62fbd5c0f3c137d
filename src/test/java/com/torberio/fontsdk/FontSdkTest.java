/*
 * Runs FontSdk end to end against a local HttpServer: listing fonts, downloading and installing a
 * zip, loading a typeface, listing installed fonts, deleting, and server failures. The server
 * answers /font/list with Base64 of the text in listReply, /fontzip/F1.zip with a zip holding one
 * file, and any other /fontzip/ path with 404. Results arrive through listener callbacks, so await
 * polls an AtomicReference and runs Robolectric's main looper between checks. FontSdk is
 * initialised only after the base-URL property points at the server.
 */
package com.torberio.fontsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torberio.fontsdk.listener.FontListListener;
import com.torberio.fontsdk.listener.FontListener;
import com.torberio.fontsdk.listener.TypefaceListener;
import com.torberio.fontsdk.model.FontInfo;
import com.torberio.fontsdk.model.FontStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xvideo.videoeditor.database.ConfigServer;

/** The font job through the SDK facade against a small font server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontSdkTest {
  private HttpServer server;
  /**
   * The handler thread reads this at request time, so each test sets it before asking for the
   * list.
   */
  private String listReply;

  @Before
  public void startServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/font/list", exchange -> {
      // The list request must carry exactly this query; both tests pass "us" as the country.
      assertEquals("country=us&platform=1", exchange.getRequestURI().getQuery());
      send(exchange, 200, encode(listReply));
    });
    // HttpServer picks the context with the longest matching prefix, so F1.zip gets the zip and
    // every other name under /fontzip/ falls through to the 404 context.
    server.createContext("/fontzip/F1.zip", exchange -> send(exchange, 200, zip("zh.ttf", "glyphs")));
    server.createContext("/fontzip/", exchange -> send(exchange, 404, "missing".getBytes()));
    server.start();
    System.setProperty(ConfigServer.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    FontSdk.init(RuntimeEnvironment.getApplication());
  }

  @After
  public void stopServer() {
    server.stop(0);
    System.clearProperty(ConfigServer.BASE_URL_PROPERTY);
  }

  @Test
  public void listDownloadInstallAndTypeface() {
    // F2 has no fontName and only one font comes back, so an entry without a name is dropped from
    // the list.
    listReply = "[{\"fontIdNo\":\"F1\",\"fontName\":\"Sample\",\"fontDownloadUrl\":\"x\"},"
        + "{\"fontIdNo\":\"F2\",\"fontDownloadUrl\":\"x\"}]";
    List<FontInfo> fonts = requestList();
    assertEquals(1, fonts.size());
    FontInfo font = fonts.get(0);
    // The download URL is built from the base URL and the font id; the "x" in the reply is not
    // used.
    assertEquals(System.getProperty(ConfigServer.BASE_URL_PROPERTY) + "fontzip/F1.zip", font.getDownloadUrl());
    assertEquals(FontStatus.ONLINE, font.resolveStatus(RuntimeEnvironment.getApplication()));

    AtomicReference<Typeface> typeface = new AtomicReference<>();
    // The typeface listener is registered before the download starts, and the test awaits the
    // typeface only after the download has succeeded.
    FontSdk.getInstance().requestTypeface(new TypefaceListener() {
      public void onTypefaceLoaded(String id, Typeface loaded) {
        typeface.set(loaded);
      }

      public void onTypefaceFailed(String id, String message) {
      }
    }, font);
    Recorder recorder = new Recorder();
    FontSdk.getInstance().downloadFont(recorder, font);
    assertEquals("success F1", await(recorder.result));
    // A total above 0 shows that at least one progress callback reported a known size.
    assertTrue(recorder.lastTotal > 0);
    assertNotNull(await(typeface));

    // Installing switches the status from ONLINE to LOCAL; deleting the font switches it back to
    // ONLINE.
    assertEquals(FontStatus.LOCAL, font.resolveStatus(RuntimeEnvironment.getApplication()));
    assertNotNull(font.createTypeface());
    List<FontInfo> installed = FontSdk.getInstance().getInstalledFonts();
    assertEquals(1, installed.size());
    assertEquals("Sample", installed.get(0).getFontName());

    FontSdk.getInstance().deleteFont(installed.get(0));
    assertEquals(0, FontSdk.getInstance().getInstalledFonts().size());
    assertEquals(FontStatus.ONLINE, font.resolveStatus(RuntimeEnvironment.getApplication()));
  }

  @Test
  public void serverErrorsReachTheListeners() {
    // An object in place of an array is read as an error: onFailed gets the code and message
    // joined by a space, "7 no fonts".
    listReply = "{\"error_code\":7,\"error_msg\":\"no fonts\"}";
    AtomicReference<String> failure = new AtomicReference<>();
    FontSdk.getInstance().requestFontList(new FontListListener() {
      public void onSuccess(Object fonts) {
        failure.set("success");
      }

      public void onFailed(String message) {
        failure.set(message);
      }
    }, "us");
    assertEquals("7 no fonts", await(failure));

    listReply = "[{\"fontIdNo\":\"F3\",\"fontName\":\"Gone\",\"fontDownloadUrl\":\"x\"}]";
    FontInfo font = requestList().get(0);
    Recorder recorder = new Recorder();
    FontSdk.getInstance().downloadFont(recorder, font);
    // F3 has no zip route, so the 404 reaches the listener as error code 2 with "connect failed",
    // and the font's status becomes FAIL.
    assertEquals("failed F3 2 connect failed", await(recorder.result));
    assertEquals(FontStatus.FAIL, font.resolveStatus(RuntimeEnvironment.getApplication()));
  }

  @SuppressWarnings("unchecked")
  private List<FontInfo> requestList() {
    AtomicReference<Object> result = new AtomicReference<>();
    FontSdk.getInstance().requestFontList(new FontListListener() {
      public void onSuccess(Object fonts) {
        result.set(fonts);
      }

      public void onFailed(String message) {
        result.set(message);
      }
    }, "us");
    return (List<FontInfo>) await(result);
  }

  /**
   * Polls for up to 10 seconds and idles the main looper on each pass so that callbacks posted to
   * it run; on timeout it returns null and the caller's assertion fails.
   */
  private static <T> T await(AtomicReference<T> reference) {
    long end = System.currentTimeMillis() + 10000;
    while (reference.get() == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    return reference.get();
  }

  private static String encode(String text) {
    // NO_WRAP keeps the Base64 text on one line, with no line breaks in the reply body.
    return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
  }

  private static byte[] zip(String name, String content) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the ZipOutputStream at the end of the try block writes the central directory, so the
    // bytes form a complete archive before they are read.
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      zip.putNextEntry(new ZipEntry(name));
      zip.write(content.getBytes(StandardCharsets.UTF_8));
    }
    return bytes.toByteArray();
  }

  private static void send(HttpExchange exchange, int code, String body) throws IOException {
    send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
    // The declared length must match the bytes written; closing the response body completes the
    // exchange.
    exchange.sendResponseHeaders(code, body.length);
    try (OutputStream output = exchange.getResponseBody()) {
      output.write(body);
    }
  }

  /**
   * Keeps the final outcome as one string ("paused", "failed" or "success" plus the id) for a
   * single assertion, and keeps the last total size reported by onProgress.
   */
  private static class Recorder implements FontListener {
    final AtomicReference<String> result = new AtomicReference<>();
    long lastTotal;

    public void onStart(String id) {
    }

    public void onWait(String id) {
    }

    public void onPaused(String id) {
      result.set("paused " + id);
    }

    public void onFailed(String id, int errorCode, String message) {
      result.set("failed " + id + " " + errorCode + " " + message);
    }

    public void onProgress(String id, long done, long total) {
      lastTotal = total;
    }

    public void onCancel(String id) {
    }

    public void onSuccess(String id, String filePath) {
      result.set("success " + id);
    }
  }
}
