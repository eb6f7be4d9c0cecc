package com.ralrivia.micblog.renren.units;

/**
 * 人人网授权的值。WebViewActivity 授权成功后写入 access_token，分享时 SendWeiboActivity 读取。
 */
public class Util {

	/** 人人网的 access_token，未授权时为 null */
	public static String access_token;
}
