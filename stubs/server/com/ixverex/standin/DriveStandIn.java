// Stand-in for the Google Drive v3 REST server: about, files list/get/delete and resumable create, kept in memory, over HTTPS.
package com.ixverex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DriveStandIn {
    public static final long LIMIT = 15L * 1024 * 1024 * 1024;
    private static final List<String> DEFAULT_FIELDS = Arrays.asList("kind", "id", "name", "mimeType");
    private static final Gson GSON = new Gson();

    /** A stored Drive file; {@code bytes} is its content. */
    public static final class StoredFile {
        public final String id;
        public final String name;
        public final String mimeType;
        public final List<String> parents;
        public final byte[] bytes;
        public final String createdTime;

        StoredFile(String id, String name, String mimeType, List<String> parents, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.parents = parents;
            this.bytes = bytes;
            this.createdTime = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        }
    }

    private static final class Session {
        final JsonObject metadata;
        final String contentType;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Session(JsonObject metadata, String contentType) {
            this.metadata = metadata;
            this.contentType = contentType;
        }
    }

    private final Map<String, StoredFile> files = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private DriveStandIn(HttpsServer server) {
        this.server = server;
    }

    /** Serves https://www.googleapis.com/ on port 443 of the address the hosts file gives it (127.0.0.1) with the certificate in the PKCS12 key store. */
    public static DriveStandIn start(String keystorePath, String password) throws IOException, GeneralSecurityException {
        char[] pw = password.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystorePath)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.googleapis.com"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        DriveStandIn drive = new DriveStandIn(server);
        server.createContext("/", drive::handle);
        server.setExecutor(drive.executor);
        server.start();
        return drive;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The stored files by id, in creation order (a live view). */
    public Map<String, StoredFile> files() {
        return files;
    }

    /** The content of the first stored file with this name, or null. */
    public byte[] bytesOf(String name) {
        synchronized (files) {
            for (StoredFile f : files.values()) {
                if (f.name.equals(name)) return f.bytes;
            }
        }
        return null;
    }

    /** Puts a file into the Drive as if the app had uploaded it; returns its id. */
    public String add(String name, String mimeType, byte[] bytes) {
        StoredFile f = new StoredFile(newId(), name, mimeType, Collections.singletonList("root"), bytes);
        files.put(f.id, f);
        return f.id;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(ex, 401, "Request is missing required authentication credential.");
                return;
            }
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (method.equals("GET") && path.equals("/drive/v3/about")) {
                about(ex);
            } else if (method.equals("GET") && path.equals("/drive/v3/files")) {
                list(ex, query.get("fields"));
            } else if (path.startsWith("/drive/v3/files/") && (method.equals("GET") || method.equals("DELETE"))) {
                StoredFile f = files.get(path.substring("/drive/v3/files/".length()));
                if (f == null) {
                    error(ex, 404, "File not found: " + path.substring("/drive/v3/files/".length()) + ".");
                } else if (method.equals("DELETE")) {
                    files.remove(f.id);
                    ex.sendResponseHeaders(204, -1);
                } else if ("media".equals(query.get("alt"))) {
                    media(ex, f);
                } else {
                    json(ex, 200, fileJson(f, fieldList(query.get("fields"))));
                }
            } else if (path.equals("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
                if (method.equals("POST")) {
                    initiate(ex);
                } else if (method.equals("PUT")) {
                    chunk(ex, query.get("upload_id"), query.get("fields"));
                } else {
                    error(ex, 405, "Method not allowed.");
                }
            } else {
                error(ex, 404, "Not found: " + method + " " + path);
            }
        } finally {
            ex.close();
        }
    }

    private void about(HttpExchange ex) throws IOException {
        long usage = 0;
        synchronized (files) {
            for (StoredFile f : files.values()) usage += f.bytes.length;
        }
        Map<String, Object> quota = new LinkedHashMap<>();
        quota.put("limit", String.valueOf(LIMIT));
        quota.put("usage", String.valueOf(usage));
        quota.put("usageInDrive", String.valueOf(usage));
        quota.put("usageInDriveTrash", "0");
        Map<String, Object> about = new LinkedHashMap<>();
        about.put("kind", "drive#about");
        about.put("storageQuota", quota);
        json(ex, 200, about);
    }

    private void list(HttpExchange ex, String fields) throws IOException {
        // fields is "files(a,b,...)" as the app asks, or absent for Drive's default file fields
        List<String> names = DEFAULT_FIELDS;
        if (fields != null && fields.startsWith("files(") && fields.endsWith(")")) {
            names = fieldList(fields.substring("files(".length(), fields.length() - 1));
        } else if ("*".equals(fields)) {
            names = null;
        }
        List<Object> out = new ArrayList<>();
        synchronized (files) {
            for (StoredFile f : files.values()) out.add(fileJson(f, names));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        if (fields == null) {
            body.put("kind", "drive#fileList");
            body.put("incompleteSearch", false);
        }
        body.put("files", out);
        json(ex, 200, body);
    }

    private void media(HttpExchange ex, StoredFile f) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", f.mimeType);
        if (range == null || f.bytes.length == 0) {
            send(ex, 200, f.bytes);
            return;
        }
        // "bytes=first-last" or "bytes=first-"
        String[] se = range.substring("bytes=".length()).split("-", -1);
        int first = Integer.parseInt(se[0]);
        int last = se[1].isEmpty() ? f.bytes.length - 1 : Math.min(Integer.parseInt(se[1]), f.bytes.length - 1);
        if (first > last) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + f.bytes.length);
            error(ex, 416, "Request range not satisfiable");
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + f.bytes.length);
        send(ex, 206, Arrays.copyOfRange(f.bytes, first, last + 1));
    }

    private void initiate(HttpExchange ex) throws IOException {
        byte[] body = body(ex);
        JsonObject metadata = body.length == 0 ? new JsonObject()
                : GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, new Session(metadata, ex.getRequestHeaders().getFirst("X-Upload-Content-Type")));
        ex.getResponseHeaders().set("Location",
                "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
        send(ex, 200, new byte[0]);
    }

    private void chunk(HttpExchange ex, String uploadId, String fields) throws IOException {
        Session s = uploadId == null ? null : sessions.get(uploadId);
        if (s == null) {
            error(ex, 404, "No upload session " + uploadId);
            return;
        }
        byte[] data = body(ex);
        // "bytes first-last/total", "bytes first-last/*" or "bytes */total" (a status query or an empty file)
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        String spec = range == null ? "*/*" : range.substring("bytes ".length());
        String total = spec.substring(spec.indexOf('/') + 1);
        synchronized (s) {
            if (!spec.startsWith("*")) {
                long first = Long.parseLong(spec.substring(0, spec.indexOf('-')));
                if (first != s.received.size()) {
                    error(ex, 400, "Chunk starts at " + first + ", expected " + s.received.size());
                    return;
                }
                s.received.write(data);
            }
            if (total.equals("*") || Long.parseLong(total) > s.received.size()) {
                if (s.received.size() > 0) {
                    ex.getResponseHeaders().set("Range", "bytes=0-" + (s.received.size() - 1));
                }
                ex.sendResponseHeaders(308, -1);
                return;
            }
        }
        sessions.remove(uploadId);
        String name = s.metadata.has("name") ? s.metadata.get("name").getAsString() : "Untitled";
        String mimeType = s.metadata.has("mimeType") ? s.metadata.get("mimeType").getAsString()
                : s.contentType != null ? s.contentType : "application/octet-stream";
        List<String> parents = new ArrayList<>();
        if (s.metadata.has("parents")) {
            s.metadata.getAsJsonArray("parents").forEach(p -> parents.add(p.getAsString()));
        }
        StoredFile f = new StoredFile(newId(), name, mimeType, parents, s.received.toByteArray());
        files.put(f.id, f);
        json(ex, 200, fileJson(f, fieldList(fields)));
    }

    private static Map<String, Object> fileJson(StoredFile f, List<String> names) {
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("kind", "drive#file");
        all.put("id", f.id);
        all.put("name", f.name);
        all.put("mimeType", f.mimeType);
        all.put("parents", f.parents);
        // Drive gives no size for its own documents (Docs, Sheets, folders).
        if (!f.mimeType.startsWith("application/vnd.google-apps.")) all.put("size", String.valueOf(f.bytes.length));
        all.put("createdTime", f.createdTime);
        all.put("modifiedTime", f.createdTime);
        all.put("starred", false);
        if (names == null) return all;
        Map<String, Object> some = new LinkedHashMap<>();
        for (String n : names) {
            if (all.containsKey(n)) some.put(n, all.get(n));
        }
        return some;
    }

    /** null for "*", Drive's default file fields when absent, else the comma-separated names. */
    private static List<String> fieldList(String fields) {
        if (fields == null) return DEFAULT_FIELDS;
        if (fields.trim().equals("*")) return null;
        List<String> names = new ArrayList<>();
        for (String n : fields.split(",")) names.add(n.trim());
        return names;
    }

    private static String newId() {
        return "1" + UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("code", code);
        err.put("message", message);
        json(ex, code, Collections.singletonMap("error", err));
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, code, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
