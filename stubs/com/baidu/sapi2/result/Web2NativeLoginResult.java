// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// the outcome of taking a web login over as the native session.
package com.baidu.sapi2.result;

public class Web2NativeLoginResult extends SapiResult {

    public Web2NativeLoginResult(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
