/*
 * Mutable holder for one OAuth 1.0 exchange. The consumer pair is set at construction. The token,
 * its secret, the verifier and the last signature are public fields that OauthClientWkHb reads and
 * overwrites as the flow advances.
 */
package com.ralrivia.micblog.share;

/**
 * 腾讯微博 OAuth 1.0 的凭证：应用的 key/secret，令牌和令牌秘钥，签名和授权码
 */
public class OauthWkhb {
	public String oauth_consumer_key;
	public String oauth_consumer_secret;
	/**
	 * Null until a token is stored; request leaves it out while it is null.
	 */
	public String oauth_token;
	public String oauth_token_secret;
	public String oauth_signature;
	public String oauth_verifier;

	public OauthWkhb(String consumerKey, String consumerSecret) {
		oauth_consumer_key = consumerKey;
		oauth_consumer_secret = consumerSecret;
	}

	public void setOauth_consumer_key(String oauth_consumer_key) {
		this.oauth_consumer_key = oauth_consumer_key;
	}

	public void setOauth_consumer_secret(String oauth_consumer_secret) {
		this.oauth_consumer_secret = oauth_consumer_secret;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}
}
