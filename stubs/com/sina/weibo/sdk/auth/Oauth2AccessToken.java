// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk:core 4.x, not served by any registry):
// an access token with its user id and expiry time.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String token;
    private final String uid;
    /** Expiry in milliseconds since the epoch. */
    private final long expiresTime;

    public Oauth2AccessToken(String token, String uid, long expiresTime) {
        this.token = token;
        this.uid = uid;
        this.expiresTime = expiresTime;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    /**
     * True when there is a token and it has not expired.
     */
    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }
}
