/*
 * Stand-in for the app's servers (portal.example, push.example, update.example) and the
 * microblogs' HTTP endpoints: one small HTTP server on this machine, port 80. The code's host
 * names reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file). Each service is a
 * handler chosen by host name and path prefix.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer implements HttpHandler {

    private static final List<String[]> prefixes = new ArrayList<String[]>();
    private static final List<HttpHandler> handlers = new ArrayList<HttpHandler>();
    private static HttpServer server;

    /** Registers a handler for a host name ("*" for any) and a path prefix. */
    public static synchronized void route(String host, String pathPrefix, HttpHandler handler) {
        prefixes.add(new String[] { host, pathPrefix });
        handlers.add(handler);
    }

    static {
        route("portal.example", "/", new PortalHandler());
        route("update.example", "/", new UpdateHandler());
        route("push.example", "/wapadmin/push/", new PushHandler());
        route("open.t.qq.com", "/", new TencentHandler());
        for (String host : ShareHandler.HOSTS) route(host, "/", new ShareHandler());
    }

    /** Starts the server once per JVM on the given port (80 for the code's URLs). */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        // Another run on this machine may hold the port for a while: wait for it, up to 2 minutes.
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (tries == 120) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
        server.createContext("/", new StubServer());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            for (int i = 0; i < prefixes.size(); i++) {
                String[] p = prefixes.get(i);
                if ((p[0].equals("*") || p[0].equalsIgnoreCase(host)) && path.startsWith(p[1])) {
                    handlers.get(i).handle(ex);
                    return;
                }
            }
            send(ex, 404, "text/plain", "no stub for " + host + path);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The query string's parameters (and a form body's, for POST), URL-decoded. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), map);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body(ex), "UTF-8"), map);
            }
        }
        return map;
    }

    private static void parse(String query, Map<String, String> map) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } else if (pair.length() > 0) {
                map.put(URLDecoder.decode(pair, "UTF-8"), "");
            }
        }
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes("UTF-8"));
    }

    public static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }
}
