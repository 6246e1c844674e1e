/*
 * Base for server request callbacks that handles status 40 as an expired session: it logs out with
 * SESSION_INVALID and shows a login-timeout toast. Other error statuses are ignored here, onFinish
 * does nothing, and subclasses supply onSuccess.
 */
package com.baidu.inote.service;

import android.widget.Toast;

import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.mob.AMApplication;

/**
 * 网络请求操作结果回调, 会话失效时退出登录
 */
public abstract class HttpCallback<HttpResult> implements
        com.baidu.inote.mob.request.HttpCallback<HttpResult> {

    @Override
    public void onError(int status, HttpResult result, Throwable t) {
        if (status == 40) {
            AMApplication app = AMApplication.getInstance();
            AccountManager am = AccountManager.getInstance(app);
            am.logout(AccountEvent.LogoutReason.SESSION_INVALID);
            Toast.makeText(app, R.string.login_time_out, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFinish() {
    }
}
