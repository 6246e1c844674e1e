package com.baidu.inote.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.account.c.LoginWebViewHelper;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Sign-in screen over the SAPI login web view. A successful sign-in stores the session through
 * AccountManager, posts a LOGIN AccountEvent and closes the screen.
 */
public class LoginActivity extends Activity {

    private SapiWebView sapiWebView;

    /**
     * Adds NEW_TASK when the context is not an Activity (the Application, for example).
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sapiWebView = new SapiWebView(this);
        setContentView(sapiWebView);
        LoginWebViewHelper.setupWebView(this, sapiWebView);
        sapiWebView.setAuthorizationListener(new AuthorizationListener() {
            @Override
            public void onSuccess() {
                AccountManager.getInstance(LoginActivity.this).saveSession(SapiAccountManager.getInstance().getSession());
                EventBus.getDefault().post(new AccountEvent(AccountEvent.EventType.LOGIN, AccountEvent.LogoutReason.MANUAL));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // The form stays open for another try.
            }
        });
        sapiWebView.loadLogin();
    }
}
