/*
 * Runs each store-material download on its own thread and keeps its progress in three places: the
 * bean itself, the app's taskList and material state map, and the filedownlog table. addDownload
 * and resumeDownload register the bean, save its row and start download. pauseDownload only raises
 * a flag, which the download loop checks after each block it writes, so the pause takes effect on
 * the worker thread. The loop continues from the bytes already on disk with an HTTP Range request.
 * When the finished file has a zip header it is unpacked before the material is marked installed
 * and the listener is told.
 */
package com.midadex.videoslide.materialdownload;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.gsonentity.SiteInfoBean;
import com.midadex.videoslide.tool.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads store materials: each from its address (SiteInfoBean.sURL) into
 * sFilePath/sFileName on its own thread, resuming from what is already there, with progress,
 * pause and resume. A zip is unpacked into sFilePath/sFileName + "material" and removed.
 * State is kept in VideoEditorApplication's taskList and material state map (1 downloading,
 * 3 installed, 5 paused; a failed task keeps state 6) and in the filedownlog table; the
 * current activity hears of it when it is a MaterialDownloadListener, else its pages that are.
 */
public class MaterialDownloadManager {
    private static final String TAG = "MaterialDownloadManager";
    /** Minimum time between two progress reports, ms. */
    private static final long PROGRESS_INTERVAL_MS = 200;

    /** The filedownlog table. */
    public final SiteInfoDao database;
    /** Paused downloads by material id; resumeDownload takes them up again. */
    public final Map<Integer, SiteInfoBean> pausedTasks = new Hashtable<Integer, SiteInfoBean>();
    /**
     * Ids whose running download should stop. The worker removes an id when it acts on it, so one
     * pause stops one thread once. The set is synchronized because pauseDownload adds to it from
     * the caller's thread while the worker thread reads it.
     */
    private final Set<Integer> pausing = Collections.synchronizedSet(new HashSet<Integer>());

    public MaterialDownloadManager(Context context) {
        database = new SiteInfoDao(context);
    }

    /**
     * The app's shared manager, so the static entry points and the running threads all see the
     * same pausing set, pausedTasks and database.
     */
    private static MaterialDownloadManager manager() {
        return VideoEditorApplication.getInstance().downloadService;
    }

    /**
     * Queues a download. Returns {material id, code}: code "0" = started, "1" = already
     * downloading.
     */
    public static String[] addDownload(SiteInfoBean bean, Context context) {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        SiteInfoBean running = app.taskList.get(bean.materialID);
        // Only state 1 blocks a restart. Paused (5) and failed (6) beans stay in taskList, so they
        // pass this check and are started again.
        if (running != null && running.state == 1) {
            return new String[]{String.valueOf(bean.materialID), "1"};
        }
        MaterialDownloadManager manager = manager();
        // Clears a pause flag that an earlier thread never consumed, for example one set after its
        // last block, so the new thread does not stop at its first block.
        manager.pausing.remove(bean.materialID);
        manager.pausedTasks.remove(bean.materialID);
        bean.state = 1;
        app.taskList.put(bean.materialID, bean);
        app.getMaterialStateMap().put(bean.materialID, 1);
        manager.database.save(bean);
        manager.start(bean);
        return new String[]{String.valueOf(bean.materialID), "0"};
    }

    /** Continues a paused or failed download from where it stopped. */
    public static void resumeDownload(SiteInfoBean bean, Context context) {
        if (bean != null) {
            addDownload(bean, context);
        }
    }

    /** Stops a running download after its current block; resumeDownload continues it. */
    public void pauseDownload(SiteInfoBean bean) {
        if (bean == null) {
            return;
        }
        // Only flags the id. The change to state 5 and the save happen on the download thread when
        // it next writes a block. A flag for a bean with no running thread stays in the set until
        // addDownload clears it.
        pausing.add(bean.materialID);
        pausedTasks.put(bean.materialID, bean);
    }

