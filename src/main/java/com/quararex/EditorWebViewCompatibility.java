package com.quararex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Editor WebView before KitKat (API 19), which has no evaluateJavascript: script runs as a
 * javascript: URL.
 */
public class EditorWebViewCompatibility extends EditorWebViewAbstract {

    public EditorWebViewCompatibility(Context context) {
        super(context);
    }

    public EditorWebViewCompatibility(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorWebViewCompatibility(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void execJs(String js) {
        loadUrl("javascript:" + js);
    }
}
