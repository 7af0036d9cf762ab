// Stands in for the app's backend (which can't be had): a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the app's calls on every base of BaseApi
// (/arya/, /blueku/, /face/, /pay/). The app reaches it through R.string.server_host
// (localhost:18080).
//
// Endpoints live in a registry keyed by path; each area registers its own in a small class
// (AccountHandlers, ContentHandlers, EntryHandlers, PageHandlers). To add one:
//     server.get(StubServer.ARYA + "api/x/list", req -> Reply.ok(...));
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int DEFAULT_PORT = 18080;

    /** Bases, as BaseApi builds them from server_host. */
    public static final String ARYA = "/arya/";
    public static final String BLUEKU = "/blueku/";
    public static final String FACE = "/face/";
    public static final String PAY = "/pay/";

    /** The app's signing constants (http/HttpManager, api/ApiAuthCollection). */
    static final String APP_ID = "YOUR_APP_ID";
    static final String APP_SECRET = "YOUR_APP_SECRET";

    private static class Route {
        final String method; // null: any
        final Endpoint endpoint;

        Route(String method, Endpoint endpoint) {
            this.method = method;
            this.endpoint = endpoint;
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Routes for whole subtrees (pages, images, files), longest prefix first. */
    private final List<Map.Entry<String, Route>> prefixRoutes = new CopyOnWriteArrayList<>();

    private final Seed seed;
    private final Store store;
    private HttpServer http;
    private ExecutorService pool;
    private int port;

    public StubServer() {
        this(Seed.load());
    }

    public StubServer(Seed seed) {
        this.seed = seed;
        this.store = new Store(seed);
        AccountHandlers.register(this);
        ContentHandlers.register(this);
        EntryHandlers.register(this);
        PageHandlers.register(this);
        PaymentHandlers.register(this);
        HrHandlers.register(this);
        WelfareHandlers.register(this);
        LegacyHandlers.register(this);
    }

    public Seed seed() {
        return seed;
    }

    public Store store() {
        return store;
    }

    // ------------------------------------------------------------------ registry

    public void get(String path, Endpoint e) {
        add(path, "GET", e);
    }

    public void post(String path, Endpoint e) {
        add(path, "POST", e);
    }

    /** Every path below prefix (which ends with "/"), any method. */
    public void prefix(String prefix, Endpoint e) {
        prefixRoutes.add(new java.util.AbstractMap.SimpleEntry<>(prefix, new Route(null, e)));
        List<Map.Entry<String, Route>> sorted = new ArrayList<>(prefixRoutes);
        Collections.sort(sorted, (a, b) -> b.getKey().length() - a.getKey().length());
        prefixRoutes.clear();
        prefixRoutes.addAll(sorted);
    }

    private void add(String path, String method, Endpoint e) {
        if (routes.put(path, new Route(method, e)) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    // ------------------------------------------------------------------ life cycle

    /** Starts listening on localhost:port (0 picks a free port, printed when it starts). */
    public synchronized void start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started on " + this.port);
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", this::dispatch);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.start();
        http = s;
        this.port = s.getAddress().getPort();
        System.out.println("[stubserver] listening on http://localhost:" + this.port
                + " (" + routes.size() + " endpoints)");
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
            pool = null;
            System.out.println("[stubserver] stopped");
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StubServer().start(port);
    }

    // ------------------------------------------------------------------ dispatch

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        Request req = null;
        try {
            req = new Request(ex, port);
            reply = route(req);
        } catch (ApiException e) {
            reply = Reply.fail(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.envelope(500, Codes.SYS_ERR, "服务器错误: " + e, null);
        }
        log(ex, req, reply);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request req) throws Exception {
        Route r = routes.get(req.path);
        if (r == null) {
            for (Map.Entry<String, Route> p : prefixRoutes) {
                if (req.path.startsWith(p.getKey())) {
                    r = p.getValue();
                    break;
                }
            }
        }
        if (r == null) {
            System.out.println("[stubserver] NO ENDPOINT for " + req.method + " " + req.path);
            return Reply.notFound(req.path);
        }
        if (r.method != null && !r.method.equals(req.method)) {
            return Reply.envelope(405, Codes.ILLEGAL_API, req.method + " not allowed on " + req.path, null);
        }
        return r.endpoint.handle(req);
    }

    private void log(HttpExchange ex, Request req, Reply reply) {
        StringBuilder sb = new StringBuilder("[stubserver] ");
        if (req == null) {
            sb.append(ex.getRequestMethod()).append(' ').append(ex.getRequestURI());
        } else {
            sb.append(req.method).append(' ').append(req.path).append(req.describeParams());
            if (req.sessionId() != null) {
                sb.append(" session=").append(req.sessionId());
            }
            sb.append(" sig=").append(checkSignature(req));
        }
        sb.append(" -> ").append(reply.status);
        if (reply.code != null) {
            sb.append(" code=").append(reply.code);
        }
        System.out.println(sb);
    }

    /**
     * The app's signature: md5(sorted [app_id, app_version, app_version_code, timestamp, + GET
     * query values] joined by "&", + APP_SECRET). Logged only, never enforced: the two HTTP
     * stacks build the value list differently (see notes/core.md §6).
     */
    static String checkSignature(Request req) {
        String sig = req.header("signature");
        if (sig == null) {
            return "none";
        }
        List<String> values = new ArrayList<>();
        values.add(String.valueOf(req.header("app_id")));
        values.add(String.valueOf(req.header("app_version")));
        values.add(String.valueOf(req.header("app_version_code")));
        values.add(String.valueOf(req.header("timestamp")));
        if ("GET".equals(req.method)) {
            // HttpManager drops empty values and values holding "=" from the signed list.
            for (String v : req.queryValues()) {
                if (!v.isEmpty() && !v.contains("=")) {
                    values.add(v);
                }
            }
        }
        Collections.sort(values);
        String expected = md5(String.join("&", values) + APP_SECRET);
        return expected.equalsIgnoreCase(sig) ? "ok" : "MISMATCH";
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
