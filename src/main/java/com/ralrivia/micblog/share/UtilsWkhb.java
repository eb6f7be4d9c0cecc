/*
 * Helpers for request signing: a random string of letters and digits drawn from SecureRandom, and
 * a Base64 HMAC-SHA1 digest of a base string under a key.
 */
package com.ralrivia.micblog.share;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UtilsWkhb {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom random = new SecureRandom();

	/** 由字母和数字组成的随机串，用作 oauth_nonce */
	public static String getRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 62 in CHARS. A length of 0 gives "", and
			// a negative length throws from the StringBuilder constructor.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** HMAC-SHA1 签名，Base64 编码；key 为 "consumer_secret&token_secret" */
	public static String getSignature(String baseString, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			// Checked errors from the algorithm lookup, the key setup or the UTF-8 encoding are
			// rethrown unchecked, so callers need no try block.
			throw new RuntimeException(e);
		}
	}
}
