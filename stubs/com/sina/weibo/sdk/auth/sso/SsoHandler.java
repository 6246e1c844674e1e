// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk:core 4.x, not served by any registry):
// hands the authorization to the Weibo app (com.sina.weibo): its launch Intent carries the app
// key, redirect URL and scope, and the answer comes back as an activity result with the extras
// access_token, uid and expires_in (seconds), or error and error_code. When Weibo is not installed
// the listener is told onFailure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.utils.LogUtil;

public class SsoHandler {

    private static final String TAG = "SsoHandler";
    private static final int REQUEST_AUTH = 32973;

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WbSdk.WEIBO_PACKAGE);
        if (intent == null) {
            listener.onFailure(new WbConnectErrorMessage("Weibo is not installed", "-1"));
            return;
        }
        if (info != null) {
            intent.putExtra("app_key", info.getAppKey());
            intent.putExtra("redirect_uri", info.getRedirectUrl());
            intent.putExtra("scope", info.getScope());
        }
        intent.putExtra("package_name", activity.getPackageName());
        try {
            activity.startActivityForResult(intent, REQUEST_AUTH);
        } catch (RuntimeException e) {
            if (LogUtil.isLogEnabled()) {
                Log.w(TAG, "Weibo refused the authorization", e);
            }
            listener.onFailure(new WbConnectErrorMessage("Weibo could not be started", "-2"));
        }
    }

    /**
     * Passes the Weibo app's answer to the listener given to authorize; other results are
     * ignored.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.cancel();
            return;
        }
        String token = data != null ? data.getStringExtra("access_token") : null;
        if (token == null || token.length() == 0) {
            String error = data != null ? data.getStringExtra("error") : null;
            String code = data != null ? data.getStringExtra("error_code") : null;
            listener.onFailure(new WbConnectErrorMessage(error != null ? error : "no access token", code));
            return;
        }
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(data.getStringExtra("expires_in"));
        } catch (NumberFormatException e) {
            expiresIn = 0;
        }
        listener.onSuccess(new Oauth2AccessToken(token, data.getStringExtra("uid"),
                System.currentTimeMillis() + expiresIn * 1000L));
    }
}
