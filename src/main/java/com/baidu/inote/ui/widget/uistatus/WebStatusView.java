/*
 * Hosts a non-editable editor web view inside a multi-status container and drives the container's
 * loading, content and error states from web page events. Loading begins once onFinishInflate has
 * built the web view, so loadUrl and loadUrlWithClient must only be called after inflation. The
 * inner client clears an error flag when a page starts, sets it on a main-frame error and checks
 * it when the page finishes. It also routes "callback" URLs to the JS callback receiver instead of
 * loading them.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.baidu.inote.NoteApplication;
import com.quararex.EditorWebView;
import com.quararex.EditorWebViewAbstract;
import com.quararex.EditorWebViewCompatibility;
import com.quararex.JsCallbackReceiver;

import java.net.URLDecoder;

public class WebStatusView extends MultipleStatusView {

    /**
     * Null until onFinishInflate; the navigation helpers check for null, but the two load methods
     * do not.
     */
    private EditorWebViewAbstract editorWebView;
    /**
     * Last requested URL, read by the retry listener when it is clicked, so a retry reloads the
     * most recent loadUrl target.
     */
    private String url;
    private NoteApplication noteApplication =
            (NoteApplication) NoteApplication.getInstance();

    public WebStatusView(Context context) {
        super(context);
    }

    public WebStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadUrl(String url) {
        this.url = url;
        editorWebView.loadUrl(this.url);
    }

    /**
     * The chrome client is attached only after the load has been started.
     */
    public void loadUrlWithClient(String url, WebChromeClient client) {
        this.url = url;
        editorWebView.loadUrl(this.url);
        editorWebView.setWebChromeClient(client);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Below API 19 the compatibility subclass is used, otherwise the standard one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            editorWebView = new EditorWebViewCompatibility(getContext());
        } else {
            editorWebView = new EditorWebView(getContext());
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editorWebView.setLayoutParams(params);
        editorWebView.setWebViewClient(new WebViewClientImpl());
        editorWebView.getSettings().setJavaScriptEnabled(true);
        // Appends the app version to the default agent, e.g. "<default agent> BaijiApp/" followed
        // by the value from getConfig().getVersion().
        String userAgent = editorWebView.getSettings().getUserAgentString() + " BaijiApp/" + noteApplication.getConfig().getVersion();
        editorWebView.getSettings().setUserAgentString(userAgent);
        editorWebView.setCanEditor(false);
        initJsInterfaces();
        // The view is added as a child first and then registered with setContentView.
        addView(editorWebView);
        setContentView(editorWebView);
        setOnRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载错误时，重新加载
                editorWebView.loadUrl(url);
            }
        });
    }

    private void initJsInterfaces() {
        // Throws ClassCastException unless the view was inflated with an Activity context.
        Activity context = (Activity) getContext();
        // Below API 17 the three named interfaces are removed and the receiver is given to
        // setJsCallbackReceiver rather than exposed through addJavascriptInterface; pages then
        // reach it through "callback" URLs handled in shouldOverrideUrlLoading.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            editorWebView.removeJavascriptInterface("accessibility");
            editorWebView.removeJavascriptInterface("accessibilityTraversal");
            editorWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            editorWebView.setJsCallbackReceiver(new JsCallbackReceiver(context));
        } else {
            editorWebView.addJavascriptInterface(new JsCallbackReceiver(context), "nativeCallbackHandler");
        }
    }

    /**
     * Returns false before inflation, when no web view exists yet.
     */
    public boolean canGoBack() {
        return editorWebView != null ? editorWebView.canGoBack() : false;
    }

    public void goBack() {
        if (editorWebView != null) {
            editorWebView.goBack();
        }
    }

    public void clearHistory() {
        if (editorWebView != null) {
            editorWebView.clearHistory();
        }
    }

    public void reload() {
        if (editorWebView != null) {
            editorWebView.reload();
        }
    }

    public void evaluateJs(String js) {
        if (editorWebView != null) {
            editorWebView.execJs(js);
        }
    }

    private class WebViewClientImpl extends WebViewClient {

        /**
         * Keeps onPageFinished from calling showContent after showError for the same page.
         */
        private boolean mainFrameError;

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!mainFrameError) {
                showContent();
            }
            // Runs even after an error and passes the SDK level as a string, e.g.
            // setAndroidApiLevel('23').
            editorWebView.execJs("setAndroidApiLevel('" + Build.VERSION.SDK_INT + "')");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mainFrameError = false;
            showLoading();
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload also reports sub-resource failures, so only main-frame errors change
            // the state.
            if (request.isForMainFrame()) {
                mainFrameError = true;
                showError();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On API 23 and later the overload above handles errors, so this one acts only on
            // older versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mainFrameError = true;
                showError();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // "callback" URLs carry "name:args" for the JS callback receiver
            boolean isCallback = false;
            if (url != null && url.startsWith("callback")) {
                if (editorWebView != null && editorWebView.getmJsCallbackReceiver() != null) {
                    // The URL is decoded before splitting at the first colon: "callbackX:1:2"
                    // gives the name "callbackX" and the args "1:2", and a URL with no colon gives
                    // empty args.
                    String[] data = URLDecoder.decode(url).split(":", 2);
                    String callback = data[0];
                    String args = "";
                    if (data.length > 1) {
                        args = data[1];
                    }
                    editorWebView.getmJsCallbackReceiver().executeCallback(callback, args);
                    isCallback = true;
                }
            }
            // Returning true stops the WebView from loading a handled callback URL; when no
            // receiver is available, false lets it load normally.
            return isCallback;
        }
    }

}
