// Stands in for the app's mail backend: the HTTP server (loopback only), request parsing, the reply envelope.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The mail backend the app reaches in debug builds (UrlContainer: http://host:port/2.0.debug/...; the paths are
 * also served without the prefix). Replies are plain JSON in the envelope vic.common.network.HttpResponse reads,
 * or raw bytes for files and pictures. Usage: java backend.MailBackend [port, default 6001] [data dir].
 */
public class MailBackend {
    static final String PREFIX = "/2.0.debug";
    static final String SETTINGS = "stubs/backend/backend.properties";

    final Store store;
    final Map<String, byte[]> blobs = new HashMap<>();
    final Properties settings = new Properties();
    final File dataDir;
    final Accounts accounts;
    final Mail mail;
    private HttpServer server;
    private ExecutorService pool;

    public static void main(String[] args) throws IOException {
        MailBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 6001, args.length > 1 ? new File(args[1]) : null);
        System.out.println("mail backend stand-in on http://127.0.0.1:" + b.port() + PREFIX
                + (b.dataDir != null ? " (data in " + b.dataDir + ")" : ""));
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), keeping everything in memory. */
    public static MailBackend start(int port) throws IOException { return start(port, null); }

    public static MailBackend start(int port, File dataDir) throws IOException {
        MailBackend b = new MailBackend(dataDir);
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.server.createContext("/", b::handle);
        b.server.setExecutor(b.pool = Executors.newFixedThreadPool(4));
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    MailBackend(File dataDir) throws IOException {
        this.dataDir = dataDir;
        File settingsFile = findSettings();
        if (settingsFile != null) {
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(settingsFile), StandardCharsets.UTF_8)) {
                settings.load(in);
            }
        } else {
            System.err.println("mail backend stand-in: " + SETTINGS + " not found; no ad units, no known domains");
        }
        Store loaded = null;
        if (dataDir != null) {
            File state = new File(dataDir, "state.json");
            if (state.isFile()) loaded = JSON.parseObject(new String(readAll(new FileInputStream(state)), StandardCharsets.UTF_8), Store.class);
            File[] files = new File(dataDir, "blobs").listFiles();
            for (File f : files == null ? new File[0] : files) blobs.put(f.getName(), readAll(new FileInputStream(f)));
            new File(dataDir, "blobs").mkdirs();
        }
        store = loaded != null ? loaded : new Store();
        accounts = new Accounts(this);
        mail = new Mail(this);
    }

    /** System property backend.settings, else stubs/backend/backend.properties in the working dir or one above it. */
    private static File findSettings() {
        if (System.getProperty("backend.settings") != null) return new File(System.getProperty("backend.settings"));
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, SETTINGS).isFile()) return new File(dir, SETTINGS);
        }
        return null;
    }

    // ---------------------------------------------------------------- requests and replies

    static class Part {
        String filename, type;
        byte[] data;
    }

    static class Req {
        String method, path, host;
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        /** The account whose token the request used; it is charged the bytes served. */
        Store.Account account;

        String get(String key) { return p.get(key); }

        String get(String key, String def) {
            String v = p.get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        int getInt(String key, int def) {
            try {
                return Integer.parseInt(p.get(key).trim());
            } catch (Exception e) { return def; }
        }

        String baseUrl() { return "http://" + host + PREFIX; }
    }

    static class Reply {
        int status, http = 200;
        String error = "", rawType;
        Object data = "", meta = new JSONObject();
        byte[] raw;

        static Reply ok(Object data) {
            Reply r = new Reply();
            r.data = data == null ? "" : data;
            return r;
        }

        static Reply raw(byte[] bytes, String type) {
            Reply r = new Reply();
            r.raw = bytes;
            r.rawType = type == null ? "application/octet-stream" : type;
            return r;
        }

        static Reply notFound() {
            Reply r = raw("not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            r.http = 404;
            return r;
        }
    }

    /** An error reply, with a status as the app handles it: 13 bad password, 20 ended session, 1 anything else. */
    static class ApiError extends RuntimeException {
        final int status;
        final Object meta;

        ApiError(int status, String message) { this(status, message, null); }

        ApiError(int status, String message, Object meta) {
            super(message);
            this.status = status;
            this.meta = meta;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int http = 200;
        try {
            Req r = parse(ex);
            synchronized (store) {
                Reply out;
                try {
                    out = route(r);
                } catch (ApiError e) {
                    out = new Reply();
                    out.status = e.status;
                    out.error = e.getMessage();
                    out.meta = e.meta != null ? e.meta : out.meta;
                }
                if (out.raw != null) {
                    body = out.raw;
                    type = out.rawType;
                    http = out.http;
                } else {
                    JSONObject context = Store.obj("status", out.status, "errorMessage", out.error,
                            "internalMessage", out.status == 0 ? "" : out.error, "shouldRetry", false);
                    body = JSON.toJSONString(Store.obj("context", context, "data", out.data, "meta_data", out.meta,
                            "uuid", Store.randomHex(8), "total", out.data instanceof JSONArray ? ((JSONArray) out.data).size() : 0),
                            SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
                }
                if (r.account != null && http == 200) store.countTraffic(r.account, body.length, 0);
                if (!"GET".equals(r.method)) save();
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
            http = 500;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Reply route(Req r) {
        switch (r.path) {
            case "/register": return accounts.register(r);
            case "/unregister": return accounts.unregister(r);
            case "/register/device": return accounts.registerDevice(r);
            case "/provider/get": return accounts.provider(r);
            case "/pub/domain/typeahead": return accounts.typeahead(r);
            case "/folders": return accounts.folders(r, false);
            case "/categories": return accounts.folders(r, true);
            case "/userfolders/update": return accounts.userFolders(r);
            case "/profile/get": return Reply.ok(accounts.profile(r, auth(r, r.get("token"))));
            case "/profile/put": return accounts.putProfile(r);
            case "/profilepic/put": return accounts.putPhoto(r);
            case "/timezone/update": return accounts.timezone(r);
            case "/contacts/list": return accounts.contacts(r);
            case "/contacts/put": return accounts.putContacts(r);
            case "/icon_notification_setting/settings/put": return accounts.setNotification(r);
            case "/traffic": return accounts.traffic(r);
            case "/vip/subscription": return accounts.subscribe(r);
            case "/vip/subscription/check": return accounts.checkVip(r);
            case "/ad/units": return accounts.adUnits(r);
            case "/ping": return accounts.ping(r, "event");
            case "/ping/device": return accounts.ping(r, "device");
            case "/avatar": return accounts.avatar(r);
            case "/messages/send": return mail.send(r);
            case "/threads/list": return mail.threadsList(r);
            case "/threads/all": return mail.threadsAll(r);
            case "/threads": return mail.messageList(r);
            case "/messages": return mail.detail(r, false);
            case "/messages/origin": return mail.detail(r, true);
            case "/threads/update": case "/threads/move": case "/messages/update": case "/messages/move": case "/messages/snooze":
                return mail.directCommand(r);
            case "/search": return mail.search(r);
            case "/attachments/list": return mail.attachmentList(r);
            case "/files/download": return mail.download(r);
            case "/pub/thumbnail": return mail.thumbnail(r);
            default:
                byte[] pic = r.path.startsWith("/files/pic/") ? blobs.get(r.path.substring(11)) : null;
                return pic == null ? Reply.notFound() : Reply.raw(pic, Mail.imageType(pic));
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        path = path.startsWith(PREFIX + "/") ? path.substring(PREFIX.length()) : path;
        r.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host != null ? host : "127.0.0.1:" + port();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, ct, r);
        } else {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), r.p);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** multipart/form-data: fields go to p, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String contentType, Req r) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) throw new ApiError(1, "multipart body without boundary");
        String boundary = contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (pos >= 0) {
            int start = pos + boundary.length() + 4; // "--" boundary CRLF
            int headerEnd = indexOf(body, blank, start);
            int end = indexOf(body, next, start);
            if (headerEnd < 0 || end < 0 || headerEnd > end) break;
            Part part = new Part();
            String name = null;
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    part.filename = headerParam(line, "filename");
                } else if (line.toLowerCase().startsWith("content-type:")) {
                    part.type = line.substring(13).trim();
                }
            }
            part.data = new byte[end - headerEnd - 4];
            System.arraycopy(body, headerEnd + 4, part.data, 0, part.data.length);
            if (name != null && part.filename != null) r.files.put(name, part);
            else if (name != null) r.p.put(name, new String(part.data, StandardCharsets.UTF_8));
            pos = end + 2;
        }
    }

    private static String headerParam(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replaceAll("^\"|\"$", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    // ---------------------------------------------------------------- shared helpers

    /** The account of token (charged for the reply); see account(). */
    Store.Account auth(Req r, String token) {
        Store.Account a = account(token);
        r.account = r.account == null ? a : r.account;
        return a;
    }

    /** The account holding token; 20 with client_errors for a token UNREGISTER ended, 1 for an unknown one. */
    Store.Account account(String token) {
        String email = store.tokens.get(token);
        if (email != null) return store.accounts.get(email);
        String gone = store.revoked.get(token);
        if (gone != null) {
            JSONObject item = Store.obj("owner_email", gone, "error_code", 20, "error_string", "session ended, sign in again");
            throw new ApiError(20, "the session of " + gone + " was ended", Store.obj("client_errors", Store.arr(java.util.Collections.singletonList(item))));
        }
        throw new ApiError(1, token == null || token.isEmpty() ? "token missing" : "unknown token");
    }

    /** The accounts of a JSON list of tokens (the app also sends a single token under the plural key). */
    List<Store.Account> accountsOf(Req r, String key) {
        String s = r.get(key, "").trim();
        List<Object> tokens = s.startsWith("[") ? JSON.parseArray(s) : new ArrayList<Object>();
        if (!s.isEmpty() && !s.startsWith("[")) tokens.add(s);
        if (tokens.isEmpty()) throw new ApiError(1, key + " missing");
        List<Store.Account> list = new ArrayList<>();
        for (Object t : tokens) {
            Store.Account a = auth(r, String.valueOf(t));
            if (!list.contains(a)) list.add(a);
        }
        return list;
    }

    String putBlob(byte[] data) {
        String id = store.newId() + "-" + Store.randomHex(4);
        blobs.put(id, data);
        if (dataDir != null) {
            try (OutputStream out = new FileOutputStream(new File(new File(dataDir, "blobs"), id))) {
                out.write(data);
            } catch (IOException e) { throw new IllegalStateException(e); }
        }
        return id;
    }

    private void save() throws IOException {
        if (dataDir == null) return;
        File tmp = new File(dataDir, "state.json.tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(JSON.toJSONString(store).getBytes(StandardCharsets.UTF_8));
        }
        if (!tmp.renameTo(new File(dataDir, "state.json"))) throw new IOException("cannot write " + dataDir + "/state.json");
    }
}
