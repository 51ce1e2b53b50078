package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the SDKs call, which can't be had here: the store API (/api/v1, also the
 * emoji SDK's open API and event upload), the GIF API (/private/v2), the open-API promotion path
 * (/open-api), and the zip, image and page CDN. One JDK HttpServer answers them all from the
 * catalogue in stubs/server/data, issues access tokens that expire, checks the signatures as the
 * clients compute them, and keeps what it receives (events, usage callbacks, collections).
 * Sign-in (/user/auth), promotions and ad banners are a plain stand-in answering from the data.
 * <p>
 * In-process: {@link #start()} returns the base URL and sets the SDKs' setting, the system property
 * "sdk.server.origin", to it; {@link #stop()} ends it. Alone: run {@link #main(String[])} with an
 * optional port (default 8080).
 */
public class StubServer implements HttpHandler {

    public static final String ORIGIN_PROPERTY = "sdk.server.origin";
    static final int SIGNATURE_ERROR = 1002;
    static final int TOKEN_EXPIRED = 1005;
    static final int TOKEN_INVALID = 1004;

    private static StubServer running;

    final Catalogue catalogue;
    /** Issued access tokens and their expiry times; kept when the server is stopped and started again. */
    static final Map<String, Long> tokens = new ConcurrentHashMap<String, Long>();
    final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    final List<JSONObject> callbacks = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final HttpServer http;
    private final StoreApi storeApi;
    private final GifApi gifApi;

    private StubServer(File dataDir, int port) throws IOException {
        try {
            catalogue = new Catalogue(dataDir);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        storeApi = new StoreApi(this);
        gifApi = new GifApi(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public static synchronized String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        if (running == null) {
            running = new StubServer(new File(System.getProperty("stubs.server.data", "stubs/server/data")), port);
        }
        String base = "http://127.0.0.1:" + running.http.getAddress().getPort();
        System.setProperty(ORIGIN_PROPERTY, base);
        return base;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
        System.clearProperty(ORIGIN_PROPERTY);
    }

    /** Events received by /callback/events and /event/callback, oldest first. */
    public static List<JSONObject> events() {
        return new ArrayList<JSONObject>(running.events);
    }

    /** Usage callbacks received by /callback/emojis and /callback/package/{id}, oldest first. */
    public static List<JSONObject> callbacks() {
        return new ArrayList<JSONObject>(running.callbacks);
    }

    /** Lets every access token issued so far expire now. */
    public static void expireTokens() {
        for (String token : tokens.keySet()) {
            tokens.put(token, 0L);
        }
    }

    public static void main(String[] args) throws IOException {
        String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + base + " (run the SDKs with -D" + ORIGIN_PROPERTY + "=" + base + ")");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = new Request(exchange);
            String path = request.path;
            if (path.startsWith("/private/v2/")) {
                answer = gifApi.answer(request, path.substring("/private/v2".length()));
            } else if (path.startsWith("/open-api/")) {
                answer = storeApi.answer(request, path.substring("/open-api".length()), false);
            } else if (path.startsWith("/api/v1/")) {
                answer = storeApi.answer(request, path.substring("/api/v1".length()), true);
            } else if (path.startsWith("/v1/")) {
                answer = storeApi.answer(request, path.substring("/v1".length()), true);
            } else {
                answer = file(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    /**
     * Package zips (/<guid>.zip) and files: the data file of the path's last name, or the one that
     * the data's "files" list gives for it (the images the code's preset package names); else 404.
     */
    private Answer file(String path) throws IOException, JSONException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.endsWith(".zip")) {
            byte[] zip = catalogue.zip(name.substring(0, name.length() - 4));
            return zip == null ? notFound() : new Answer(200, "application/zip", zip);
        }
        String kind = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (!kind.matches("png|jpg|jpeg|webp|gif|html|mp4")) {
            return notFound();
        }
        byte[] content = catalogue.file(catalogue.data.getJSONObject("files").optString(name, name));
        if (content == null) {
            return notFound();
        }
        String type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".html") ? "text/html;charset=UTF-8"
                : name.endsWith(".mp4") ? "video/mp4" : "image/png";
        return new Answer(200, type, content);
    }

    private static Answer notFound() {
        return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    String issueToken() throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + catalogue.data.getLong("token_lifetime_seconds") * 1000L);
        return token;
    }

    boolean tokenValid(String token) {
        Long expiry = token == null ? null : tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** Sorted "key=value" pairs of every parameter but the signature, joined by "&", values raw. */
    static String sortedPairs(Map<String, String> params) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!entry.getKey().equals("signature")) {
                joined.append(joined.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return joined.toString();
    }

    static String md5Upper(String text) {
        return Catalogue.md5Hex(text.getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    static Answer json(JSONObject json) {
        return new Answer(200, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: the path as sent, its query parameters, a form body's fields, and the body. */
    static final class Request {
        final String rawPath;
        final String path;
        final String origin;
        final Map<String, String> params;
        final Map<String, String> form;
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            rawPath = exchange.getRequestURI().getRawPath();
            path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            origin = "http://" + exchange.getRequestHeaders().getFirst("Host");
            params = decode(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? decode(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, String>();
        }

        JSONObject bodyJson() throws JSONException {
            return body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
        }

        private static Map<String, String> decode(String query) throws IOException {
            Map<String, String> map = new HashMap<String, String>();
            if (query != null && query.length() > 0) {
                for (String pair : query.split("&")) {
                    int equals = pair.indexOf('=');
                    String key = equals < 0 ? pair : pair.substring(0, equals);
                    String value = equals < 0 ? "" : pair.substring(equals + 1);
                    map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            return map;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
