/*
 * Stand-in for the Renren Connect Android SDK: the Renren session, its OAuth2 authorize dialog (a
 * WebView that loads the authorize page and reads the token from the redirect) and signed calls to
 * the REST server. Plain HTTP, so the local stub server can answer.
 */
package com.renren.api.connect.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class Renren {
    public static final String RESTSERVER_URL = "http://api.renren.com/restserver.do";
    public static final String AUTHORIZE_URL = "http://graph.renren.com/oauth/authorize";
    public static final String DEFAULT_REDIRECT_URI = "http://graph.renren.com/oauth/login_success.html";

    private final String apiKey;
    private final String secret;
    private String accessToken;

    public Renren(String apiKey, String secret, String appId, Context context) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    /** The SDK restores a saved session here; the stand-in keeps its session in memory only. */
    public void init(Context context) {
    }

    public void authorize(Activity activity, final RenrenAuthListener listener) {
        final Dialog dialog = new Dialog(activity);
        WebView web = new WebView(activity);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(DEFAULT_REDIRECT_URI)) {
                    return false;
                }
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                Uri uri = Uri.parse(url.replace('#', url.contains("?") ? '&' : '?'));
                Bundle values = new Bundle();
                for (String name : uri.getQueryParameterNames()) {
                    values.putString(name, uri.getQueryParameter(name));
                }
                if (values.getString("access_token") != null) {
                    accessToken = values.getString("access_token");
                    listener.onComplete(values);
                } else {
                    listener.onRenrenAuthError(new RenrenAuthError(values.getString("error"),
                            values.getString("error_description")));
                }
                return true;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                listener.onCancelAuth(new Bundle());
            }
        });
        dialog.setContentView(web);
        dialog.show();
        web.loadUrl(AUTHORIZE_URL + "?client_id=" + Uri.encode(apiKey) + "&redirect_uri="
                + Uri.encode(DEFAULT_REDIRECT_URI) + "&response_type=token&display=touch&scope=publish_feed");
    }

    /** Posts a REST call with access_token, v, format and the MD5 sig over the sorted parameters. */
    String request(TreeMap<String, String> params) throws Exception {
        params.put("access_token", accessToken);
        params.put("v", "1.0");
        params.put("format", "JSON");
        StringBuilder base = new StringBuilder();
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            base.append(e.getKey()).append('=').append(e.getValue());
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        StringBuilder sig = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((base + secret).getBytes("UTF-8"))) {
            sig.append(String.format("%02x", b));
        }
        form.append("sig=").append(sig);
        HttpURLConnection conn = (HttpURLConnection) new URL(RESTSERVER_URL).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            answer.write(buf, 0, n);
        }
        in.close();
        return answer.toString("UTF-8");
    }
}
