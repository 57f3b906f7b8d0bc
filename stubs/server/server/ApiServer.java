/*
 * Each request goes from exchange through read, which gathers fields from the URL query and from a
 * JSON, form or multipart body, decrypts a "data" or "query" field only when it is all hex digits
 * in a multiple of 16, and looks up the user by the last word of the Authorization header; find
 * then takes an exact path before the longest matching prefix. A handler's result is wrapped in
 * the encrypted envelope with error 0, a Fail is encoded with its own error and HTTP status, and
 * any other exception becomes a plain-text 500. Users, tokens and the call log stay in shared maps
 * until reset, which also installs every part's endpoints again.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.utils.DesCryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's API server (the host behind app.config.ApiConfig.API_URL): a small HTTP
 * server on 127.0.0.1 that reads the requests the way net.NetWork / net.OkHttpHelp write them
 * ({"data": hex(DES(json {"data": ..., "query": ...}))}, also as a form field or multipart part)
 * and answers {"data": hex(DES(json {"error", "data", "message"}))} with the app's own
 * DesCryptoUtils. Its address is the system property {@code voice.api.url}, the same setting
 * ApiConfig reads (default http://127.0.0.1:8976; a free port is taken and the property set when
 * that one is busy). Each part registers its paths in its own {@code <Part>Endpoints.install}.
 */
public class ApiServer {

    public static final String URL_PROPERTY = "voice.api.url";
    public static final String DEFAULT_URL = "http://127.0.0.1:8976";

    /** Answers one path; returns the "data" of the answer (error 0), or throws {@link Fail}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An answer with a non-zero "error" (or an HTTP status other than 200). */
    public static class Fail extends Exception {
        public final int error;
        public final int httpStatus;

        public Fail(int error, String message) {
            this(error, message, 200);
        }

        public Fail(int error, String message, int httpStatus) {
            super(message);
            this.error = error;
            this.httpStatus = httpStatus;
        }
    }

    /** A raw answer (a served file), sent as it is, unencrypted. */
    public static class Raw {
        public final String contentType;
        public final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static class User {
        public final String userId;
        public final String userName;
        public final String accessToken;
        public final String tokenType = "Bearer";
        /** VIP end in milliseconds: set only by a paid order (billing here never pays). */
        public long vipExpireTime;

        User(String userId, String accessToken) {
            this.userId = userId;
            this.userName = "user" + userId;
            this.accessToken = accessToken;
        }

        public boolean isVip() {
            return vipExpireTime > System.currentTimeMillis();
        }
    }

    public static class Request {
        public String path;
        public String method;
        public Map<String, String> headers = new LinkedHashMap<>();
        /** The request's own "data" as sent (a JSON text, or "" when none). */
        public String rawData = "";
        /** The request's "data" parsed, when it is a JSON object (else empty). */
        public JSONObject data = new JSONObject();
        /** The device map the app sends as "query". */
        public JSONObject query = new JSONObject();
        /** Plain form/multipart fields, and uploaded files by field name. */
        public Map<String, String> fields = new LinkedHashMap<>();
        public Map<String, byte[]> files = new LinkedHashMap<>();
        public Map<String, String> fileNames = new LinkedHashMap<>();
        /** The user the Authorization header names, or null. */
        public User user;

        public String param(String key, String def) {
            if (data.containsKey(key)) {
                return data.getString(key);
            }
            if (fields.containsKey(key)) {
                return fields.get(key);
            }
            return def;
        }

        public int intParam(String key, int def) {
            String v = param(key, null);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public User requireUser() throws Fail {
            if (user == null) {
                throw new Fail(401, "401", 401);
            }
            return user;
        }
    }

    private static ApiServer instance;

    private HttpServer http;
    private String baseUrl;
    private final Map<String, Handler> exact = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixes = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, User> usersById = new ConcurrentHashMap<>();
    /** Every request handled, in order ("/User/login", ...): for tests and the start's log. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private int nextUserId = 10000001;
    private File uploadDir;

    /** Starts the one server of this class loader (again the same one on later calls). */
    public static synchronized ApiServer start() {
        if (instance == null) {
            ApiServer server = new ApiServer();
            server.bind(System.getProperty(URL_PROPERTY, DEFAULT_URL));
            server.installAll();
            instance = server;
        }
        return instance;
    }

    public static synchronized ApiServer get() {
        return start();
    }

    private void installAll() {
        StartEndpoints.install(this);
        PurchaseEndpoints.install(this);
        MagicEndpoints.install(this);
        DubEndpoints.install(this);
        CallEndpoints.install(this);
        VideoEndpoints.install(this);
    }

    /** Back to the first state: no users, no calls, every part's endpoints as installed. */
    public synchronized void reset() {
        exact.clear();
        prefixes.clear();
        usersByToken.clear();
        usersById.clear();
        calls.clear();
        installAll();
    }

