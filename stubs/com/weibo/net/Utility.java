/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.net): sends API calls over HTTP, as a form
 * or, when a "pic" file path is among the parameters, as multipart with the file's bytes.
 */
package com.weibo.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Utility {
    private static HttpHeaderFactory sAuth;

    public static void setAuthorization(HttpHeaderFactory auth) {
        sAuth = auth;
    }

    static String openUrl(String url, String method, WeiboParameters params, Token token)
            throws WeiboException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String type = "application/x-www-form-urlencoded";
            if (params.keys.contains("pic")) {
                String boundary = "----weibo" + System.nanoTime();
                type = "multipart/form-data; boundary=" + boundary;
                for (int i = 0; i < params.keys.size(); i++) {
                    String key = params.keys.get(i);
                    boolean pic = key.equals("pic");
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\""
                            + (pic ? "; filename=\"" + new File(params.values.get(i)).getName()
                                    + "\"\r\nContent-Type: image/jpeg" : "") + "\r\n\r\n").getBytes("UTF-8"));
                    if (pic) {
                        copy(new FileInputStream(params.values.get(i)), body);
                    } else {
                        body.write(params.values.get(i).getBytes("UTF-8"));
                    }
                    body.write("\r\n".getBytes("UTF-8"));
                }
                body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            } else {
                StringBuilder form = new StringBuilder();
                for (int i = 0; i < params.keys.size(); i++) {
                    form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params.keys.get(i), "UTF-8"))
                            .append('=').append(URLEncoder.encode(params.values.get(i), "UTF-8"));
                }
                body.write(form.toString().getBytes("UTF-8"));
            }
            // Parameters always go in the request body, whatever the method; the Sina SDK's
            // openUrl appends a GET's parameters to the URL as a query string and sends no body.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type);
            if (sAuth != null && token != null) {
                conn.setRequestProperty("Authorization", sAuth.getWeiboAuthHeader(token));
            }
            OutputStream out = conn.getOutputStream();
            body.writeTo(out);
            out.close();
            int code = conn.getResponseCode();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            copy(code == 200 ? conn.getInputStream() : conn.getErrorStream(), answer);
            if (code != 200) {
                throw new WeiboException(answer.toString("UTF-8"));
            }
            return answer.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            throw new WeiboException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
    }
}
