/*
 * Hosts the editor web view: it inflates a layout chosen by API level, binds the web view, wraps
 * it in an EditorScriptBridge, and loads index.html from assets with the API level and initial
 * editor height filled in. A JavaScript callback receiver is either injected as a named interface
 * or set directly on the view, depending on API level. The bridge exists only after onCreateView,
 * so getPresenter returns null before then, and onPause uses it. destroyWebView is separate from
 * onDestroy, which only releases the bindings.
 */
package com.baidu.inote.ui.editor;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.inote.R;
import com.baidu.inote.editor.AssetHtmlLoader;
import com.baidu.inote.editor.NoteUtil;
import com.quararex.EditorWebViewAbstract;
import com.quararex.JsCallbackReceiver;

public class EditorFragment extends Fragment {
    @BindView(R.id.swipe_target)
    EditorWebViewAbstract webView;
    private Unbinder unbinder;
    private EditorWebViewAbstract.LoadListener loadListener;
    private EditorScriptBridge presenter;

    public static EditorFragment newInstance() {
        EditorFragment view = new EditorFragment();
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = null;
        // Devices below KitKat get a separate compatibility layout; both layouts must contain
        // swipe_target, since the binding requires it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            root = inflater.inflate(R.layout.editor_compatibility_fragment_layout, container, false);
        } else {
            root = inflater.inflate(R.layout.editor_fragment_layout, container, false);
        }
        unbinder = ButterKnife.bind(this, root);

        // The bridge is built only after binding because it needs the bound web view.
        presenter = new EditorScriptBridge(webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        if (loadListener != null) {
            loadListener.onLoadFinished();
        }
        loadEditorHtml();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pauseAudio();
    }

    public EditorScriptBridge getPresenter() {
        return presenter;
    }

    private void loadEditorHtml() {

        EditorActivity activity = (EditorActivity) getActivity();
        String result = AssetHtmlLoader.loadHtmlFromAssets(activity, "index.html");
        // If the asset could not be read, result stays null and neither placeholder is replaced.
        if (result != null) {
            result = result.replace("%%ANDROID_API_LEVEL%%", String.valueOf(Build.VERSION.SDK_INT));
            result = result.replace("%%ANDROID_INIT_HEIGHT%%", String.valueOf(NoteUtil.getEditorHeight(getActivity())));
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // below API 17 the built-in JS interfaces are removed and callbacks go through the receiver directly
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.setJsCallbackReceiver(new JsCallbackReceiver(activity));
        } else {
            // On API 17 and above, scripts in the page reach the receiver under the name
            // nativeCallbackHandler.
            webView.addJavascriptInterface(new JsCallbackReceiver(activity), "nativeCallbackHandler");
        }
        // load the editor page from assets
        webView.loadDataWithBaseURL("file:///android_asset/", result,
                "text/html", "utf-8", "");

    }

    @Override
    public void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    /**
     * Detaches the web view from its parent before destroying it and clears the field, so a second
     * call does nothing; any exception is printed and swallowed.
     */
    public void destroyWebView() {
        try {
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
