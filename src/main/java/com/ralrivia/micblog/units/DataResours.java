/*
 * Groups the app keys and secrets for several third-party platforms as interface constants,
 * implicitly public static final, which callers read by name, such as
 * DataResours.TENCENT_CONSUMER_KEY.
 */
package com.ralrivia.micblog.units;

/**
 * 这个类主要存放 第三方平台的信息
 */
public interface DataResours {
	/**
	 * 新浪微博的key 和秘钥
	 */
	public final static String SINA_CONSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";
	public final static String SINA_CONSUMER_SECRET = "YOUR_SINA_CONSUMER_SECRET";

	// 这个是微信秘钥 和key
	public final static String WEIXIN_CONSUMER_ID = "YOUR_WEIXIN_CONSUMER_ID";
	public final static String WEIXIN_CONSUMER_KEY = "YOUR_WEIXIN_CONSUMER_KEY";
	// 腾讯的key 和 密钥
	public final static String TENCENT_CONSUMER_KEY = "YOUR_TENCENT_CONSUMER_KEY";
	/**
	 * WeiboQQAPIWkHb builds OauthWkhb from the Tencent pair, and the secret forms the first half
	 * of its signing key.
	 */
	public final static String TENCENT_CONSUMER_SECRET = "YOUR_TENCENT_CONSUMER_SECRET";

	// 人人网的 key 和密钥
	public final static String RENREN_APP_ID = "YOUR_RENREN_APP_ID";
	public final static String RENREN_API_KEY = "YOUR_RENREN_API_KEY";
	public final static String RENREN_SECRET = "YOUR_RENREN_SECRET";
}
