/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.net): the shared Weibo instance, its OAuth2
 * authorize dialog (a WebView that loads the authorize page and reads the token from the redirect)
 * and API requests. Plain HTTP, so the local stub server can answer.
 */
package com.weibo.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Weibo {
    public static String SERVER = "http://api.weibo.com/2/";
    public static String URL_OAUTH2_ACCESS_AUTHORIZE = "http://api.weibo.com/oauth2/authorize";

    private static Weibo sInstance;
    private String mAppKey;
    private String mAppSecret;
    private String mRedirectUrl;
    private Token mAccessToken;

    public static synchronized Weibo getInstance() {
        if (sInstance == null) {
            sInstance = new Weibo();
        }
        return sInstance;
    }

    public void setupConsumerConfig(String appKey, String appSecret) {
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    public void setRedirectUrl(String redirectUrl) {
        mRedirectUrl = redirectUrl;
    }

    public void setAccessToken(AccessToken token) {
        mAccessToken = token;
    }

    public Token getAccessToken() {
        return mAccessToken;
    }

    public String request(Context context, String url, WeiboParameters params, String httpMethod,
            Token token) throws WeiboException {
        // The context argument is ignored in this stub; the SDK's Utility.openUrl takes it to set
        // up the network connection.
        return Utility.openUrl(url, httpMethod, params, token);
    }

    /** Shows the authorize page; the redirect to the redirect URL carries the token or an error. */
    public void authorize(Activity activity, final WeiboDialogListener listener) {
        Utility.setAuthorization(new Oauth2AccessTokenHeader());
        final Dialog dialog = new Dialog(activity);
        final WebView web = new WebView(activity);
        web.getSettings().setJavaScriptEnabled(true);
        // Page load failures are not reported in this stub, so the listener hears nothing when the
        // authorize page cannot be reached; the SDK's dialog passes such failures to
        // listener.onError.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(mRedirectUrl)) {
                    return false;
                }
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                Uri uri = Uri.parse(url.replace('#', url.contains("?") ? '&' : '?'));
                Bundle values = new Bundle();
                for (String name : uri.getQueryParameterNames()) {
                    values.putString(name, uri.getQueryParameter(name));
                }
                if (values.getString("error") != null) {
                    listener.onWeiboException(new WeiboException(values.getString("error")));
                } else if (values.getString("access_token") == null) {
                    listener.onError(new DialogError("no access_token in " + url));
                } else {
                    AccessToken token = new AccessToken(values.getString("access_token"), mAppSecret);
                    token.setExpiresIn(values.getString("expires_in"));
                    setAccessToken(token);
                    listener.onComplete(values);
                }
                return true;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        dialog.setContentView(web);
        dialog.show();
        web.loadUrl(URL_OAUTH2_ACCESS_AUTHORIZE + "?client_id=" + Uri.encode(mAppKey)
                + "&response_type=token&display=mobile&redirect_uri=" + Uri.encode(mRedirectUrl));
    }
}
