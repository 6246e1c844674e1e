/*
 * Feedback screen: the user types a message and an optional QQ number, and the toolbar commit item
 * sends them through the app's note requester when a network is available. Each edit to the
 * content field invalidates the options menu, so onPrepareOptionsMenu enables commit only while
 * text is present. The activity itself is the HttpCallback for the request: onSuccess shows a
 * toast and closes the page, while onError shows a toast and leaves the text in place. When the QQ
 * app is installed, a button opens a QQ chat; a second control copies the feedback_qq string to
 * the clipboard.
 */
package com.baidu.inote.ui;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.mob.request.HttpCallback;
import com.baidu.inote.ui.base.ToolbarActivity;

/**
 *  意见反馈
 */
public class FeedbackActivity extends ToolbarActivity implements TextWatcher, HttpCallback {

    /**
     * Filled in by the ButterKnife binding; onCreate reads feedbackToQQ and feedbackContent right
     * after setContentView.
     */
    @BindView(R.id.feedback_content)
    protected EditText feedbackContent;
    @BindView(R.id.feedback_qq)
    protected EditText feedbackQQ;
    @BindView(R.id.feedback_to_qq)
    protected Button feedbackToQQ;
    @BindView(R.id.feedback_qq_copy)
    protected TextView feedbackQQCopy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        // configureToolbar reports whether the QQ package is installed; without it the chat button
        // is hidden, so startQqChat is reached only when the package was found at creation.
        if (!configureToolbar()){
            feedbackToQQ.setVisibility(View.GONE);
        }
        // Each edit ends in afterTextChanged, which invalidates the menu so the commit item's
        // enabled state follows the text.
        feedbackContent.addTextChangedListener(this);
        initToolbarLayout();
    }
    @Override
    protected String getToolbarTitle() {
        return getString(R.string.feedback_title);
    }

    private void initToolbarLayout(){
        // Focus and the soft keyboard are requested 500 ms later on the view's message queue,
        // after onCreate has returned, not during it.
        feedbackContent.postDelayed(new Runnable() {
            public void run() {
                feedbackContent.setFocusable(true);
                feedbackContent.setFocusableInTouchMode(true);
                feedbackContent.requestFocus();
                InputMethodManager imm = (InputMethodManager) feedbackContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(feedbackContent, 0);
            }
        }, 500);
    }

    @Override
    protected boolean showDivider() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including the one in onSuccess, so the page always leaves with
        // the right-close animation.
        overridePendingTransition(R.anim.activity_static, R.anim.activity_right_close);
    }

    /**
     * qq 是否安装，是否展示内容
     */
    private boolean configureToolbar(){
        boolean   qq_ready = false;
        PackageManager mPm = getPackageManager();
        try{
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            mPm.getPackageInfo("com.tencent.mobileqq", 0);
            qq_ready = true;
        }catch (PackageManager.NameNotFoundException e) {
            qq_ready = false;
        }
        return qq_ready;
    }
    ////////////////////////////////생성한 이벤트 취급방법들
    @OnClick({R.id.feedback_to_qq, R.id.feedback_qq_copy})
    public void viewsOnClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_to_qq:
                // The key is passed through unchanged and appended to the end of the chat URI
                // built in startQqChat.
                startQqChat("Wq-gTqsGr5fsM9SEh95rptQsJ_mlWX0H");
                break;
            case R.id.feedback_qq_copy:
                ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(getString(R.string.feedback_qq)); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                Toast.makeText(app, R.string.feedback_copy_succ, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * 通过QQ打开指定key的会话，失败时启动QQ主界面
     * @param key  会话key
     */
    public boolean startQqChat(String key) {
        Intent intent = new Intent();
        // A custom-scheme URI whose url parameter is percent-encoded; the key goes last, right
        // after the encoded k=.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        boolean went = false;
        try {
            startActivity(intent);
            went = true;
        } catch (Exception e) {
            // Any exception from the first startActivity, such as no activity handling the scheme,
            // falls back to launching the QQ app's main screen, and went stays false in that case.
            Intent i = getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
            startActivity(i);
        }
        return went;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_toolbar_commit);
        // Commit is enabled for one or more characters, whitespace included, so a single space
        // already enables it.
        if(feedbackContent.getText().toString().length() >= 1){
            item.setEnabled(true);
        } else {
            item.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_commit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_toolbar_commit:
                commitFeedback();
                break;
        }
        // Returns false for every item, including the commit item that was handled.
        return false;
    }

    private void commitFeedback() {
        try{
            String text = feedbackContent.getText().toString();
            String qq = feedbackQQ.getText().toString();
            // When offline, nothing is sent and the user sees the network-failure toast; the typed
            // text stays in the field.
            if(NetworkUtils.isNetworkConnected((Application) AMApplication.getInstance())){
                NoteApplication app = (NoteApplication)NoteApplication.getInstance();
                // The activity is passed as the callback, so the outcome arrives in onSuccess or
                // onError below.
                app.getNoteRequester().saveNoteValue(this, text, qq);
                StatApiManager.sendEvent(this, 110005);
            }else{
                Toast.makeText(app, R.string.feedback_commit_network_fail, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(app, R.string.feedback_commit_network_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        invalidateOptionsMenu();
    }

    @Override
    public void onSuccess(Object object) {
        Toast.makeText(app,R.string.feedback_commit_succ, Toast.LENGTH_SHORT).show();
        // Closing after success also runs the custom finish animation.
        finish();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(int status, Object extra, Throwable t) {
        Toast.makeText(app, R.string.feedback_commit_fail, Toast.LENGTH_SHORT).show();
    }
}
