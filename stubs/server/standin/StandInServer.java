package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for every server the app talks to, in one process:
 * <ul>
 * <li>the backend {@code http://service.example:8004/ForestApp/} ({@code Server/APPServer/*.ashx?action=...},
 * see {@link Backend}; the dispatch actions in {@link DispatchActions}), its stored files ({@code Files/<name>})
 * and its H5 pages ({@code h5/...}, see {@link Pages});</li>
 * <li>the channel/update/log-config servers {@code updates.example}, {@code platform.example},
 * {@code logconfig.example} ({@code /CommSvc/GetValue.aspx}: channel list, update check, APK download, log host);</li>
 * <li>the log upload at the log host ({@code Server/DataLogServer.ashx?action=InsertLog}, log host
 * {@code http://logs.example/});</li>
 * <li>the map SDK's reverse geocoder {@code http://api.tianditu.gov.cn/geocoder}.</li>
 * </ul>
 * It routes by the Host (of the absolute request target a proxied client sends) and the path, keeps its
 * state in memory ({@link Store}) and answers from it.
 *
 * <p>Use: {@link #start()} starts it once per JVM (per class loader) on 127.0.0.1 with a free port and points
 * the JVM proxy setting at it ({@code http.proxyHost}, {@code http.proxyPort}, empty {@code http.nonProxyHosts},
 * and {@code https.proxyHost}/{@code https.proxyPort}, so no request leaves this machine),
 * so the app's OkHttp and HttpURLConnection requests for all those hosts reach it with their URLs unchanged.
 * {@link #main} runs it standalone (port from args[0], default 8004).
 *
 * <p>For tests: the seeded accounts are the constants below; {@link #records()}, {@link #record(String)},
 * {@link #events()}, {@link #event(String)}, {@link #file(String)}, {@link #logs()}, {@link #dispatch(String)},
 * {@link #cases()} and {@link #account(String)} return the stored state (read it under {@code synchronized
 * (server.store)} if the app may still be writing); {@link #setLatestVersion} changes the version the update
 * check offers (seeded: 1.5.0.18, the app's own).
 */
public final class StandInServer {

    public static final String RANGER = "ranger", RANGER_PASSWORD = "ranger123";           // 03002
    public static final String SUPERVISOR = "supervisor", SUPERVISOR_PASSWORD = "super123"; // 03001
    public static final String PROVINCE = "province", PROVINCE_PASSWORD = "province123";    // 01001
    public static final String CITY = "city", CITY_PASSWORD = "city123";                    // 02001

    /** A 1x1 PNG: icons and video thumbnails. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StandInServer instance;

    public final Store store = new Store();
    private final MockWebServer server = new MockWebServer();
    private final Backend backend = new Backend(this);
    private final Pages pages = new Pages(this);

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(instance.port()));
            System.setProperty("http.nonProxyHosts", "");
            // https too (libraries' own reports, e.g. the X5 web view's log): they reach no host but this one
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(instance.port()));
        }
        return instance;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8004);
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port() + "/ (use it as the HTTP proxy, or as service.example:8004)");
    }

    private StandInServer(int port) throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return route(parse(request));
                } catch (Throwable t) {
                    t.printStackTrace();
                    return reply(500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public int port() {
        return server.getPort();
    }

    // ---- accessors for tests ----
    public List<Store.Record> records() {
        synchronized (store) {
            return new ArrayList<>(store.records);
        }
    }

    /** The patrol record of a patrol guid, or null. */
    public Store.Record record(String guid) {
        synchronized (store) {
            return store.recordByGuid(guid);
        }
    }

    public List<Store.Event> events() {
        synchronized (store) {
            return new ArrayList<>(store.events);
        }
    }

    /** The event reported with this UID, or null. */
    public Store.Event event(String uid) {
        synchronized (store) {
            for (Store.Event e : store.events) if (uid.equals(e.uid)) return e;
            return null;
        }
    }

    /** A stored file by its stored name (the {@code filename=} value of its URL), or null. */
    public Store.StoredFile file(String name) {
        synchronized (store) {
            return store.files.get(name);
        }
    }

    public List<Store.LogEntry> logs() {
        synchronized (store) {
            return new ArrayList<>(store.logs);
        }
    }

    public Store.Dispatch dispatch(String id) {
        synchronized (store) {
            return store.dispatch(id);
        }
    }

    public List<Store.Case> cases() {
        synchronized (store) {
            return new ArrayList<>(store.cases);
        }
    }

    public Store.Account account(String login) {
        synchronized (store) {
            return store.byLogin(login);
        }
    }

    /** The version the update check answers with (its last digit decides forced/optional/red dot). */
    public void setLatestVersion(String version, String desc) {
        synchronized (store) {
            store.latestVersion = version;
            store.latestDesc = desc;
        }
    }

    // ---- requests ----
    static final class Part {
        String name, filename, contentType;
        byte[] bytes;
    }

    /** A parsed request: query, form and multipart text fields in one case-insensitive map, file parts apart. */
    static final class Req {
        String method, host, hostPort, path;
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final List<Part> files = new ArrayList<>();
        Store.Account user;

        /** The first present parameter among the names (case-insensitive). */
        String p(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null) return v;
            }
            return null;
        }

        String p0(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        Double d(String... names) {
            try {
                String v = p(names);
                return v == null || v.isEmpty() ? null : Double.valueOf(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** The app's base for this request ("http://service.example:8004/ForestApp/"). */
        String base() {
            String low = path.toLowerCase();
            int i = low.indexOf("/server/");
            if (i < 0) i = low.indexOf("/files/");
            if (i < 0) i = low.indexOf("/h5/");
            String prefix = i < 0 ? "" : path.substring(0, i);
            while (prefix.endsWith("/")) prefix = prefix.substring(0, prefix.length() - 1);
            return "http://" + hostPort + prefix + "/";
        }
    }

    private static Req parse(RecordedRequest rr) {
        Req r = new Req();
        String line = rr.getRequestLine();
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        r.method = rr.getMethod();
        r.hostPort = rr.getHeader("Host");
        if (target.regionMatches(true, 0, "http://", 0, 7)) {
            int slash = target.indexOf('/', 7);
            r.hostPort = target.substring(7, slash < 0 ? target.length() : slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        if (r.hostPort == null) r.hostPort = "127.0.0.1";
        r.host = r.hostPort.replaceAll(":\\d+$", "").toLowerCase();
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) form(target.substring(q + 1), r.params);
        byte[] body = rr.getBody().readByteArray();
        String type = rr.getHeader("Content-Type");
        if (body.length > 0 && type != null) {
            if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), r.params);
            } else if (type.toLowerCase().startsWith("multipart/")) {
                multipart(body, type, r);
            }
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s; // raw text such as the geocoder's unencoded postStr
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private static void multipart(byte[] body, String type, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the delimiter
            byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String disposition = "", ctype = null;
            for (String h : head.split("\r\n")) {
                int c = h.indexOf(':');
                if (c < 0) continue;
                String hn = h.substring(0, c).trim();
                if (hn.equalsIgnoreCase("Content-Disposition")) disposition = h.substring(c + 1).trim();
                if (hn.equalsIgnoreCase("Content-Type")) ctype = h.substring(c + 1).trim();
            }
            Matcher nm = NAME.matcher(disposition.replaceFirst("(?i)^form-data", ""));
            Matcher fm = FILENAME.matcher(disposition);
            String name = nm.find() ? nm.group(1) : "";
            if (fm.find()) {
                Part p = new Part();
                p.name = name;
                p.filename = fm.group(1);
                p.contentType = ctype;
                p.bytes = content;
                r.files.add(p);
            } else {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- routing ----
    private MockResponse route(Req r) {
        String low = r.path.toLowerCase();
        switch (r.host) {
            case "updates.example":
            case "platform.example":
            case "logconfig.example":
                return low.equals("/commsvc/getvalue.aspx") ? commSvc(r) : notFound();
            case "api.tianditu.gov.cn":
                return low.equals("/geocoder") ? geocoder(r) : notFound();
            default:
                if (low.contains("/server/") && low.endsWith(".ashx")) return backend.handle(r);
                if (low.contains("/files/")) return download(r.path.substring(low.lastIndexOf("/files/") + 7));
                if (low.contains("/h5/")) return pages.handle(r, r.path.substring(low.indexOf("/h5/") + 4));
                return notFound();
        }
    }

    /** C1 channel list, C2 log host, C3 update check, C4 APK download. */
    private MockResponse commSvc(Req r) {
        String type = r.p0("type", ""), key = r.p0("key", "");
        synchronized (store) {
            if (type.equals("commonstr") && key.equals("forestapp_weburl")) {
                StringBuilder b = new StringBuilder();
                for (Map.Entry<String, String> e : store.channels.entrySet()) {
                    if (b.length() > 0) b.append(';');
                    b.append(e.getKey()).append(',').append(e.getValue());
                }
                return json(m("State", 1, "Msg", "", "Data", b.toString()));
            }
            if (type.equals("commonstr") && key.equals("datalog_weburl")) {
                StringBuilder b = new StringBuilder();
                for (String channel : store.channels.keySet()) {
                    if (b.length() > 0) b.append(';');
                    b.append(channel).append(',').append(store.logHost);
                }
                return json(m("State", 1, "Msg", "", "Data", b.toString()));
            }
            if (type.equals("checksoftupdated")) {
                if (!key.equalsIgnoreCase(store.softKey)) return json(m("State", 0, "Msg", "未找到软件 " + key));
                return json(m("State", 1, "Msg", "", "Version", store.latestVersion, "Desc", store.latestDesc));
            }
            if (type.equals("getnewestsoft") && key.equalsIgnoreCase(store.softKey)) {
                return reply(200, "application/vnd.android.package-archive", apk(store.latestVersion))
                        .setHeader("Content-Disposition", "attachment; filename=\"ForestManager_" + store.latestVersion + ".apk\"");
            }
        }
        return notFound();
    }

    /** The seeded release as a (stand-in) APK archive. */
    private static byte[] apk(String version) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                // The archive holds only a plain-text AndroidManifest.xml entry. A real Android
                // package has a compiled binary manifest, its code and a signature, so Android's
                // package installer would reject this file.
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"com.brarilin.glt\" android:versionName=\"" + version + "\"/>")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** M5: the map SDK's reverse geocoder, {@code postStr={"lon":..,"lat":..}}. */
    private MockResponse geocoder(Req r) {
        JsonObject post;
        try {
            post = new JsonParser().parse(r.p0("postStr", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(m("status", "1", "msg", "postStr"));
        }
        if (!post.has("lon") || !post.has("lat")) return json(m("status", "1", "msg", "lon/lat"));
        if (r.p0("tk", "").isEmpty()) return json(m("status", "1", "msg", "tk")); // the key is required
        synchronized (store) {
            // The result comes from Store.address, which picks the nearest of a few seeded places
            // and falls back to a bare longitude/latitude string beyond 50 km. The public Tianditu
            // geocoder instead resolves real addresses for any coordinate.
            return json(m("status", "0", "msg", "ok",
                    "result", store.address(post.get("lon").getAsDouble(), post.get("lat").getAsDouble())));
        }
    }

    /** F3: a stored file, with Content-Length. */
    private MockResponse download(String name) {
        Store.StoredFile f;
        synchronized (store) {
            f = store.files.get(decode(name));
        }
        if (f == null) return notFound();
        return reply(200, f.contentType == null ? "application/octet-stream" : f.contentType, f.bytes);
    }

    /** The absolute URL of a stored file, carrying {@code filename=<stored name>}. */
    static String url(Req r, String storedName) {
        return storedName == null || storedName.isEmpty() ? "" : r.base() + "Files/" + storedName + "?filename=" + storedName;
    }

    // ---- replies ----
    static MockResponse reply(int code, String type, byte[] body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(new Buffer().write(body));
    }

    static MockResponse json(Object o) {
        return reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static MockResponse html(String page) {
        return reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static MockResponse notFound() {
        return reply(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** An ordered JSON object from key/value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
}
