/* Stand-in for the Sina Weibo Android SDK (com.weibo.net): builds the Authorization header. */
package com.weibo.net;

public abstract class HttpHeaderFactory {
    public abstract String getWeiboAuthHeader(Token token);
}
