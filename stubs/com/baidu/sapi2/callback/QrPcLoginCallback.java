// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// receives the answer of SapiAccountService.qrPcLogin; every result is a QrPcLoginResult.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public abstract class QrPcLoginCallback {

    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onSuccess(SapiResult result);

    public abstract void onFailure(SapiResult result);

    public abstract void onBdussExpired(SapiResult result);

    public abstract void onIncompleteUser(SapiResult result);
}
