/*
 * Checks the request and answer format of OkHttpHelp and NetWork against a local HttpServer. The
 * server decrypts the request's data field with DesCryptoUtils and keeps the inner envelope for
 * assertions. It then answers with answerItem encrypted the same way, or with rawAnswer and
 * httpCode as given. Each test sets those answer fields, fires one request and polls an Outcome or
 * reference while draining the main looper. It then checks the error codes the callbacks receive:
 * 3 from the server, -10 for an unreadable body, -2 for HTTP 500, -5 without network, and -1
 * through NetWork.
 */
package com.mivivel.voice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.utils.DesCryptoUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The request encoding of OkHttpHelp/NetWork (a DES-encrypted {"data", "query"} envelope) and the
 * parsing of the server's encrypted answer, against a small HTTP server started here.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkProtocolTest {

    private HttpServer server;
    private String base;
    /** What the server answers: the inner item to encrypt, or a raw body, or an HTTP code. */
    private volatile JSONObject answerItem;
    /**
     * When set, sent as-is instead of an encrypted answerItem.
     */
    private volatile String rawAnswer;
    private volatile int httpCode = 200;
    /**
     * The decrypted inner envelope of the latest request; stays null if nothing reached the
     * server.
     */
    private final AtomicReference<JSONObject> received = new AtomicReference<>();
    /**
     * The Authorization header of the latest request.
     */
    private final AtomicReference<String> authorization = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                authorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
                String hex = JSON.parseObject(body).getString("data");
                // Mirrors the client: the outer body's data field is hex ciphertext, decrypted
                // with the shared key into the {"data", "query"} envelope.
                received.set(JSON.parseObject(DesCryptoUtils.decrypt(hex, DesCryptoUtils.getKey())));
                String answer = rawAnswer;
                if (answer == null) {
                    JSONObject outer = new JSONObject();
                    outer.put("data", DesCryptoUtils.bytesToHex(
                            DesCryptoUtils.encrypt(answerItem.toJSONString(), DesCryptoUtils.getKey())));
                    answer = outer.toJSONString();
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(httpCode, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } catch (Exception e) {
                // Any read, parse or decrypt failure answers 400 with no body (-1 length).
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds the inner answer the client parses: error code, data string and message.
     */
    private static JSONObject item(int error, String data, String message) {
        JSONObject item = new JSONObject();
        item.put("error", error);
        item.put("data", data);
        item.put("message", message);
        return item;
    }

    /** Result of one BaseCallback: either the item, or the error code and message. */
    private static class Outcome implements BaseCallback.BaseInterface {
        /**
         * Volatile because the callback may set these from another thread while the test thread
         * polls done().
         */
        volatile BaseItem item;
        volatile Integer errorCode;
        volatile String errorMessage;

        @Override
        public void onError(int err, String message) {
            errorCode = err;
            errorMessage = message;
        }

        @Override
        public void onSuccess(BaseItem baseItem) {
            item = baseItem;
        }

        boolean done() {
            return item != null || errorCode != null;
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds, so work posted in the same pass also runs
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postSendsTheEncryptedEnvelopeAndDecryptsTheAnswer() throws Exception {
        // data is a string holding JSON, so it comes back unparsed from getData().
        answerItem = item(0, "{\"accessToken\":\"t1\"}", "");
        Outcome outcome = new Outcome();
        OkHttpHelp.postOkUserHttpForJson(base + "/User/login", "{\"a\":1}", new BaseCallback(outcome));
        waitFor(outcome::done);

        assertNotNull("no answer reached the callback", outcome.item);
        assertEquals("{\"accessToken\":\"t1\"}", outcome.item.getData());
        JSONObject sent = received.get();
        // The body passed to the client arrives unchanged as the envelope's data, while query is
        // added by the client with ts and pid keys.
        assertEquals("{\"a\":1}", sent.getString("data"));
        JSONObject query = JSON.parseObject(sent.getString("query"));
        assertTrue(query.containsKey("ts"));
        assertTrue(query.containsKey("pid"));
    }

    @Test
    public void aServerErrorCodeReachesOnErrorWithItsMessage() throws Exception {
        // A nonzero error in an otherwise readable answer goes to onError with the server's own
        // code and message.
        answerItem = item(3, "", "bad request");
        Outcome outcome = new Outcome();
        OkHttpHelp.postOkHttp(base + "/config/ConfigInfo", "", new BaseCallback(outcome));
        waitFor(outcome::done);

        assertEquals(Integer.valueOf(3), outcome.errorCode);
        assertEquals("bad request", outcome.errorMessage);
    }

    @Test
    public void anUnreadableAnswerIsReportedAsNoData() throws Exception {
        rawAnswer = "not json at all";
        Outcome outcome = new Outcome();
        OkHttpHelp.postOkHttp(base + "/config/ConfigInfo", "", new BaseCallback(outcome));
        waitFor(outcome::done);

        // A body that is not the expected JSON is reported as -10 rather than thrown.
        assertEquals(Integer.valueOf(-10), outcome.errorCode);
    }

    @Test
    public void anHttpFailureIsReportedAsAnError() throws Exception {
        rawAnswer = "oops";
        httpCode = 500;
        Outcome outcome = new Outcome();
        OkHttpHelp.postOkHttp(base + "/config/ConfigInfo", "", new BaseCallback(outcome));
        waitFor(outcome::done);

        // A 500 status is reported as -2, even though the body is present.
        assertEquals(Integer.valueOf(-2), outcome.errorCode);
    }

    @Test
    public void withoutNetworkNothingIsSentAndTheCallbackHearsNoNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        // Clearing networks and the active network info makes the client see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        answerItem = item(0, "x", "");
        Outcome outcome = new Outcome();
        OkHttpHelp.postOkHttp(base + "/config/ConfigInfo", "", new BaseCallback(outcome));
        waitFor(outcome::done);

        assertEquals(Integer.valueOf(-5), outcome.errorCode);
        // No request was sent at all: the server never recorded an envelope.
        assertEquals(null, received.get());
    }

    @Test
    public void networkTaskRequestDeliversTheDecryptedItemToTheTaskCallback() throws Exception {
        answerItem = item(0, "[1,2]", "");
        AtomicReference<BaseItem> result = new AtomicReference<>();
        NetWork.request(base + "/voice/category", "{\"type\":2}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                result.set(item);
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
        waitFor(() -> result.get() != null);

        assertNotNull(result.get());
        assertEquals("[1,2]", result.get().getData());
        // NetWork.request uses the same envelope, with the body as its data.
        assertEquals("{\"type\":2}", received.get().getString("data"));
    }

    @Test
    public void networkTaskRequestReportsAnHttpFailureToTheTaskCallback() throws Exception {
        rawAnswer = "oops";
        httpCode = 500;
        AtomicReference<BaseItem> result = new AtomicReference<>();
        NetWork.request(base + "/voice/category", "{\"type\":2}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                result.set(item);
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
        waitFor(() -> result.get() != null);

        assertNotNull("the failed request never reached the task callback", result.get());
        // An HTTP failure through NetWork still arrives in onSuccess, as an item whose error is
        // -1; onFailed here records nothing.
        assertEquals(-1, result.get().getError());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads in 4 KB chunks until read returns -1 at end of stream.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
