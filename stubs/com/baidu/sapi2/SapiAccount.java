// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// the signed-in account. Only the stand-in's own login form (SapiWebView) creates one.
package com.baidu.sapi2;

public class SapiAccount {

    public final String uid;
    public final String username;
    public final String displayname;
    public final String bduss;

    SapiAccount(String uid, String username, String displayname, String bduss) {
        this.uid = uid;
        this.username = username;
        this.displayname = displayname;
        this.bduss = bduss;
    }
}
