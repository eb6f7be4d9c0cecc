/* Stand-in for the Sina Weibo Android SDK (com.weibo.net): an OAuth token and its expiry. */
package com.weibo.net;

public class Token {
    private String mToken;
    private String mSecret;
    private long mExpiresIn;

    public Token(String token, String secret) {
        mToken = token;
        mSecret = secret;
    }

    public String getToken() {
        return mToken;
    }

    public String getSecret() {
        return mSecret;
    }

    public long getExpiresIn() {
        return mExpiresIn;
    }

    /** Seconds from now; 0 leaves the expiry as it was. */
    public void setExpiresIn(long expiresIn) {
        if (expiresIn != 0) {
            mExpiresIn = System.currentTimeMillis() + expiresIn * 1000;
        }
    }

    public void setExpiresIn(String expiresIn) {
        if (expiresIn != null && !expiresIn.equals("0")) {
            setExpiresIn(Long.parseLong(expiresIn));
        }
    }
}
