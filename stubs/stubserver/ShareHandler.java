/*
 * Stand-in for Sina Weibo's and Renren's HTTP endpoints: the OAuth2 authorize pages (they answer
 * as for a signed-in user who allows the app: a redirect carrying a new access token), Sina's
 * statuses/update.json and statuses/upload.json, and Renren's restserver.do. Posts are checked
 * against the tokens issued here and kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShareHandler implements HttpHandler {
    public static final String[] HOSTS = { "api.weibo.com", "graph.renren.com", "api.renren.com" };

    /** token -> the host that issued it */
    private static final Map<String, String> tokens = new HashMap<String, String>();
    /** Sina token -> its last status text */
    private static final Map<String, String> lastStatus = new HashMap<String, String>();
    /** Everything published, oldest first: "sina:text", "sina+pic(N bytes):text", "renren:method:text" */
    public static final List<String> published = new ArrayList<String>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        synchronized (ShareHandler.class) {
            String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            if (path.equals("/oauth2/authorize") || path.equals("/oauth/authorize")) {
                authorize(ex, host, StubServer.params(ex));
            } else if (host.equals("api.weibo.com") && path.startsWith("/2/statuses/")) {
                sina(ex, path.endsWith("/upload.json"));
            } else if (host.equals("api.renren.com") && path.equals("/restserver.do")) {
                renren(ex, StubServer.params(ex));
            } else {
                StubServer.send(ex, 404, "text/plain", "no " + path + " on " + host);
            }
        }
    }

    private void authorize(HttpExchange ex, String host, Map<String, String> p) throws IOException {
        String redirect = p.get("redirect_uri");
        // Any client_id and redirect_uri are accepted here; Sina and Renren check the client_id
        // against registered apps and refuse a redirect_uri that does not match the app's
        // registered callback.
        if (redirect == null || p.get("client_id") == null || !"token".equals(p.get("response_type"))) {
            StubServer.send(ex, 400, "text/plain", "client_id, redirect_uri and response_type=token required");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, host);
        // Tokens issued here never expire despite expires_in, since no check below looks at their
        // age; the real servers reject an expired access token.
        ex.getResponseHeaders().set("Location", redirect + "#access_token=" + URLEncoder.encode(token, "UTF-8")
                + "&expires_in=86400");
        StubServer.send(ex, 302, "text/plain", "");
    }

    private void sina(HttpExchange ex, boolean upload) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("^OAuth2 ", "");
        Map<String, String> p;
        int picBytes = 0;
        if (upload) {
            p = multipart(ex);
            picBytes = p.containsKey("pic") ? p.get("pic").length() : 0;
        } else {
            p = StubServer.params(ex);
        }
        String status = p.get("status");
        if (!"api.weibo.com".equals(tokens.get(token))) {
            sinaError(ex, 401, 21332, "invalid_access_token");
        } else if (status == null || status.length() == 0 || (upload && picBytes == 0)) {
            sinaError(ex, 400, 10016, "miss required parameter (" + (upload ? "status, pic" : "status") + ")");
        } else if (status.equals(lastStatus.get(token))) {
            sinaError(ex, 400, 20019, "repeat content!");
        } else {
            lastStatus.put(token, status);
            published.add((upload ? "sina+pic(" + picBytes + " bytes):" : "sina:") + status);
            StubServer.send(ex, 200, "application/json", "{\"id\":" + published.size() + ",\"text\":" + quote(status) + "}");
        }
    }

    private void sinaError(HttpExchange ex, int http, int code, String error) throws IOException {
        StubServer.send(ex, http, "application/json", "{\"error_code\":" + code + ",\"error\":" + quote(error) + "}");
    }

    /** The parts of a multipart/form-data body; values as text, a file part as its bytes in ISO-8859-1 chars. */
    private static Map<String, String> multipart(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return map;
        }
        String body = new String(StubServer.body(ex), "ISO-8859-1");
        for (String part : body.split("--" + type.substring(b + 9))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            map.put(key, part.substring(0, head).contains("filename=") ? value
                    : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
        }
        return map;
    }

    private void renren(HttpExchange ex, Map<String, String> p) throws IOException {
        String method = String.valueOf(p.get("method"));
        String error = null;
        int code = 0;
        if (!"graph.renren.com".equals(tokens.get(p.get("access_token")))) {
            code = 2002;
            error = "invalid access_token";
        } else if (p.get("sig") == null || !p.get("sig").matches("[0-9a-f]{32}")) {
            code = 104;
            error = "Incorrect signature";
        } else if (!method.equals("feed.publishFeed") && !method.equals("status.set")) {
            code = 3;
            error = "Unknown method " + method;
        }
        if (error != null) {
            StubServer.send(ex, 200, "application/json", "{\"error_code\":" + code + ",\"error_msg\":" + quote(error) + "}");
            return;
        }
        String text = p.containsKey("message") ? p.get("message") : p.containsKey("status") ? p.get("status")
                : String.valueOf(p.get("description"));
        published.add("renren:" + method + ":" + text);
        StubServer.send(ex, 200, "application/json", "{\"result\":1,\"post_id\":" + published.size() + "}");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
