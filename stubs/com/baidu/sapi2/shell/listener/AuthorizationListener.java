// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// told by SapiWebView when its login form has signed a user in.
package com.baidu.sapi2.shell.listener;

public abstract class AuthorizationListener {

    public abstract void onSuccess();

    public void onFailed(int errorCode, String errorMsg) {
    }
}
