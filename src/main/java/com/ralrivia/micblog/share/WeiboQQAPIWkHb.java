/*
 * Posts a message to the Tencent Weibo open API, either as text only through a hand-built HTTP
 * form POST or with a picture through T_API. Both methods build an OAuth 1.0 base string from the
 * same parameters and sign it with HMAC-SHA1, keyed by the consumer secret and the token secret.
 * Each method returns the server's response text. For text posts, a non-200 status or any
 * exception leaves the result as "false". Before uploading, the picture path writes the bitmap to
 * a file with SaveBitmap.
 */
package com.ralrivia.micblog.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralrivia.micblog.units.DataResours;
import com.ralrivia.utils.SaveBitmap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.javawind.t_api.commons.T_API;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class WeiboQQAPIWkHb {
	/**
	 * Appended to the exception in the log line of sendPicMessage.
	 */
	static String errorMessage;

	/**
	 * 发送文字信息给腾讯微博
	 * 
	 * @param weibo_token
	 *            腾讯微博的令牌
	 * @param weibo_secret
	 *            腾讯微博的秘钥
	 * @param data
	 *            要发送的文字信息
	 * @return 服务器返回的内容，失败时为 "false"
	 */
	public static String sendMessage(String weibo_token, String weibo_secret,
			String data, String clientip, String jing, String wei,
			Context context) {
		// The consumer key and secret come from DataResours, and the token pair is set on this
		// object below, before signing.
		OauthWkhb oauth = new OauthWkhb(DataResours.TENCENT_CONSUMER_KEY,
				DataResours.TENCENT_CONSUMER_SECRET);

		String url = "http://open.t.qq.com/api/t/add";
		// 32 random characters, drawn fresh on each call, so two posts in the same second still
		// differ.
		String oauth_nonce = UtilsWkhb.getRandomString(32); // 随机值
		// Seconds since the Unix epoch: 1234567 ms becomes "1234", because integer division drops
		// the milliseconds.
		String oauth_timestamp = String
				.valueOf(System.currentTimeMillis() / 1000); // 这是距离某一个时间的偏移量

		BaseStringWkHb bs = new BaseStringWkHb();
		bs.setHttpMethod("POST");
		bs.setURL(url);
		oauth.oauth_token = weibo_token;
		oauth.oauth_token_secret = weibo_secret;
		bs.addParams("oauth_consumer_key", oauth.oauth_consumer_key);
		bs.addParams("oauth_token", oauth.oauth_token);
		bs.addParams("oauth_nonce", oauth_nonce);
		bs.addParams("oauth_timestamp", oauth_timestamp);
		bs.addParams("oauth_signature_method", "HMAC-SHA1");
		bs.addParams("oauth_version", "1.0");
		bs.addParams("format", "json");
		// The base string gets the URL-encoded text, while the form below carries the raw text,
		// which UrlEncodedFormEntity encodes as UTF-8.
		bs.addParams("content", URLEncoder.encode(data));
		bs.addParams("clientip", clientip);
		bs.addParams("jing", jing);
		bs.addParams("wei", wei);

		// The HMAC key is the consumer secret, then "&", then the token secret, so both secrets
		// must be set before this line.
		oauth.oauth_signature = UtilsWkhb
				.getSignature(bs.getBaseString(), oauth.oauth_consumer_secret
						+ "&" + oauth.oauth_token_secret);

		String ret = "false";
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			// A socket read timeout of 20000 ms, that is 20 seconds, after which execute throws
			// and the catch leaves ret as "false".
			post.getParams()
					.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(20000));
			// These form fields repeat each signed value and add oauth_signature, so a field or
			// value that differs from the base string makes the signature not match.
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("oauth_consumer_key",
					oauth.oauth_consumer_key));
			params.add(new BasicNameValuePair("oauth_token", oauth.oauth_token));
			params.add(new BasicNameValuePair("oauth_version", "1.0"));
			params.add(new BasicNameValuePair("oauth_signature_method",
					"HMAC-SHA1"));
			params.add(new BasicNameValuePair("oauth_signature",
					oauth.oauth_signature));
			params.add(new BasicNameValuePair("oauth_nonce", oauth_nonce));
			params.add(new BasicNameValuePair("oauth_timestamp",
					oauth_timestamp));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("content", data));
			params.add(new BasicNameValuePair("clientip", clientip));
			params.add(new BasicNameValuePair("jing", jing));
			params.add(new BasicNameValuePair("wei", wei));

			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response;

			response = httpClient.execute(post);

			int ucode = response.getStatusLine().getStatusCode();
			// Only a 200 response returns the body, and any other status leaves "false".
			if (ucode == 200) {
				ret = EntityUtils.toString(response.getEntity());
			}
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 发送带图片的信息给腾讯微博
	 * 
	 * @param weibo_token
	 *            腾讯微博的令牌
	 * @param weibo_secret
	 *            腾讯微博的秘钥
	 * @param content
	 *            要发送的文字信息
	 * @param context
	 *            上下文
	 * @param pngBitmap
	 *            Bitmap格式的图片
	 * @param filename
	 *            图片名字
	 * @return 服务器返回的内容，失败时为 "false"
	 */
	public static String sendPicMessage(String weibo_token,
			String weibo_secret, String content, String clientip, String jing,
			String wei, Context context, Bitmap pngBitmap, String filename) {
		OauthWkhb oauth = new OauthWkhb(DataResours.TENCENT_CONSUMER_KEY,
				DataResours.TENCENT_CONSUMER_SECRET);
		String url = "http://open.t.qq.com/api/t/add_pic";
		String oauth_nonce = UtilsWkhb.getRandomString(32); // 随机值
		String oauth_timestamp = String
				.valueOf(System.currentTimeMillis() / 1000); // 这是距离某一个时间的偏移量

		// 保存Bitmap格式的文件,并且 将 文件名命名 为 filename
		SaveBitmap save = new SaveBitmap(context);
		// T_API uploads the file at this returned path, so the bitmap must be saved before add_pic
		// runs.
		String PicPath = save.savePic(pngBitmap, filename);

		BaseStringWkHb bs = new BaseStringWkHb();
		bs.setHttpMethod("POST");
		bs.setURL(url);
		oauth.oauth_token = weibo_token;
		oauth.oauth_token_secret = weibo_secret;
		bs.addParams("oauth_consumer_key", oauth.oauth_consumer_key);
		bs.addParams("oauth_token", oauth.oauth_token);
		bs.addParams("oauth_nonce", oauth_nonce);
		bs.addParams("oauth_timestamp", oauth_timestamp);
		bs.addParams("oauth_signature_method", "HMAC-SHA1");
		bs.addParams("oauth_version", "1.0");
		bs.addParams("format", "json");
		bs.addParams("content", URLEncoder.encode(content));
		bs.addParams("clientip", clientip);
		bs.addParams("jing", jing);
		bs.addParams("wei", wei);

		// The same signing steps as sendMessage, run against the add_pic URL.
		oauth.oauth_signature = UtilsWkhb
				.getSignature(bs.getBaseString(), oauth.oauth_consumer_secret
						+ "&" + oauth.oauth_token_secret);

		String ret = "false";

		try {
			T_API requestAi = new T_API();
			// T_API receives the credentials through these setters on the same OauthWkhb object.
			oauth.setOauth_consumer_secret(DataResours.TENCENT_CONSUMER_SECRET);
			oauth.setOauth_consumer_key(DataResours.TENCENT_CONSUMER_KEY);
			oauth.setOauth_token(weibo_token);
			oauth.setOauth_token_secret(weibo_secret);
			ret = requestAi.add_pic(oauth, "json", content, clientip, PicPath);

		} catch (Exception e) {

			// Errors are only logged, so the caller sees the initial "false".
			Log.i("MainActivity", e + errorMessage);
		}
		return ret;
	}

}
