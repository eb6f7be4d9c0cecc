/*
 * Runs the user-facing leg of Tencent OAuth. A background task fetches a request token into the
 * shared Comment.oauth and returns the authorize page, which the WebView then loads. When a page
 * redirects to the callback address, the full address goes to SendWeiboActivity and this screen
 * closes. Every other page loads normally.
 */
package com.ralrivia.micblog.activity;

import Bon.player.R;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralrivia.micblog.share.Comment;
import com.ralrivia.micblog.share.OauthClientWkHb;

/**
 * 腾讯微博授权：取请求令牌，在网页中让用户授权，把带授权码的回调地址交给 SendWeiboActivity
 */
public class AuthorActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.authorization_ui);
		webView = (WebView) findViewById(R.id.authorizationView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The callback uses a custom scheme, so it is caught here instead of being loaded.
				// The verifier stays in the address for SendWeiboActivity to read.
				if (url.startsWith(OauthClientWkHb.CALLBACK)) {
					Intent intent = new Intent(AuthorActivity.this, SendWeiboActivity.class);
					intent.putExtra("type", "tencent");
					intent.putExtra("oauth_verifier_url", url);
					startActivity(intent);
					finish();
					return true;
				}
				return false;
			}
		});
		new RequestTokenTask().execute();
	}

	class RequestTokenTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				return OauthClientWkHb.requestToken(Comment.oauth);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String authorizeUrl) {
			// Null means the token request threw, for example on a reply other than 200.
			if (authorizeUrl == null) {
				Toast.makeText(AuthorActivity.this, "连接腾讯微博失败", Toast.LENGTH_LONG).show();
				finish();
			} else {
				webView.loadUrl(authorizeUrl);
			}
		}
	}
}
