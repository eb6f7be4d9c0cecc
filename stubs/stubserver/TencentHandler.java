/*
 * Stand-in for Tencent microblog's open API on open.t.qq.com (OAuth 1.0 and posting): the
 * request_token / authorize / access_token steps and api/t/add, api/t/add_pic. Every call is
 * checked against its HMAC-SHA1 signature (RFC 5849) with the registered consumer secret and the
 * token secret this server issued; tokens and verifiers are random and kept in memory.
 */
package stubserver;

import com.ralrivia.micblog.units.DataResours;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TencentHandler implements HttpHandler {
    /** consumer key → secret of the registered apps */
    private final Map<String, String> consumers = new HashMap<String, String>();
    /** request token → {secret, callback, verifier} */
    private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
    /** access token → secret */
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    /** what was posted, "text" or "text [pic name, n bytes]", newest last */
    public static final List<String> posts = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();

    public TencentHandler() {
        consumers.put(DataResours.TENCENT_CONSUMER_KEY, DataResours.TENCENT_CONSUMER_SECRET);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p;
        byte[] pic = null;
        String picName = null;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            p = new HashMap<String, String>();
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String raw = new String(StubServer.body(ex), "ISO-8859-1");
            for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (head < 0 || nameAt < 0) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(head + 4, part.length() - 2);
                int fileAt = part.indexOf("filename=\"");
                if (fileAt >= 0 && fileAt < head) {
                    pic = value.getBytes("ISO-8859-1");
                    picName = part.substring(fileAt + 10, part.indexOf('"', fileAt + 10));
                } else {
                    p.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
                }
            }
        } else {
            p = StubServer.params(ex);
        }
        String url = "http://open.t.qq.com" + path;
        String consumerSecret = consumers.get(p.get("oauth_consumer_key"));

        if (path.equals("/cgi-bin/authorize")) {
            String[] req = requestTokens.get(p.get("oauth_token"));
            if (req == null) {
                StubServer.send(ex, 400, "text/plain", "unknown oauth_token");
            } else if (p.containsKey("agree")) {
                // Any request that carries agree for a known request token gets a verifier here,
                // with no login at all; the real authorize page first has the user sign in to a
                // Tencent account.
                req[2] = randomString(16);
                String cb = req[1] + (req[1].contains("?") ? "&" : "?") + "oauth_token="
                        + p.get("oauth_token") + "&v=" + req[2];
                ex.getResponseHeaders().set("Location", cb);
                StubServer.send(ex, 302, "text/plain", "");
            } else {
                StubServer.send(ex, 200, "text/html; charset=UTF-8",
                        "<html><body><p>授权应用访问你的腾讯微博</p><a href=\"/cgi-bin/authorize?oauth_token="
                                + p.get("oauth_token") + "&amp;agree=1\">授权</a></body></html>");
            }
        } else if (path.equals("/cgi-bin/request_token")) {
            if (consumerSecret == null || !signed(ex, url, p, consumerSecret, "")) {
                StubServer.send(ex, 401, "text/plain", "check sign error");
                return;
            }
            String token = randomString(32);
            String secret = randomString(32);
            requestTokens.put(token, new String[] { secret, p.get("oauth_callback"), null });
            StubServer.send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
                    + secret + "&oauth_callback_confirmed=true");
        } else if (path.equals("/cgi-bin/access_token")) {
            String[] req = requestTokens.get(p.get("oauth_token"));
            if (consumerSecret == null || req == null || req[2] == null
                    || !req[2].equals(p.get("oauth_verifier"))
                    || !signed(ex, url, p, consumerSecret, req[0])) {
                StubServer.send(ex, 401, "text/plain", "check sign error");
                return;
            }
            requestTokens.remove(p.get("oauth_token"));
            String token = randomString(32);
            String secret = randomString(32);
            accessTokens.put(token, secret);
            // The name field is always the fixed value user, whereas the real access_token answer
            // carries the name of the account that gave authorization.
            StubServer.send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
                    + secret + "&name=user");
        } else if (path.equals("/api/t/add") || path.equals("/api/t/add_pic")) {
            String tokenSecret = accessTokens.get(p.get("oauth_token"));
            String content = p.get("content");
            int ret;
            String msg;
            if (consumerSecret == null || tokenSecret == null
                    || !signed(ex, url, p, consumerSecret, tokenSecret)) {
                ret = 3;
                msg = "check sign error";
            } else if (content == null || content.trim().length() == 0
                    || (path.endsWith("add_pic") && (pic == null || pic.length == 0))) {
                ret = 1;
                msg = "error params";
            } else {
                posts.add(content + (pic == null ? "" : " [" + picName + ", " + pic.length + " bytes]"));
                ret = 0;
                msg = "ok";
            }
            // The id in data is just the count of posts this server holds, so the first post gets
            // 1; it is not an id issued by the real service.
            StubServer.send(ex, 200, "application/json; charset=UTF-8", "{\"ret\":" + ret
                    + ",\"msg\":\"" + msg + "\",\"errcode\":" + ret + ",\"data\":"
                    + (ret == 0 ? "{\"id\":\"" + posts.size() + "\",\"time\":"
                            + System.currentTimeMillis() / 1000 + "}" : "null") + "}");
        } else {
            StubServer.send(ex, 404, "text/plain", "no such api: " + path);
        }
    }

    /** Recomputes the signature of the received parameters (RFC 5849 3.4) and compares. */
    private static boolean signed(HttpExchange ex, String url, Map<String, String> p,
            String consumerSecret, String tokenSecret) throws IOException {
        Map<String, String> sorted = new TreeMap<String, String>(p);
        String got = sorted.remove("oauth_signature");
        StringBuilder norm = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            norm.append(norm.length() == 0 ? "" : "&").append(enc(e.getKey())).append('=')
                    .append(enc(e.getValue()));
        }
        String base = ex.getRequestMethod().toUpperCase() + "&" + enc(url) + "&" + enc(norm.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret))
                    .getBytes("UTF-8"), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))).equals(got);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private String randomString(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) {
            sb.append(Integer.toString(random.nextInt(36), 36));
        }
        return sb.toString();
    }
}
