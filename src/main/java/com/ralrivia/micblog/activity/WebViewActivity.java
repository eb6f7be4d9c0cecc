/*
 * Drives Renren's token flow in one WebView. It ends in authorized, which stores the token in Util
 * and writes the bound flag that AccountManagementActivity reads.
 */
package com.ralrivia.micblog.activity;

import Bon.player.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralrivia.micblog.renren.units.Util;
import com.ralrivia.micblog.units.DataResours;

/**
 * 人人网授权：在 WebView 中打开人人网的授权页面，授权完成后人人网跳转到 REDIRECT_URI，
 * 地址的 # 后面带有 access_token。保存 access_token 和绑定状态后关闭页面。
 */
public class WebViewActivity extends Activity {

	public static final String AUTHORIZE_URL = "http://graph.renren.com/oauth/authorize";
	public static final String REDIRECT_URI = "http://graph.renren.com/oauth/login_success.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		WebView webView = (WebView) findViewById(R.id.webviewid);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(REDIRECT_URI)) {
					authorized(url);
					return true;
				}
				return false;
			}
		});
		// response_type=token asks for the token in the redirect's fragment. The redirect address
		// is percent-encoded because it is itself a query value.
		webView.loadUrl(AUTHORIZE_URL + "?client_id=" + DataResours.RENREN_API_KEY
				+ "&redirect_uri=" + Uri.encode(REDIRECT_URI)
				+ "&response_type=token&display=touch&scope=status_update%20publish_feed");
	}

	/** 从跳转地址中取出 access_token，成功则保存并广播 Update_UI */
	private void authorized(String url) {
		// Uri reads only query parameters, so # becomes ?. For example,
		// login_success.html#access_token=abc&expires_in=1 turns into
		// login_success.html?access_token=abc&expires_in=1 and yields abc.
		String token = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
		if (TextUtils.isEmpty(token)) {
			Toast.makeText(this, "人人网授权失败", Toast.LENGTH_LONG).show();
		} else {
			Util.access_token = token;
			getSharedPreferences("renrenbangding", Context.MODE_PRIVATE).edit().putInt("renrensatus", 1).commit();
			sendBroadcast(new Intent("Update_UI"));
			Toast.makeText(this, "人人网绑定成功", Toast.LENGTH_LONG).show();
		}
		// Closes after both success and failure, so the user returns to the previous screen either
		// way.
		finish();
	}
}
