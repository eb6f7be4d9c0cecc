/*
 * Converts strings by URL-decoding them as UTF-8 and by Base64 decoding or encoding through
 * android.util.Base64, and each static method returns "" for null or empty input.
 */
package com.ralrivia.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 编码和解码(base64 、
 *  gb2312、utf-8) 这个类中的解码编码分为 gbk utf-8 的，还有base编码。 使用时候 调用响应的方法
 * */
public class DecodeUitl {

	
	public static final String UTF_8 = "utf-8";
	public static final String GBK = "gbk";
	public static final String GB_2312 = "gb2312";

	
	/**
	 * 解码 定义成静态的，调用方法直接使用类名点方法名进行调用
	 * 
	 * 
	 * @param string
	 *            utf-8 编码的
	 * */
	public static String urlDecode(String string) {
		// Stays "" if UTF-8 is reported as unsupported.
		String urlString = "";
		if (TextUtils.isEmpty(string)) {
			urlString = "";
		} else {
			try {
				urlString = URLDecoder.decode(string, UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return urlString;
	}

	/***
	 * Base64解码通过Android 的api传入的参数，定义静态的话调用方法更加方便
	 * 
	 * */
	public static String decode(String string) {

		
		if (TextUtils.isEmpty(string)) {
			return "";
		} else {

			// The decoded bytes become text in the platform default charset.
			string = new String(Base64.decode(string, Base64.DEFAULT));
			return string;
		}

	}
	
	
	/***
	 * Base64解码通过Android 的api传入的参数，并按指定字符集转成字符串
	 * 
	 * */
	public static String decode(String string,String charSet) {

		
		if (TextUtils.isEmpty(string)) {
			return "";
		} else {
			try {
				// With an unsupported charSet, the catch leaves string holding the original Base64
				// input, which is then returned as is.
				string = new String(Base64.decode(string, Base64.DEFAULT),charSet);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return string;
		}

		
	}
	/**
	 * Base64编码
	 * */
	public static String encode(String string) {
		if (TextUtils.isEmpty(string)) {
			return "";
		} else {
			// Base64.DEFAULT wraps lines and ends with a newline, so "ab" encodes to "YWI="
			// followed by a line break.
			return new String(Base64.encode(string.getBytes(),Base64.DEFAULT));
		}
	}

}
