package com.torberio.download.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one DownloadTask per URL for the life of the process and runs at most three at a time.
 */
public class DownloadManager {
  private static DownloadManager instance;

  private final Map<String, DownloadTask> tasks = new HashMap<>();
  private final ExecutorService executor = Executors.newFixedThreadPool(3);

  private DownloadManager() {
  }

  // The tasks live in memory only, so no Context is kept
  public static synchronized DownloadManager getInstance(Context context) {
    if (instance == null) {
      instance = new DownloadManager();
    }
    return instance;
  }

  public synchronized DownloadTask getTask(String url) {
    return tasks.get(url);
  }

  /**
   * Starts or resumes the download of url into filePath. A new task reports onDownloadPrepare
   * first; a task that is already queued or running is left as it is.
   */
  public synchronized DownloadTask start(String url, String filePath, Object tag, final DownloadListener listener) {
    DownloadTask task = tasks.get(url);
    if (task == null) {
      task = new DownloadTask(new DownloadInfo(url, filePath, tag), listener);
      tasks.put(url, task);
      task.post(new Runnable() {
        public void run() {
          listener.onDownloadPrepare();
        }
      });
    } else {
      task.setListener(listener);
    }
    task.start(executor);
    return task;
  }

  public synchronized void pause(String url) {
    DownloadTask task = tasks.get(url);
    if (task != null) {
      task.pause();
    }
  }

  // Stops the download, deletes its partial file and forgets the task
  public synchronized void cancel(String url) {
    DownloadTask task = tasks.remove(url);
    if (task != null) {
      task.cancel();
    }
  }

  public synchronized void removeTask(String url) {
    tasks.remove(url);
  }
}
