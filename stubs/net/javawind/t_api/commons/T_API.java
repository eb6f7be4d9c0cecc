/*
 * Stand-in for the Tencent microblog SDK's T_API (net.javawind.t_api): only add_pic, which posts
 * a text with a picture file to http://open.t.qq.com/api/t/add_pic as multipart/form-data,
 * signed with OAuth 1.0 HMAC-SHA1 (RFC 5849) over the non-file fields, and returns the body.
 */
package net.javawind.t_api.commons;

import com.ralrivia.micblog.share.OauthWkhb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class T_API {
    static final String ADD_PIC = "http://open.t.qq.com/api/t/add_pic";

    public String add_pic(OauthWkhb oauth, String format, String content, String clientip,
            String picpath) throws Exception {
        Map<String, String> p = new TreeMap<String, String>();
        p.put("oauth_consumer_key", oauth.oauth_consumer_key);
        p.put("oauth_token", oauth.oauth_token);
        p.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
        p.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("oauth_signature_method", "HMAC-SHA1");
        p.put("oauth_version", "1.0");
        p.put("format", format);
        p.put("content", content);
        p.put("clientip", clientip);
        StringBuilder norm = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            norm.append(norm.length() == 0 ? "" : "&").append(enc(e.getKey())).append('=')
                    .append(enc(e.getValue()));
        }
        String base = "POST&" + enc(ADD_PIC) + "&" + enc(norm.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((enc(oauth.oauth_consumer_secret) + "&"
                + enc(oauth.oauth_token_secret)).getBytes("UTF-8"), "HmacSHA1"));
        p.put("oauth_signature", Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))));

        String boundary = "----tapi" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : p.entrySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        File pic = new File(picpath);
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
                + pic.getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
        body.write(Files.readAllBytes(pic.toPath()));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

        HttpURLConnection c = (HttpURLConnection) new URL(ADD_PIC).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = c.getOutputStream();
        body.writeTo(out);
        out.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            res.write(buf, 0, n);
        }
        in.close();
        return res.toString("UTF-8");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20")
                .replace("*", "%2A").replace("%7E", "~");
    }
}
