/* Stand-in for the Sina Weibo Android SDK (com.weibo.net): a failed API call. */
package com.weibo.net;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }

    public WeiboException(Throwable cause) {
        super(cause);
    }
}
