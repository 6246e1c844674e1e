// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// the login screen. Instead of the vendor's web page it shows a small form: a user name typed in
// and submitted signs that user in (SapiAccountManager creates the session, with a bduss and uid
// derived from the name) and the AuthorizationListener is told. This form is the only way a
// session comes to exist. The form needs no network, so the no-network and timeout views given by
// the app are kept but never shown.
package com.baidu.sapi2;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

public class SapiWebView extends LinearLayout {

    private EditText userNameInput;
    private Button loginButton;
    private AuthorizationListener authorizationListener;
    private ProgressBar progressBar;
    private View noNetworkView;
    private View timeoutView;

    public SapiWebView(Context context) {
        super(context);
        init(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SapiWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, padding, padding, padding);

        userNameInput = new EditText(context);
        userNameInput.setHint("请输入用户名");
        userNameInput.setSingleLine(true);
        userNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        userNameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        userNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        addView(userNameInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        loginButton = new Button(context);
        loginButton.setText("登录");
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        addView(loginButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        authorizationListener = listener;
    }

    /**
     * Shows the empty login form.
     */
    public void loadLogin() {
        userNameInput.setText("");
        userNameInput.setError(null);
        userNameInput.setEnabled(true);
        loginButton.setEnabled(true);
    }

    /**
     * Shows the login form again, as a fresh load.
     */
    public void reload() {
        loadLogin();
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setNoNetworkView(View view) {
        noNetworkView = view;
    }

    public void setTimeoutView(View view) {
        timeoutView = view;
    }

    /**
     * Signs in the typed user name; an empty name is refused on the input field.
     */
    private void submit() {
        String name = userNameInput.getText().toString().trim();
        if (name.length() == 0) {
            userNameInput.setError("请输入用户名");
            if (authorizationListener != null) {
                authorizationListener.onFailed(-1, "empty user name");
            }
            return;
        }
        SapiAccountManager.getInstance().loginWithName(getContext(), name);
        userNameInput.setEnabled(false);
        loginButton.setEnabled(false);
        if (authorizationListener != null) {
            authorizationListener.onSuccess();
        }
    }
}
