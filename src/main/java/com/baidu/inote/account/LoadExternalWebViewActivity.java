/*
 * Builds a JavaScript-enabled WebView in onCreate, makes it the whole screen and loads the url
 * extra when present. Back steps through the view's history before leaving the screen, and
 * onDestroy releases the view.
 */
package com.baidu.inote.account;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an external page from a scanned QR code (manual appeal): extra_external_url is loaded,
 * extra_external_title is the screen title. Links open inside this web view.
 */
public class LoadExternalWebViewActivity extends Activity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("extra_external_title");
        String url = getIntent().getStringExtra("extra_external_url");
        // Without the extra the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading tells the system the link is handled, so it stays
                // in this view.
                view.loadUrl(url);
                return true;
            }
        });
        setContentView(webView);
        // A missing url leaves the view blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super so the view is freed while the activity still exists.
        webView.destroy();
        super.onDestroy();
    }
}
