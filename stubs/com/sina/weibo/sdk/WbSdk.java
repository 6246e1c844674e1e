// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk:core 4.x, not served by any registry):
// keeps the app's AuthInfo for the auth and share handlers.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    /** Package of the Weibo app that auth and shares are handed to. */
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static AuthInfo authInfo;

    public static synchronized void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static synchronized AuthInfo getAuthInfo() {
        return authInfo;
    }
}
