// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// the outcome of one QR login step for the PC client.
package com.baidu.sapi2.result;

public class QrPcLoginResult extends SapiResult {

    public QrPcLoginResult(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
