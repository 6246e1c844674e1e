/*
 * Hosts a NoteWebView inside the status layout and maps page events to states: page start shows
 * loading, and page finish shows content or, if a failure was flagged, the error view. The
 * loadFailed flag is cleared when a page starts. A main-frame error, any legacy error callback, or
 * a title containing "error" sets it. Retry reloads the last URL given to loadUrl. SSL errors
 * cancel the load.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.ui.widget.NoteWebView;
import com.pridevik.Logger;

public class NoteWebStatusView extends MultipleStatusView {
    private NoteApplication app;
    private static final String TAG = NoteWebStatusView.class.getSimpleName();
    private NoteWebView webView;
    private String url;
    /**
     * Shared by the web client and chrome client; written during a load and read only when the
     * page finishes.
     */
    private boolean loadFailed;

    public NoteWebStatusView(Context context) {
        super(context);
        app = (NoteApplication) NoteApplication.getInstance();
    }

    public NoteWebStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        app = (NoteApplication) NoteApplication.getInstance();
    }


    /**
     * Remembers the URL for retry; webView exists only after onFinishInflate, so this must not run
     * earlier.
     */
    public void loadUrl(String url) {
        this.url = url;
        webView.loadUrl(url);
    }

    /**
     * Does not touch url, so a retry after loading data reloads the last address given to loadUrl.
     */
    public void loadData(String baseUrl, String data, String mimeType, String encoding,
                         String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    protected void onFinishInflate() {
        // super runs first so the inherited inflater exists before any state view is shown.
        super.onFinishInflate();
        webView = new NoteWebView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        WebViewClient2 mWebViewClient = new WebViewClient2();
        webView.setWebViewClient(mWebViewClient);
        ChromeClient chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);
        addView(webView);
        // Registered as content so showContent, showError and showLoading toggle the web view's
        // visibility.
        setContentView(webView);
        setOnRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(url);
            }
        });
    }

    private class WebViewClient2 extends NoteWebView.UrlLoadingWebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.get(TAG).debug("onPageFinished: " + url);
            // Content is shown first, then replaced by the error view if any failure was flagged
            // during this page.
            showContent();
            if (loadFailed) {
                showError();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.get(TAG).debug("onPageStarted: " + url);
            // Reset for each page so a failure on an earlier page does not mark this one as
            // failed.
            loadFailed = false;
            showLoading();
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger.get(TAG).debug("onReceivedError: " + error.getDescription());
            // Only main-frame failures count, so a missing image or script does not turn the page
            // into the error view.
            if (request.isForMainFrame()) {
                loadFailed = true;
            }
        }

        /**
         * The older callback gives no frame information, so every error it reports marks the load
         * as failed.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.get(TAG).debug("onReceivedError: " + description);
            loadFailed = true;
        }


    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            Logger.get(TAG).debug("title: " + title);
            // Compared in lower case, so titles such as "Error 404" or "Page errors" both mark the
            // load as failed.
            if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                loadFailed = true;
            }
        }
    }
}
