/*
 * Runs a download as a state machine shared between callers and one worker thread. start marks the
 * task WAIT and hands it to an executor; run then moves through CONNECT and RUNNING and checks the
 * pause and cancel flags between buffers. pause and cancel only set flags while the task is
 * active, so the worker ends the task at its next check. Every ending sets the state and posts one
 * listener callback through the main-thread handler. The start, pause, cancel and stopRequested
 * methods are synchronized, so their flag changes and state checks do not interleave.
 */
package com.torberio.download.core;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Downloads one URL into a file over HTTP. The data goes to "<file>.part" first, so a paused or
 * failed task resumes with a Range request from the bytes it has; a server that answers 200
 * instead of 206 sends the whole file again. Callbacks go to the listener on the main thread.
 */
public class DownloadTask implements Runnable {
  /**
   * Timeouts are in ms: 15 s to connect and 30 s between reads. A SocketTimeoutException while
   * waiting for the response code is reported as error 1.
   */
  private static final int CONNECT_TIMEOUT = 15000;
  private static final int READ_TIMEOUT = 30000;
  /**
   * The minimum gap in ms between progress callbacks, so 8 KB reads do not flood the main thread.
   * A last progress callback is posted after the loop regardless.
   */
  private static final long PROGRESS_INTERVAL = 200;

  private final DownloadInfo info;
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * This field is volatile because DownloadManager.start can swap the listener while a run is in
   * progress. Posted runnables read the field when they execute, so they reach the newest
   * listener.
   */
  private volatile DownloadListener listener;
  private volatile boolean pauseRequested;
  private volatile boolean cancelRequested;

  DownloadTask(DownloadInfo info, DownloadListener listener) {
    this.info = info;
    this.listener = listener;
  }

  public DownloadInfo getInfo() {
    return info;
  }

  void setListener(DownloadListener listener) {
    this.listener = listener;
  }

  // Queues the task unless it is already queued or running
  synchronized void start(Executor executor) {
    int state = info.getState();
    // The task is already queued or running. Only a pending pause is withdrawn, and the current
    // run carries on without a second execute. A pending cancel flag is not cleared here.
    if (state == DownloadInfo.STATE_WAIT || state == DownloadInfo.STATE_CONNECT
        || state == DownloadInfo.STATE_RUNNING) {
      pauseRequested = false;
      return;
    }
    // From any other state, including PAUSED and FAILED, both flags are reset and the task is
    // queued again; run picks up from the existing .part file.
    pauseRequested = false;
    cancelRequested = false;
    info.setState(DownloadInfo.STATE_WAIT);
    post(new Runnable() {
      public void run() {
        listener.onDownloadWait(info);
      }
    });
    executor.execute(this);
  }

  synchronized void pause() {
    int state = info.getState();
    // A pause only raises the flag, so the state becomes PAUSED later, at the worker's next check:
    // the start of run or the end of a buffer.
    if (state == DownloadInfo.STATE_WAIT || state == DownloadInfo.STATE_CONNECT
        || state == DownloadInfo.STATE_RUNNING) {
      pauseRequested = true;
    }
  }

  // Stops the task and deletes its partial file; a task that is not running stops at once
  synchronized void cancel() {
    int state = info.getState();
    // The flag is set first, so an active worker cancels itself at its next check. An idle task is
    // cancelled here at once.
    cancelRequested = true;
    if (state != DownloadInfo.STATE_WAIT && state != DownloadInfo.STATE_CONNECT
        && state != DownloadInfo.STATE_RUNNING) {
      finishCancel();
    }
  }

