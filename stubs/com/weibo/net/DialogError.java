/* Stand-in for the Sina Weibo Android SDK (com.weibo.net): an error of the authorize dialog. */
package com.weibo.net;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
