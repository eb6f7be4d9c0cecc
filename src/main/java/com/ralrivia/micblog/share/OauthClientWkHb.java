/*
 * Both token steps go through request. It builds the OAuth 1.0 parameters, signs them with
 * HMAC-SHA1 over a base string from BaseStringWkHb, posts them as a form and parses the
 * form-encoded reply. The OauthWkhb passed in carries state between steps. requestToken clears it
 * and stores the request token. accessToken needs that token, its secret and a verifier already
 * set, then overwrites the token and secret with the access pair.
 */
package com.ralrivia.micblog.share;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 腾讯微博 OAuth 1.0 授权：请求令牌 → 用户在网页授权 → 用授权码换访问令牌
 */
public class OauthClientWkHb {
	public static final String REQUEST_TOKEN_URL = "http://open.t.qq.com/cgi-bin/request_token";
	public static final String AUTHORIZE_URL = "http://open.t.qq.com/cgi-bin/authorize";
	public static final String ACCESS_TOKEN_URL = "http://open.t.qq.com/cgi-bin/access_token";
	/** 授权完成后网页跳转的地址，AuthorActivity 截获它 */
	public static final String CALLBACK = "bxplayer://tencent_callback";

	/** 取请求令牌放进 oauth，返回用户授权页的地址 */
	public static String requestToken(OauthWkhb oauth) throws IOException {
		// Clearing the token keeps oauth_token out of this request, and the empty secret makes the
		// signing key the consumer secret followed by a bare &.
		oauth.oauth_token = null;
		oauth.oauth_token_secret = "";
		Uri result = request(REQUEST_TOKEN_URL, oauth, "oauth_callback", CALLBACK);
		oauth.oauth_token = result.getQueryParameter("oauth_token");
		oauth.oauth_token_secret = result.getQueryParameter("oauth_token_secret");
		return AUTHORIZE_URL + "?oauth_token=" + oauth.oauth_token;
	}

	/** 用 oauth 中的请求令牌和授权码换取访问令牌，换到的令牌写回 oauth */
	public static OauthWkhb accessToken(OauthWkhb oauth, Context context)
			throws IOException {
		Uri result = request(ACCESS_TOKEN_URL, oauth, "oauth_verifier",
				oauth.oauth_verifier);
		oauth.oauth_token = result.getQueryParameter("oauth_token");
		oauth.oauth_token_secret = result.getQueryParameter("oauth_token_secret");
		return oauth;
	}

	private static Uri request(String url, OauthWkhb oauth, String name,
			String value) throws IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_consumer_key", oauth.oauth_consumer_key));
		// Null only during the request-token step, where no token exists yet.
		if (oauth.oauth_token != null) {
			params.add(new BasicNameValuePair("oauth_token", oauth.oauth_token));
		}
		params.add(new BasicNameValuePair("oauth_nonce", UtilsWkhb.getRandomString(32)));
		params.add(new BasicNameValuePair("oauth_timestamp",
				String.valueOf(System.currentTimeMillis() / 1000)));
		params.add(new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"));
		params.add(new BasicNameValuePair("oauth_version", "1.0"));
		params.add(new BasicNameValuePair(name, value));

		BaseStringWkHb bs = new BaseStringWkHb();
		bs.setHttpMethod("POST");
		bs.setURL(url);
		for (NameValuePair p : params) {
			// Values are form-encoded once here; BaseStringWkHb converts that to RFC 3986 form and
			// encodes the joined string again.
			bs.addParams(p.getName(), URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		// The key is the consumer secret, &, and the token secret, each used as stored.
		oauth.oauth_signature = UtilsWkhb.getSignature(bs.getBaseString(),
				oauth.oauth_consumer_secret + "&" + oauth.oauth_token_secret);
		// Added only after signing, because the signature is not part of its own base string.
		params.add(new BasicNameValuePair("oauth_signature", oauth.oauth_signature));

		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = new DefaultHttpClient().execute(post);
		String body = EntityUtils.toString(response.getEntity());
		// Any status other than 200 throws with the reply body, so no token is written back.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException(url + ": " + body);
		}
		// 应答形如 oauth_token=…&oauth_token_secret=…
		return Uri.parse("?" + body);
	}
}