    private void bind(String url) {
        URI uri = URI.create(url);
        try {
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
            } catch (BindException busy) {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty(URL_PROPERTY, baseUrl);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        try {
            uploadDir = Files.createTempDirectory("api-uploads").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        synchronized (ApiServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The full address of a path on this server. */
    public String url(String path) {
        return baseUrl + path;
    }

    public File uploadDir() {
        return uploadDir;
    }

    /** Registers a handler for one exact path (later registrations replace earlier ones). */
    public void handle(String path, Handler handler) {
        exact.put(path, handler);
    }

    /** The handler of a path (exact first, then the longest prefix), or null. */
    public Handler handler(String path) {
        return find(path);
    }

    /** Registers a handler for every path that starts with the prefix ("/advert/"). */
    public void handlePrefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    // ---- users ----

    public synchronized User newUser() {
        String id = String.valueOf(nextUserId++);
        User user = new User(id, java.util.UUID.randomUUID().toString().replace("-", ""));
        usersByToken.put(user.accessToken, user);
        usersById.put(user.userId, user);
        return user;
    }

    public User userByToken(String authorization) {
        if (authorization == null) {
            return null;
        }
        String token = authorization.trim();
        int space = token.lastIndexOf(' ');
        if (space >= 0) {
            token = token.substring(space + 1);
        }
        return usersByToken.get(token);
    }

    public User userById(String id) {
        return usersById.get(id);
    }

    // ---- data files ----

    /** The folder of the data files (stubs/server/data, or the property voice.server.data). */
    public static File dataDir() {
        String dir = System.getProperty("voice.server.data");
        if (dir != null) {
            return new File(dir);
        }
        File here = new File("stubs/server/data");
        return here.isDirectory() ? here : new File(System.getProperty("user.dir"), "stubs/server/data");
    }

    /** Reads data/&lt;name&gt; as JSON, with "{base}" replaced by this server's address. */
    public Object data(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8);
            return JSON.parse(text.replace("{base}", baseUrl));
        } catch (IOException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    public JSONArray dataArray(String name) {
        return (JSONArray) data(name);
    }

    public JSONObject dataObject(String name) {
        return (JSONObject) data(name);
    }

    // ---- protocol ----

    /** Encodes an answer the way the app's BaseCallback / NetWorkTask read it. */
    public static String encode(int error, Object data, String message) throws Exception {
        JSONObject item = new JSONObject(true);
        item.put("error", error);
        item.put("data", data == null ? "" : data);
        item.put("message", message == null ? "" : message);
        JSONObject outer = new JSONObject();
        outer.put("data", DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(item.toJSONString(), DesCryptoUtils.getKey())));
        return outer.toJSONString();
    }

    /** Decodes one "data" field written by NetWork.getLastUrl / OkHttpHelp.getLastUrl. */
    static void decodeInto(String hex, Request request) throws Exception {
        JSONObject inner = JSON.parseObject(DesCryptoUtils.decrypt(hex, DesCryptoUtils.getKey()));
        Object data = inner.get("data");
        request.rawData = data == null ? "" : data.toString();
        if (request.rawData.trim().startsWith("{")) {
            request.data = JSON.parseObject(request.rawData);
        }
        Object query = inner.get("query");
        if (query != null && query.toString().trim().startsWith("{")) {
            request.query = JSON.parseObject(query.toString());
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        calls.add(path);
        byte[] answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Request request = read(ex, path);
            Handler handler = find(path);
            if (handler == null) {
                throw new Fail(404, "no such path " + path, 404);
            }
            Object result = handler.handle(request);
            if (result instanceof Raw) {
                type = ((Raw) result).contentType;
                answer = ((Raw) result).body;
            } else {
                answer = encode(0, result, "").getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.httpStatus;
            try {
                answer = encode(f.error, "", f.getMessage()).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                answer = new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    private Handler find(String path) {
        Handler handler = exact.get(path);
        if (handler != null) {
            return handler;
        }
        String best = null;
        for (String prefix : prefixes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : prefixes.get(best);
    }

    private Request read(HttpExchange ex, String path) throws Exception {
        Request request = new Request();
        request.path = path;
        request.method = ex.getRequestMethod();
        ex.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        request.user = userByToken(request.headers.get("authorization"));
        byte[] body = readAll(ex.getRequestBody());
        String contentType = request.headers.getOrDefault("content-type", "");
        if (ex.getRequestURI().getRawQuery() != null) {
            parseForm(ex.getRequestURI().getRawQuery(), request.fields);
        }
        if (contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType, request);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JSONObject outer = JSON.parseObject(text);
                for (String key : outer.keySet()) {
                    request.fields.put(key, outer.getString(key));
                }
            } else {
                parseForm(text, request.fields);
            }
        }
        String hex = request.fields.get("data");
        if (hex != null && hex.matches("[0-9a-fA-F]+") && hex.length() % 16 == 0) {
            decodeInto(hex, request);
        }
        String query = request.fields.get("query");
        if (query != null && query.matches("[0-9a-fA-F]+") && query.length() % 16 == 0) {
            request.query = JSON.parseObject(DesCryptoUtils.decrypt(query, DesCryptoUtils.getKey()));
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> into) throws Exception {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Request request) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2);
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    request.files.put(name, content);
                    request.fileNames.put(name, fileName);
                } else {
                    request.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- generated audio ----

    /** A short 16-bit mono WAV tone of the given frequency and length. */
    public static byte[] tone(int hz, int millis) {
        int rate = 16000;
        int samples = rate * millis / 1000;
        int dataLen = samples * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return b.array();
    }
}
