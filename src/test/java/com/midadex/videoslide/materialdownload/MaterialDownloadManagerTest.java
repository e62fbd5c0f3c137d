/*
 * Runs the material download manager against a local JDK HTTP server. It checks the files on disk,
 * the application's state map and task list, and the download database. setUp builds in memory a
 * zip holding one 5000-byte rain.mp3 and serves it at /sound/7.zip, answering 404 for every other
 * path. tearDown stops the server after each test. Downloads run off the test thread, so waitFor
 * polls the bean's state field until it reaches the expected value.
 */
package com.midadex.videoslide.materialdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.gsonentity.SiteInfoBean;
import com.midadex.videoslide.media.StoragePaths;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Material downloads from a local server into the material folder, with their state recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VideoEditorApplication.class)
public class MaterialDownloadManagerTest {
    private HttpServer server;
    private String base;
    private File folder;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zip);
        zos.putNextEntry(new ZipEntry("rain.mp3"));
        zos.write(new byte[5000]);
        zos.closeEntry();
        zos.close();
        final byte[] zipBytes = zip.toByteArray();
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                if (ex.getRequestURI().getPath().equals("/sound/7.zip")) {
                    ex.sendResponseHeaders(200, zipBytes.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(zipBytes);
                    out.close();
                } else {
                    // Length -1 sends no body, so the download of any other path fails and the
                    // bean ends in state 6.
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The user data folder is created before the audio material path is read.
        new File(StoragePaths.getUserDataDir()).mkdirs();
        folder = new File(StoragePaths.getAudioMaterialPath());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private SiteInfoBean bean(int id, String url) {
        // Each bean targets the audio material folder and uses the id both as a string and as a
        // number; the recorded row is later expected to show a materialVerCode of 2.
        return new SiteInfoBean(url, folder.getPath(), String.valueOf(id), 0, "Rain", "", id, 0, 4, 0, 2, 0,
                "", "", "", 1, "", 0, "[]", 0, 0, 1, null, null, null, "");
    }

    private static void waitFor(SiteInfoBean bean, int state) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 s, and the final assert decides the result.
        for (int i = 0; i < 200 && bean.state != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, bean.state);
    }

    @Test
    public void zipIsDownloadedUnpackedAndRecorded() throws Exception {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        SiteInfoBean bean = bean(7, base + "/sound/7.zip");
        String[] result = MaterialDownloadManager.addDownload(bean, RuntimeEnvironment.getApplication());
        // For a download it accepts here, addDownload returns "0" as the second element.
        assertEquals("0", result[1]);
        waitFor(bean, 3);
        // The zip is unpacked into a folder named after the id followed by material, so 7material,
        // and the downloaded file named 7 is gone afterwards.
        File audio = new File(folder, "7material/rain.mp3");
        assertTrue(audio.exists());
        assertEquals(5000, audio.length());
        assertFalse(new File(folder, "7").exists());
        assertEquals(Integer.valueOf(3), app.getMaterialStateMap().get(7));
        // A finished download is taken off the task list, while a failed one stays on it, as the
        // next test checks.
        assertTrue(app.taskList.get(7) == null);
        SiteInfoBean row = app.downloadService.database.findSiteInfo(7);
        assertNotNull(row);
        assertEquals(3, row.state);
        assertEquals(2, row.materialVerCode);
    }

    @Test
    public void failedDownloadStaysResumable() throws Exception {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        SiteInfoBean bean = bean(8, base + "/sound/missing.zip");
        MaterialDownloadManager.addDownload(bean, RuntimeEnvironment.getApplication());
        waitFor(bean, 6);
        assertTrue(app.taskList.get(8) == bean);
        // After the failure, the state map holds 1 for this material while the bean itself holds
        // 6.
        assertEquals(Integer.valueOf(1), app.getMaterialStateMap().get(8));
        assertEquals(6, app.downloadService.database.findSiteInfo(8).state);
    }
}
