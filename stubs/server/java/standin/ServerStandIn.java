// Server stand-in: a small local HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1:18089 that answers
// the endpoints the app calls, from its data set (stubs/server/data) and from what earlier calls stored.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class ServerStandIn {
    public static final int PORT = 18089;
    public static final Gson GSON = new Gson();

    /** A request as the handlers see it: the service (first path segment), the method and the parameters. */
    public static class Req {
        public String service, method, verb;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new HashMap<String, String>();
        public byte[] body = new byte[0];

        public String get(String key) {
            return params.get(key);
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** Answers one method; returns the JSON to send (or a Raw answer). */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** A plain answer with its own status and body. */
    public static class Raw {
        final int status;
        final String body;

        public Raw(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static ServerStandIn instance;

    private final HttpServer server;
    /** service group ("music", "account", "billing") -> method -> route */
    private final Map<String, Map<String, Route>> routes = new HashMap<String, Map<String, Route>>();
    /** first path segment -> service group */
    private final Map<String, String> groups = new HashMap<String, String>();
    public final Map<String, JsonArray> data = new HashMap<String, JsonArray>();
    /** every request, in order: "service/method" */
    public final Accounts accounts = new Accounts();
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** methods ("api/chart") answered with an error envelope while listed: how a test makes one fail */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized ServerStandIn start() {
        if (instance == null) {
            try {
                instance = new ServerStandIn();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    private ServerStandIn() throws Exception {
        loadData(new File("stubs/server/data"));
        groups.put("api", "music");
        for (String s : new String[]{"vegaid", "zenid", "sandbox-vegaid", "sandbox-zenid"}) {
            groups.put(s, "account");
        }
        for (String s : new String[]{"billing", "billingzenid", "sandbox-billing", "sandbox-billingzenid"}) {
            groups.put(s, "billing");
        }
        groups.put("logs", "logs");
        groups.put("collect", "collect");
        groups.put("lordatra", "lordatra");
        MusicApi.register(this);
        SearchApi.register(this);
        AccountApi.register(this);
        BillingApi.register(this);
        PlayerApi.register(this);
        VideoApi.register(this);
        LibraryApi.register(this);
        PushApi.register(this);
        server = bind();
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        });
        server.start();
    }

    /** Binds the port; while another run holds it, waits for it (runs on this machine share the one port). */
    private static HttpServer bind() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException e) {
                if (i >= 600) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    private void loadData(File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().endsWith(".json")) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                data.put(f.getName().replace(".json", ""), new JsonParser().parse(text).getAsJsonArray());
            }
        }
    }

    public void route(String group, String method, Route route) {
        Map<String, Route> m = routes.get(group);
        if (m == null) {
            m = new HashMap<String, Route>();
            routes.put(group, m);
        }
        m.put(method, route);
    }

    /** The route registered so far for a method (null when none), for an area that extends it. */
    Route routeOf(String group, String method) {
        Map<String, Route> m = routes.get(group);
        return m == null ? null : m.get(method);
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        String body;
        try {
            Req req = parse(ex);
            log.add(req.service + "/" + req.method);
            Map<String, Route> m = routes.get(groups.get(req.service));
            Route r = m == null ? null : m.get(req.method);
            if (failing.contains(req.service + "/" + req.method)) {
                body = envelope(1, "Lỗi máy chủ", null).toString();
            } else if (r == null) {
                status = 404;
                body = "{\"errorCode\":404,\"errorMsg\":\"not found\"}";
            } else {
                Object out = r.handle(req);
                if (out instanceof Raw) {
                    status = ((Raw) out).status;
                    body = ((Raw) out).body;
                } else {
                    body = out instanceof JsonElement ? out.toString() : GSON.toJson(out);
                }
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"errorCode\":500,\"errorMsg\":\"" + e + "\"}";
        }
        try {
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
            if (status != 204) {
                OutputStream os = ex.getResponseBody();
                os.write(bytes);
                os.close();
            }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex) throws Exception {
        Req req = new Req();
        req.verb = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        int slash = path.indexOf('/');
        req.service = slash < 0 ? path : path.substring(0, slash);
        req.method = slash < 0 ? "" : path.substring(slash + 1);
        if (req.method.endsWith("/")) {
            req.method = req.method.substring(0, req.method.length() - 1);
        }
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        decodeForm(ex.getRequestURI().getRawQuery(), req.params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        req.body = buf.toByteArray();
        String type = req.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(req.body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    static void decodeForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    /** The music API's envelope. */
    public static JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMsg", msg);
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return o;
    }
}
