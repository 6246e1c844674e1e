package com.quararex;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

/**
 * WebView of the editor page. Subclasses run script in the way their API level allows: EditorWebView
 * from KitKat on, EditorWebViewCompatibility before.
 */
public abstract class EditorWebViewAbstract extends WebView {
    /**
     * Set below API 17 only, where the page calls back through "callback-...:param" URLs instead of
     * the nativeCallbackHandler interface.
     */
    private JsCallbackReceiver mJsCallbackReceiver;
    private boolean mCanEditor = true;

    public EditorWebViewAbstract(Context context) {
        super(context);
        init();
    }

    public EditorWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditorWebViewAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Users that set their own client (WebStatusView) handle callback URLs themselves.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("callback") && mJsCallbackReceiver != null) {
                    String[] data = URLDecoder.decode(url).split(":", 2);
                    mJsCallbackReceiver.executeCallback(data[0], data.length > 1 ? data[1] : "");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs the script now on the UI thread, or posts it there from any other thread (callbacks
     * arrive on the JavaScript thread).
     */
    public void execJavaScript(final String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            execJs(js);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    execJs(js);
                }
            });
        }
    }

    /**
     * Runs the script on this thread, which must be the UI thread.
     */
    public abstract void execJs(String js);

    public void setJsCallbackReceiver(JsCallbackReceiver jsCallbackReceiver) {
        mJsCallbackReceiver = jsCallbackReceiver;
    }

    public JsCallbackReceiver getmJsCallbackReceiver() {
        return mJsCallbackReceiver;
    }

    /**
     * false for plain web pages shown in this view (WebStatusView), true (default) for the editor.
     */
    public void setCanEditor(boolean canEditor) {
        mCanEditor = canEditor;
    }

    /**
     * Told when the editor view is ready.
     */
    public interface LoadListener {
        void onLoadFinished();
    }
}
