package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps "METHOD path/with/{params}" to handlers. Where two templates fit a path, the one with more
 * literal segments wins (users/query before users/{u}). Handlers run one at a time under the
 * store's lock, so each call sees everything the calls before it changed (but for the few that
 * only read the network).
 */
final class Router implements HttpHandler {

    interface Handler {
        Res handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final int literals;
        final Handler handler;
        final boolean locked;

        Route(String method, String template, Handler handler, boolean locked) {
            this.method = method;
            this.locked = locked;
            this.segments = template.isEmpty() ? new String[0] : template.split("/");
            int n = 0;
            for (String s : segments) {
                if (!s.startsWith("{")) {
                    n++;
                }
            }
            this.literals = n;
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;

    Router(Store store) {
        this.store = store;
    }

    Router get(String template, Handler handler) {
        return add("GET", template, handler);
    }

    Router post(String template, Handler handler) {
        return add("POST", template, handler);
    }

    Router delete(String template, Handler handler) {
        return add("DELETE", template, handler);
    }

    Router add(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler, true));
        return this;
    }

    /** A handler that touches no state and may wait on the network: it runs without the lock. */
    Router postUnlocked(String template, Handler handler) {
        routes.add(new Route("POST", template, handler, false));
        return this;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Res res;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String rawPath = exchange.getRequestURI().getRawPath();
            String path = rawPath.replaceAll("^/+", "").replaceAll("/+$", "");
            String[] parts = path.isEmpty() ? new String[0] : path.split("/");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = Req.decode(parts[i]);
            }
            res = dispatch(exchange, parts, body);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.httpError(500, String.valueOf(e));
        }
        send(exchange, res);
    }

    private Res dispatch(HttpExchange exchange, String[] parts, byte[] body) throws Exception {
        String method = exchange.getRequestMethod();
        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(parts);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            if (best == null || route.literals > best.literals) {
                best = route;
                bestParams = params;
            }
        }
        if (best == null) {
            return pathKnown ? Res.httpError(405, "method not allowed") : Res.httpError(404, "no such endpoint");
        }
        Req req = new Req(store, method, exchange.getRequestURI().getRawQuery(), bestParams, body,
                exchange.getRequestHeaders().getFirst("X-File-Name"), exchange.getRequestHeaders().getFirst("Host"));
        try {
            if (!best.locked) {
                return best.handler.handle(req);
            }
            synchronized (store) {
                return best.handler.handle(req);
            }
        } catch (ApiError e) {
            return e.toRes();
        }
    }

    private static void send(HttpExchange exchange, Res res) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", res.contentType);
        for (Map.Entry<String, String> header : res.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(res.http, head || res.body.length == 0 ? -1 : res.body.length);
        if (!head && res.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(res.body);
            out.close();
        }
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
