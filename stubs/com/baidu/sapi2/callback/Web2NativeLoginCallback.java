// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// receives the answer of SapiAccountService.web2NativeLogin.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.Web2NativeLoginResult;

public abstract class Web2NativeLoginCallback {

    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onSuccess(Web2NativeLoginResult result);

    public abstract void onFailure(Web2NativeLoginResult result);

    public abstract void onBdussExpired(Web2NativeLoginResult result);

    /** No session exists to take over. */
    public abstract void onBdussEmpty(Web2NativeLoginResult result);
}
