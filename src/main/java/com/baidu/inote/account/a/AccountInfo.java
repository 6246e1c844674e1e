/*
 * Holds one account's uid, nickname, avatar and session credential, with Gson names for JSON. It
 * is built from an SDK account, where the nickname falls back to the username and the avatar stays
 * unset, or filled in field by field.
 */
package com.baidu.inote.account.a;

import com.baidu.inote.mob.util.StringUtils;
import com.baidu.sapi2.SapiAccount;
import com.google.gson.annotations.SerializedName;

public class AccountInfo {

    @SerializedName("baiduUserId")
    public String userId;

    @SerializedName("nick")
    public String nick;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("sessionId")
    public String sessionId;

    public AccountInfo() {
    }

    public AccountInfo(SapiAccount account) {
        nick = !StringUtils.isEmpty(account.displayname) ? account.displayname : account.username;
        userId = account.uid;
        sessionId = account.bduss;
    }
}