    private void start(final SiteInfoBean bean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(bean);
            }
        }, "material-download-" + bean.materialID).start();
    }

    void download(SiteInfoBean bean) {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        File dir = new File(bean.sFilePath);
        File file = new File(dir, bean.sFileName);
        try {
            dir.mkdirs();
            // Bytes already on disk from an earlier attempt; for example, 1000 bytes sends Range
            // bytes=1000-.
            long have = file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(bean.sURL).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                conn.disconnect();
                throw new IOException("HTTP " + code);
            }
            // A 200 reply means the server ignored the Range and is sending the whole file, so
            // writing restarts at offset 0 and setLength below truncates the old bytes.
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            }
            // Length of this reply only. With 206 it is the remainder: have 1000 and length 4000
            // give fileSize 5000. It is -1 when unknown, which leaves fileSize as it was.
            long length = conn.getContentLength();
            if (length > 0) {
                bean.fileSize = (int) (have + length);
            }
            bean.downloadLength = (int) have;
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            InputStream in = new BufferedInputStream(conn.getInputStream());
            try {
                // Cuts the file at the resume point, so no stale bytes stay past what the server
                // continues from.
                out.setLength(have);
                out.seek(have);
                byte[] buf = new byte[8192];
                long lastReport = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    bean.downloadLength += n;
                    // Checked after the block is written and counted, so the saved downloadLength
                    // matches the file length the next attempt resumes from. Returning here still
                    // runs the finally below.
                    if (pausing.remove(bean.materialID)) {
                        bean.state = 5;
                        app.getMaterialStateMap().put(bean.materialID, 5);
                        database.save(bean);
                        return;
                    }
                    long now = System.currentTimeMillis();
                    // lastReport starts at 0, so the first block always reports. After that there
                    // is at most one report per 200 ms, made on this worker thread.
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        MaterialDownloadListener l = listener();
                        if (l != null) {
                            l.onDownloadProgress(bean);
                        }
                    }
                }
            } finally {
                in.close();
                out.close();
                conn.disconnect();
            }
            // Without a content length, the bytes actually received become the size.
            if (bean.fileSize <= 0) {
                bean.fileSize = bean.downloadLength;
            }
            // The check reads the file's first bytes, not its name.
            if (isZip(file)) {
                File target = new File(dir, bean.sFileName + "material");
                unzip(file, target);
                file.delete();
                bean.unzipPath = target.getPath();
            }
            // Only success removes the bean from taskList.
            bean.state = 3;
            app.taskList.remove(bean.materialID);
            app.getMaterialStateMap().put(bean.materialID, 3);
            database.save(bean);
            MaterialDownloadListener l = listener();
            if (l != null) {
                // A last progress report gives the listener the completed length before the
                // success call.
                l.onDownloadProgress(bean);
                l.onDownloadSuccess(bean);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "download " + bean.materialID + " failed: " + e);
            // Failures in unzip or in the listener calls above also land here. The material state
            // map keeps its earlier value.
            bean.state = 6;
            database.save(bean);
            MaterialDownloadListener l = listener();
            if (l != null) {
                l.onDownloadFailed(e, e.getMessage(), bean);
            }
        }
    }

    /**
     * Looks up the current activity on each call, so a screen opened during a download starts
     * getting calls. Returns null when neither the activity nor any of its fragments listens.
     */
    private static MaterialDownloadListener listener() {
        Object activity = VideoEditorApplication.getInstance().currentActivity;
        if (activity instanceof FragmentActivity && !(activity instanceof MaterialDownloadListener)) {
            // A page host (the category screen): its list pages hear of the download.
            final List<MaterialDownloadListener> pages = new ArrayList<MaterialDownloadListener>();
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof MaterialDownloadListener) {
                    pages.add((MaterialDownloadListener) f);
                }
            }
            // The returned wrapper forwards each call to every listening fragment found at this
            // moment.
            return pages.isEmpty() ? null : new MaterialDownloadListener() {
                public void onDownloadProgress(Object object) {
                    for (MaterialDownloadListener l : pages) {
                        l.onDownloadProgress(object);
                    }
                }

                public void onDownloadFailed(Exception e, String msg, Object object) {
                    for (MaterialDownloadListener l : pages) {
                        l.onDownloadFailed(e, msg, object);
                    }
                }

                public void onDownloadSuccess(Object object) {
                    for (MaterialDownloadListener l : pages) {
                        l.onDownloadSuccess(object);
                    }
                }
            };
        }
        return activity instanceof MaterialDownloadListener ? (MaterialDownloadListener) activity : null;
    }

    static boolean isZip(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] magic = new byte[4];
            // The zip local file header is 'P', 'K', 3, 4. A file shorter than four bytes is not
            // treated as a zip.
            return in.read(magic) == 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4;
        } finally {
            in.close();
        }
    }

    static void unzip(File zip, File target) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // Canonical paths resolve ".." and links. An entry such as ../x that would land
                // outside target fails the whole unzip with an IOException.
                String base = target.getCanonicalPath();
                String path = out.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Entries can arrive without their directory entries, so the parents are made for
                // each file.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, not at the
                    // end of the archive.
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
