/*
 * Shows the page from the "url" extra inside the toolbar layout and acts as the JavaScript
 * callback handler for it. The title comes from the "title" extra, or from the page when that
 * extra is empty. Page commands drive navigation (onGotoPage, onBackCommand) and login
 * (onLoginCommand). After login, an event-bus AccountEvent either reloads the page or runs a
 * stored script. The activity registers on the event bus in onCreate and unregisters in onDestroy;
 * most other callbacks do nothing.
 */
package com.baidu.inote.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.R;
import com.baidu.inote.account.LoginActivity;
import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.model.EmptyModelC;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.ui.IntentNavigator;
import com.baidu.inote.ui.widget.uistatus.WebStatusView;
import com.quararex.JsCallbackHandler;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThirdPartyWebActivity extends ToolbarActivity implements JsCallbackHandler {

    @BindView(R.id.status_web_view)
    WebStatusView webStatusView;

    private String url;
    private boolean loginRequired = false;
    private String pendingTitle;

    /**
     * Set when a page asks to disable back; while true, the back key closes the activity instead
     * of stepping back in web history.
     */
    private boolean loadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_layout);
        ButterKnife.bind(this);
        EventPoster.register(this);
        Intent intent = getIntent();
        final String title = intent.getStringExtra("title");
        setToolbarTitle(title);
        url = intent.getStringExtra("url");
        WebChromeClient client = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // use the page title only when no title was passed in
                if (StringUtils.isEmpty(title)) {
                    setToolbarTitle(s);
                }
            }

        };
        webStatusView.loadUrlWithClient(url, client);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.unregister(this);
    }

    @Override
    protected boolean showDivider() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        //只有跳转到论坛首页才展示backleft动画
        if (!StringUtils.isEmpty(url) && url.equals("https://forum.example/forum.php?forumlist=1&mobile=2")) {
            overridePendingTransition(R.anim.activity_static, R.anim.activity_right_close);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With back disabled, no view or no web history, the flag is reset and the activity
            // closes through onNavigateBack. Otherwise the web view steps back one page, and the
            // method returns false without calling super.
            if (loadFailed || webStatusView == null || !webStatusView.canGoBack()) {
                loadFailed = false;
                onNavigateBack();
                return true;
            }
            webStatusView.goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHtmlLoaded() {
    }

    @Override
    public void onEditorFocusChange(boolean showNativeTitle) {

    }

    @Override
    public void onImageClick(String shareInfo, String entrance) {

    }

    @Override
    public void onUpdateNoteResponse(boolean success, boolean replace, String imageInfo) {

    }

    @Override
    public void onImageLongPress(String addressDescription, double lng, double lat, double radius, double accuracy, int loctype) {

    }

    @Override
    public void onLinkClick(String title) {

    }

    @Override
    public void onAudioLongPress(String tags) {

    }

    @Override
    public void onAudioPlay() {

    }

    @Override
    public void onGotoPage(String url, boolean newPager, boolean disableBack) {
        // newPager opens the url in a new instance with an empty title, so that instance takes its
        // title from the page; otherwise the url loads in this view.
        if (newPager) {
            IntentNavigator.openThirdPartyWeb(this, url, "");
        } else {
            webStatusView.loadUrl(url);
        }
        // Clearing history and setting loadFailed makes the next back press leave the activity
        // rather than return to earlier pages.
        if (disableBack) {
            loadFailed = disableBack;
            webStatusView.clearHistory();
        }

    }

    @Override
    public void onShareContent(String errorMsg) {

    }

    @Override
    public void onAudioPause() {
    }

    @Override
    public void onLoginCommand(boolean finishOnSuccess, String callback) {
        // finishOnSuccess is kept as a reload-on-login flag and callback as a script to run. Both
        // are read when onLoginStatusChanged receives a login event.
        loginRequired = finishOnSuccess;
        pendingTitle = callback;
        LoginActivity.start(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusChanged(AccountEvent event) {
        // Ignores account events other than login, and any event while the view is not bound.
        if (event.type != AccountEvent.EventType.LOGIN || webStatusView == null) {
            return;
        }
        // A reload takes priority: when both values were set, the script is dropped. Each value is
        // cleared before use, so a later login event does not repeat it.
        if (loginRequired) {
            loginRequired = false;
            pendingTitle = null;
            webStatusView.reload();
        } else if (pendingTitle != null) {
            String script = pendingTitle;
            pendingTitle = null;
            webStatusView.evaluateJs(script);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyWebRefresh(EmptyModelC emptyModelC) {
        webStatusView.reload();
    }

    @Override
    public void onBackCommand(boolean needReturnData) {
        // When the page asks to return data, an event is posted through EventPoster before the
        // activity finishes.
        if (needReturnData) {
            EventPoster.postEmptyC();
        }
        finish();
    }

    @Override
    public void onAudioFastRemove() {

    }

    @Override
    public void onPasteImageLoad(String[] images) {

    }

    @Override
    public void onLinkCardClick(long forumId, String forumName) {

    }

    @Override
    public void onLinkCardLongPress(long forumId, String corpusId, double longitude, double latitude) {

    }

}
