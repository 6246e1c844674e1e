// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// the user info answered from the current session.
package com.baidu.sapi2.result;

public class GetUserInfoResult extends SapiResult {

    public String uid;
    public String username;
    public String displayname;
    /** Avatar URL; the stand-in keeps none, so it stays null. */
    public String portrait;

    public GetUserInfoResult(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
