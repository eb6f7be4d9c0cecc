/* Stand-in for the Sina Weibo Android SDK (com.weibo.net): the OAuth2 Authorization header. */
package com.weibo.net;

public class Oauth2AccessTokenHeader extends HttpHeaderFactory {
    @Override
    public String getWeiboAuthHeader(Token token) {
        return "OAuth2 " + token.getToken();
    }
}