  @Override
  public void run() {
    // A pause or cancel that arrived while the task waited in the queue ends it before any
    // connection is opened.
    if (stopRequested()) {
      return;
    }
    info.setState(DownloadInfo.STATE_CONNECT);
    File partFile = new File(info.getFilePath() + ".part");
    // The resume point is the part file's length. For example, 300000 bytes already saved give
    // "Range: bytes=300000-".
    long offset = partFile.exists() ? partFile.length() : 0;
    HttpURLConnection connection = null;
    InputStream input = null;
    OutputStream output = null;
    try {
      try {
        connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
      } catch (MalformedURLException | IllegalArgumentException e) {
        fail(6);
        return;
      }
      connection.setConnectTimeout(CONNECT_TIMEOUT);
      connection.setReadTimeout(READ_TIMEOUT);
      if (offset > 0) {
        connection.setRequestProperty("Range", "bytes=" + offset + "-");
      }
      int code;
      try {
        code = connection.getResponseCode();
      } catch (SocketTimeoutException e) {
        fail(1);
        return;
      } catch (IOException | IllegalArgumentException e) {
        fail(2);
        return;
      }
      // A 200 answer means the server ignored Range and sends the whole body, so offset drops to 0
      // and the part file is overwritten. Any code other than 200 or 206 is error 2.
      if (code == HttpURLConnection.HTTP_OK) {
        offset = 0;
      } else if (code != HttpURLConnection.HTTP_PARTIAL) {
        fail(2);
        return;
      }
      // For a 206 answer this is the remaining length, so the total is offset + length, e.g.
      // 300000 + 700000 = 1000000. An unknown length (-1) or 0 fails with error 3.
      long length = connection.getContentLengthLong();
      if (length <= 0) {
        fail(3);
        return;
      }
      info.setTotalSize(offset + length);
      info.setDownloadedSize(offset);
      info.setState(DownloadInfo.STATE_RUNNING);
      File parent = partFile.getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      input = connection.getInputStream();
      // The file is opened in append mode only when resuming; otherwise it is truncated.
      output = new FileOutputStream(partFile, offset > 0);
      byte[] buffer = new byte[8192];
      long lastProgress = 0;
      int count;
      while ((count = input.read(buffer)) != -1) {
        output.write(buffer, 0, count);
        info.setDownloadedSize(info.getDownloadedSize() + count);
        // This return still runs the finally block, which closes the streams and the connection. A
        // pause keeps the part file; finishCancel deletes it.
        if (stopRequested()) {
          return;
        }
        long now = System.currentTimeMillis();
        if (now - lastProgress >= PROGRESS_INTERVAL) {
          lastProgress = now;
          postProgress();
        }
      }
      // The file is closed before the size check and the rename so every byte is on disk;
      // closeQuietly closes it again harmlessly.
      output.close();
      // If the stream ended early, error 4 is reported and the part file is kept for a later
      // resume.
      if (info.getDownloadedSize() < info.getTotalSize()) {
        fail(4);
        return;
      }
    } catch (IOException e) {
      fail(4);
      return;
    } finally {
      closeQuietly(input);
      closeQuietly(output);
      if (connection != null) {
        connection.disconnect();
      }
    }
    // This final update shows the full size even when the throttle skipped the last progress
    // callback.
    postProgress();
    File file = new File(info.getFilePath());
    // The old target is deleted so the rename is not blocked by an existing file. If the rename
    // still fails, error 5 is reported and the part file stays.
    file.delete();
    if (!partFile.renameTo(file)) {
      fail(5);
      return;
    }
    info.setState(DownloadInfo.STATE_DONE);
    post(new Runnable() {
      public void run() {
        listener.onDownloadSuccess(DownloadTask.this, info);
      }
    });
  }

  // Ends a pause or cancel asked for while the task ran; true when the task must stop
  private synchronized boolean stopRequested() {
    // A cancel wins when both flags are set.
    if (cancelRequested) {
      finishCancel();
      return true;
    }
    if (pauseRequested) {
      info.setState(DownloadInfo.STATE_PAUSED);
      post(new Runnable() {
        public void run() {
          listener.onDownloadPaused(DownloadTask.this, info);
        }
      });
      return true;
    }
    return false;
  }

  /**
   * It runs with the lock held, from cancel or from stopRequested. It resets the downloaded size
   * but keeps totalSize.
   */
  private void finishCancel() {
    new File(info.getFilePath() + ".part").delete();
    info.setDownloadedSize(0);
    info.setState(DownloadInfo.STATE_CANCELLED);
    post(new Runnable() {
      public void run() {
        listener.onDownloadCancel(DownloadTask.this, info);
      }
    });
  }

  /**
   * The part file is left in place, so the next start resumes from it.
   */
  private void fail(final int errorCode) {
    info.setState(DownloadInfo.STATE_FAILED);
    post(new Runnable() {
      public void run() {
        listener.onDownloadFailed(DownloadTask.this, info, errorCode);
      }
    });
  }

  private void postProgress() {
    post(new Runnable() {
      public void run() {
        listener.onDownloadProgress(info);
      }
    });
  }

  /**
   * It is package-visible so DownloadManager posts onDownloadPrepare on this same handler. Because
   * it is posted before start posts onDownloadWait, it arrives first.
   */
  void post(Runnable runnable) {
    handler.post(runnable);
  }

  /**
   * The last path segment of a URL without its query and extension; "" for null.
   */
  public static String fileNameOf(String url) {
    if (url == null) {
      return "";
    }
    String name = url;
    int end = name.indexOf('?');
    if (end >= 0) {
      name = name.substring(0, end);
    }
    name = name.substring(name.lastIndexOf('/') + 1);
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // nothing left to do with a stream that will not close
      }
    }
  }
}
