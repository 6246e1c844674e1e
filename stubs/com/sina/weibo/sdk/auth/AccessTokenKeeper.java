// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk:core 4.x, not served by any registry):
// keeps the access token in the app's private preferences.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {

    private static final String PREFS_NAME = "com_weibo_sdk_android";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_EXPIRES = "expires_time";

    private AccessTokenKeeper() {
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_TOKEN, token.getToken())
                .putString(KEY_UID, token.getUid())
                .putLong(KEY_EXPIRES, token.getExpiresTime())
                .apply();
    }

    /**
     * The stored token, or null when none was written.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        return new Oauth2AccessToken(token, prefs.getString(KEY_UID, ""), prefs.getLong(KEY_EXPIRES, 0L));
    }
}
