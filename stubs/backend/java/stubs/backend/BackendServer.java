// Stand-in for the app's own backend server (not available): a small HTTP server keeping its state
// in memory. Volley modes at /native_api/<mode>.php, Retrofit paths under /native_api/, and every
// uploaded or generated file served back at its own path (it is also the photo and stamp host, which
// the app reaches over https: that is served on a second port with the key of javax.net.ssl.trustStore).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    /** Path prefix of the app's API (GlobalVars.api). */
    public static final String API = "/native_api";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Route groups, created and registered in this order; missing classes are skipped. */
    private static final String[] ROUTE_CLASSES = {
            "stubs.backend.AccountRoutes", "stubs.backend.FamilyRoutes", "stubs.backend.PostRoutes",
            "stubs.backend.AlbumRoutes", "stubs.backend.StampRoutes", "stubs.backend.MiscRoutes",
            "stubs.backend.NewsRoutes", "stubs.backend.SchoolRoutes", "stubs.backend.HealthRoutes",
            "stubs.backend.StoreRoutes",
    };

    private static class Route {
        final String method;
        final String[] parts;
        final boolean session;
        final Handler handler;
        Route(String method, String pattern, boolean session, Handler handler) {
            this.method = method; this.parts = pattern.split("/", -1); this.session = session; this.handler = handler;
        }
    }

    public final State state = new State();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    private BackendServer() { }

    /**
     * Starts a server on the port (0 = any free port) of 127.0.0.1 and, where tlsPort isn't -1, an
     * https one on tlsPort, and returns at once.
     */
    public static BackendServer start(int port, int tlsPort) {
        BackendServer s = new BackendServer();
        try {
            s.state.seed = loadSeed();
            for (String cn : ROUTE_CLASSES) {
                Class<?> c;
                try { c = Class.forName(cn); } catch (ClassNotFoundException e) { continue; }
                ((Routes) c.getDeclaredConstructor().newInstance()).register(s);
            }
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::serve);
            s.http.start();
            if (tlsPort != -1) {
                String store = System.getProperty("javax.net.ssl.trustStore");
                char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(new File(store).toPath())) { ks.load(in, pass); }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 50);
                s.https.setHttpsConfigurator(new HttpsConfigurator(tls));
                s.https.setExecutor(s.pool);
                s.https.createContext("/", s::serve);
                s.https.start();
            }
        } catch (Exception e) {
            throw new RuntimeException("backend stand-in failed to start", e);
        }
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** "127.0.0.1:<port>", what the app's host / s3photo_host settings name. */
    public String host() { return "127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : -1);
        System.out.println("backend stand-in listening on http://" + s.host());
        Thread.currentThread().join();
    }

    // ---- registration ----

    /**
     * Registers a handler for a method ("GET", "POST", "PUT", "DELETE" or "*") and a path pattern;
     * a "{name}" segment matches any one segment (Req.pathVar(name)). No session check.
     */
    public void route(String method, String pattern, Handler h) { routes.add(new Route(method, pattern, false, h)); }

    /** Like route, but answers HTTP 403 when the request has no valid session cookie. */
    public void authRoute(String method, String pattern, Handler h) { routes.add(new Route(method, pattern, true, h)); }

    /** A Volley mode: GET and POST of /native_api/<mode>.php, session required (403 otherwise). */
    public void mode(String mode, Handler h) { authRoute("*", API + "/" + mode + ".php", h); }

    /** A Volley mode that needs no session (login, registration, reAuth...). */
    public void openMode(String mode, Handler h) { route("*", API + "/" + mode + ".php", h); }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req(this, ex);
            resp = dispatch(r);
        } catch (Resp.Fail f) {
            resp = f.resp;
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.text(500, String.valueOf(e));
        }
        write(ex, resp);
    }

    private Resp dispatch(Req r) throws Exception {
        String[] segs = r.path.split("/", -1);
        for (Route rt : routes) {
            if (!rt.method.equals("*") && !rt.method.equals(r.method)) continue;
            if (!match(rt.parts, segs, r)) continue;
            synchronized (state) {
                if (rt.session && r.user() == null) return Resp.forbidden();
                try {
                    Object o = rt.handler.handle(r);
                    return o instanceof Resp ? (Resp) o : Resp.json(o);
                } catch (Resp.Fail f) {
                    return f.resp;
                }
            }
        }
        if (r.method.equals("GET") || r.method.equals("HEAD")) {
            State.StoredFile f = state.file(java.net.URLDecoder.decode(r.path, "UTF-8"));
            if (f != null) return Resp.bytes(f.data, f.contentType);
        }
        System.err.println("backend stand-in: no route for " + r.method + " " + r.path);
        return Resp.notFound();
    }

    private static boolean match(String[] pat, String[] segs, Req r) {
        if (pat.length != segs.length) return false;
        r.pathVars.clear();
        for (int i = 0; i < pat.length; i++) {
            String p = pat[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                try { r.pathVars.put(p.substring(1, p.length() - 1), java.net.URLDecoder.decode(segs[i], "UTF-8")); }
                catch (Exception e) { r.pathVars.put(p.substring(1, p.length() - 1), segs[i]); }
            } else if (!p.equals(segs[i])) {
                return false;
            }
        }
        return true;
    }

    private static void write(HttpExchange ex, Resp resp) throws IOException {
        byte[] out = resp.bytes != null ? resp.bytes
                : GSON.toJson(resp.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        for (java.util.Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(resp.code, head ? -1 : out.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    // ---- seed ----

    /** seed.json from -Dbackend.seed, stubs/backend/seed.json under the working dir or a parent, or the class path. */
    private static JsonObject loadSeed() throws IOException {
        String prop = System.getProperty("backend.seed");
        File f = prop != null ? new File(prop) : null;
        for (File d = new File("").getAbsoluteFile(); f == null && d != null; d = d.getParentFile()) {
            File c = new File(d, "stubs/backend/seed.json");
            if (c.isFile()) f = c;
        }
        if (f != null) return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubs/backend/seed.json")) {
            if (in == null) return new JsonObject();
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
