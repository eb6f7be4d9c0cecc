/* Stand-in for the Sina Weibo Android SDK (com.weibo.net): the OAuth2 access token. */
package com.weibo.net;

public class AccessToken extends Token {
    public AccessToken(String token, String secret) {
        super(token, secret);
    }
}
