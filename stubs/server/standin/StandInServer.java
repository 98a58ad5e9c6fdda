// Stands in for the app's backend: a small in-memory HTTP server for tests and the launcher.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The core: HTTP server on a free loopback port, routing, and JSON replies. Each area of the API is
 * one class that registers its routes in its constructor (see {@link Accounts}, {@link Updates}).
 * <pre>
 *   StandInServer server = StandInServer.start();
 *   GenericMtApiClient.baseUrl = server.url();
 *   ...
 *   server.stop();
 * </pre>
 */
public final class StandInServer {

    /** Shared JSON mapper for replies (and for areas that need to read JSON). */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A method and a path pattern, with its handler. */
    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = Request.normalizePath(pattern).split("/", -1);
            this.handler = handler;
        }

        /** Path parameters when the path matches this route's pattern, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<String, String>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<Route>();
    private final HttpServer http;
    private final ExecutorService executor;

    /** Account area: registration, tokens, user record. */
    public final Accounts accounts;
    /** Update channel: per-user task events the app polls. */
    public final Updates updates;
    /** Task area: human-translation tasks, files, ratings, discussions. */
    public final Tasks tasks;
    /** Languages, word counts, orders, credits and credit purchases. */
    public final Orders orders;
    /** Site pages and the contact messages received. */
    public final Web web;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        accounts = new Accounts(this);
        updates = new Updates(this);
        new Speech(this);
        tasks = new Tasks(this);
        orders = new Orders(this);
        new Translator(this);
        new Ocr(this);
        web = new Web(this);
    }

    /** Starts a new server with empty state on a free port of 127.0.0.1. */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL with the trailing slash the app needs, e.g. "http://127.0.0.1:41234/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Adds a route. {@code pattern} is a path whose segments may be "{name}" placeholders, read
     * back with {@link Request#pathParam}. Routes are tried in the order they were added.
     */
    public synchronized void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    // ---- shortcuts for tests, the launcher and other areas ----

    /** Adds an account directly (password grant works at once); returns its user id. */
    public int addUser(String email, String password, String firstName, boolean translator) {
        return accounts.addUser(email, password, firstName, translator);
    }

    public void addLanguagePair(int userId, int sourceLangId, String sourceCode, String sourceName,
                                int targetLangId, String targetCode, String targetName) {
        accounts.addLanguagePair(userId, sourceLangId, sourceCode, sourceName, targetLangId, targetCode, targetName);
    }

    /** The account of a live access token, or null. */
    public Account userForToken(String token) {
        return accounts.userForToken(token);
    }

    /** Puts a task event on the user's update channel. */
    public void publish(int userId, String type, int taskId, int projectId) {
        updates.publish(userId, type, taskId, projectId);
    }

    // ---- dispatch ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            reply = dispatch(request);
        } catch (Reply r) {
            reply = r;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "Stand-in server failure: " + e);
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            byte[] body = reply.body();
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(Request request) throws Exception {
        String[] path = request.path.split("/", -1);
        boolean pathKnown = false;
        List<Route> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<Route>(routes);
        }
        for (Route route : snapshot) {
            Map<String, String> params = route.match(path);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(request.method)) {
                request.pathParams.putAll(params);
                Object result = route.handler.handle(request);
                return result instanceof Reply ? (Reply) result : Reply.json(200, result);
            }
        }
        return pathKnown
                ? Reply.error(405, "Method " + request.method + " not allowed on " + request.path)
                : Reply.error(404, "No route for " + request.path);
    }
}
