/*
 * Runs editor script through WebView.evaluateJavascript from API 19 on, with construction shared
 * with the other editor views through EditorWebViewAbstract.
 */
package com.quararex;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Editor WebView from KitKat (API 19) on: script runs through evaluateJavascript.
 */
@TargetApi(19)
public class EditorWebView extends EditorWebViewAbstract {

    public EditorWebView(Context context) {
        super(context);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void execJs(String js) {
        // A null callback discards whatever value the script returns.
        evaluateJavascript(js, null);
    }
}
