/*
 * Sends community actions through VSCommunityRequest to an in-process HttpServer and checks what
 * reaches the VSApiInterFace callback in four cases: a JSON success, a JSON reply with another
 * retCode, an HTTP 500 and a body that is not JSON. The server's address goes to ConfigServer
 * through a system property, which is set before each test and cleared after it so later tests do
 * not see it. Replies arrive on another thread, so send blocks on a latch until the callback has
 * run. The handler also records each request body by path, so a test can check what was sent.
 */
package com.obsavel.VsCommunity.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obsavel.VsCommunity.entity.BaseRequestParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.ConfigServer;

/** Community requests through VSCommunityRequest and the request thread against a local server. */
@RunWith(RobolectricTestRunner.class)
public class VsCommunityHttpRequestThreadTest {
    private HttpServer server;
    /**
     * Request bodies keyed by URL path; the map is concurrent because the server's handler thread
     * writes to it while the test thread reads.
     */
    private final Map<String, String> received = new ConcurrentHashMap<String, String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back from getAddress
        // when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getPath();
                received.put(path, read(ex.getRequestBody()));
                String reply;
                int status = 200;
                // Routing by path: forgetPswd answers retCode "1", getFocus returns HTML with
                // status 200, updatePassword answers retCode "2", and any other path gets 500.
                if (path.equals("/user/forgetPswd.htm")) {
                    reply = "{\"actionId\":\"/user/forgetPswd.htm\",\"retCode\":\"1\",\"retMsg\":\"sent\"}";
                } else if (path.equals("/user/getFocus.htm")) {
                    reply = "<html>busy</html>";
                } else if (path.equals("/user/updatePassword.htm")) {
                    reply = "{\"actionId\":\"/user/updatePassword.htm\",\"retCode\":\"2\",\"retMsg\":\"wrong password\"}";
                } else {
                    status = 500;
                    reply = "error";
                }
                byte[] bytes = reply.getBytes("UTF-8");
                // The declared length is the UTF-8 byte count, which can differ from the string's
                // length.
                ex.sendResponseHeaders(status, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // Points the request code at this server; the property is set for every test because the
        // port changes on each run.
        System.setProperty(ConfigServer.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty(ConfigServer.BASE_URL_PROPERTY);
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Sends one action and waits for its callback; returns {actionId, retCode, body}. */
    private Object[] send(String actionId) throws Exception {
        // The slots are action id, retCode and body. The callback fills this array because it can
        // only reach final locals.
        final Object[] result = new Object[3];
        final CountDownLatch done = new CountDownLatch(1);
        BaseRequestParam param = new BaseRequestParam();
        param.setActionId(actionId);
        VSCommunityRequest.getInstance().putParam(param, RuntimeEnvironment.getApplication(), new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String a, int retCode, String body) {
                result[0] = a;
                result[1] = retCode;
                result[2] = body;
                done.countDown();
            }
        });
        // The parameter and callback are registered under the action id first; the request is then
        // started by that same id.
        VSCommunityRequest.getInstance().sendRequest(actionId);
        // await returns false after 10 seconds with no callback, so the test fails and names the
        // action instead of hanging.
        assertTrue("no callback for " + actionId, done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void replyReachesTheCallerOfItsAction() throws Exception {
        Object[] r = send("/user/forgetPswd.htm");
        assertEquals("/user/forgetPswd.htm", r[0]);
        // The reply's retCode string "1" reaches the callback as the int 1.
        assertEquals(1, r[1]);
        assertEquals("sent", new JSONObject((String) r[2]).getString("retMsg"));
        JSONObject sent = new JSONObject(received.get("/user/forgetPswd.htm"));
        // The request body names the action under "actionID" and carries a data object whose
        // requestId is 32 characters long.
        assertEquals("/user/forgetPswd.htm", sent.getString("actionID"));
        assertEquals(32, sent.getJSONObject("data").getString("requestId").length());
    }

    @Test
    public void otherRetCodeReachesTheCallerAsFailure() throws Exception {
        Object[] r = send("/user/updatePassword.htm");
        assertEquals("/user/updatePassword.htm", r[0]);
        assertEquals(2, r[1]);
    }

    @Test
    public void serverErrorGivesAnEmptyReply() throws Exception {
        Object[] r = send("/user/getFans.htm");
        // On a 500, the server's text is not passed on: the callback gets an empty action id,
        // retCode 0 and an empty body.
        assertEquals("", r[0]);
        assertEquals(0, r[1]);
        assertEquals("", r[2]);
    }

    @Test
    public void aReplyThatIsNotJsonReachesTheCallerAsFailure() throws Exception {
        Object[] r = send("/user/getFocus.htm");
        // A 200 reply that is not JSON is reported like the 500 case, with an empty action id and
        // retCode 0.
        assertEquals("", r[0]);
        assertEquals(0, r[1]);
    }
}
