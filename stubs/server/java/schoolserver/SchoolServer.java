/*
 * Stand-in for the school's server, which the app talks to and which is not part of this project.
 * A small HTTP server on this machine: the app posts a form (or a multipart upload) with a "tag" to
 * appconfig.api_url, and each tag is answered from an in-memory store that starts from seed.json beside
 * this folder and keeps what later calls add. The tags live in one class per group of screens.
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SchoolServer {

    /** The port appconfig.api_url names. */
    public static final int PORT = 8585;
    public static final String SEED = "stubs/server/seed.json";

    public interface Tag {
        Object answer(Call call) throws Exception;
    }

    /** A call refused because it carries no valid Authorization-Key. */
    static class Unauthorized extends Exception {
    }

    /** One request: its form fields, uploaded files and the signed-in user its key names. */
    public class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        String authKey;

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The user whose auth key the call carries. */
        public JSONObject user() throws Exception {
            String uid = authKey == null ? null : sessions.get(authKey);
            if (uid == null) {
                throw new Unauthorized();
            }
            return find("users", "uid", uid);
        }
    }

    public final JSONObject db;
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Tag> tags = new HashMap<>();
    private final HttpServer http;

    private SchoolServer(JSONObject seed) throws IOException {
        db = seed;
        Accounts.register(this);
        Home.register(this);
        NewsMail.register(this);
        Profiles.register(this);
        AttendanceExams.register(this);
        Records.register(this);
        Transport.register(this);
        http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        http.createContext("/api", this::handle);
        http.createContext("/files/", this::file);
        http.start();
    }

    /** Starts the server with a fresh copy of the seed. */
    public static SchoolServer start() throws Exception {
        String seed = new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8);
        return new SchoolServer(new JSONObject(seed));
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String tag, Tag answer) {
        tags.put(tag, answer);
    }

    public String newKey(String uid) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, uid);
        return key;
    }

    public String url(String path) {
        return "http://localhost:" + PORT + path;
    }

    /** The first object of the store's array whose field has that value, or null. */
    public JSONObject find(String array, String field, Object value) {
        JSONArray items = db.optJSONArray(array);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (String.valueOf(value).equals(item.optString(field))) {
                return item;
            }
        }
        return null;
    }

    public JSONArray list(String array) throws Exception {
        if (!db.has(array)) {
            db.put(array, new JSONArray());
        }
        return db.getJSONArray(array);
    }

    /** The next free numeric id of an array. */
    public int nextId(String array) throws Exception {
        int max = 0;
        JSONArray items = list(array);
        for (int i = 0; i < items.length(); i++) {
            max = Math.max(max, items.getJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Call call = read(exchange);
            Tag tag = tags.get(call.param("tag"));
            if (tag == null) {
                status = 404;
                body = new JSONObject().put("error", true).put("message", "Unknown tag " + call.param("tag")).toString();
            } else {
                synchronized (this) {
                    body = tag.answer(call).toString();
                }
            }
        } catch (Unauthorized e) {
            status = 401;
            body = "{\"error\":true,\"message\":\"Unauthorized\"}";
        } catch (Exception e) {
            status = 500;
            body = "{\"error\":true,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        synchronized (this) {
            data = stored.get(name);
        }
        if (data == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf" : "image/jpeg", data);
        }
    }

    final Map<String, byte[]> stored = new HashMap<>();

    /** Keeps an uploaded file and gives the address it is served at. */
    public String store(String name, byte[] data) {
        stored.put(name, data);
        return url("/files/" + name);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.authKey = exchange.getRequestHeaders().getFirst("Authorization-Key");
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(call, body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    call.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return call;
    }

    private static void multipart(Call call, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            int n = head.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            if (head.contains("filename=\"")) {
                call.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                call.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
