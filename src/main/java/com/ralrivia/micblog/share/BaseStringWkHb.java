package com.ralrivia.micblog.share;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * OAuth 1.0 签名基础串 (RFC 5849 3.4.1)：方法&URL&排好序的参数，后两段再编码一次。
 * addParams 收到的名字和值已是编码后的形式（调用者自己编码，例如 content 用 URLEncoder），
 * 表单编码的 + * %7E 在这里换成 RFC 3986 的 %20 %2A ~。
 */
public class BaseStringWkHb {
	private String httpMethod;
	private String url;
	private List<String[]> params = new ArrayList<String[]>();

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void addParams(String name, String value) {
		params.add(new String[] { name, value });
	}

	public String getBaseString() {
		List<String> pairs = new ArrayList<String>();
		for (String[] p : params) {
			// 名字和值之间用空字符隔开：先按名字排序，名字相同再按值排序
			pairs.add(p[0] + "\u0000" + rfc3986(p[1]));
		}
		Collections.sort(pairs);
		StringBuilder sb = new StringBuilder();
		for (String pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(pair.replace('\u0000', '='));
		}
		return httpMethod.toUpperCase() + "&" + encode(url) + "&"
				+ encode(sb.toString());
	}

	/** RFC 3986 的百分号编码：只保留字母数字和 -._~ */
	public static String encode(String s) {
		try {
			return rfc3986(URLEncoder.encode(s, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** 表单编码（URLEncoder）的结果换成 RFC 3986 的写法 */
	private static String rfc3986(String formEncoded) {
		return formEncoded.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
