/*
 * Shows a web page in a WebStatusView under a toolbar, taking the title and URL from the "title"
 * and "url" intent extras. The back key first walks back through the page's history and leaves the
 * activity only when there is nothing to go back to. finish then plays a slide-out transition.
 */
package com.baidu.inote.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.uistatus.WebStatusView;

public class WebActivity extends ToolbarActivity {

    @BindView(R.id.status_web_view)
    WebStatusView webStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_layout);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        setToolbarTitle(intent.getStringExtra("title"));
        String url = intent.getStringExtra("url");
        webStatusView.loadUrl(url);

    }

    @Override
    protected boolean showNavigation() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false when back moved through web history; it returns true only when it left the
        // activity.
        boolean value = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webStatusView != null && webStatusView.canGoBack()) {
                webStatusView.goBack();
            } else {
                value = true;
                onNavigateBack();
            }
        } else {
            value = super.onKeyDown(keyCode, event);
        }

        return value;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so this pair of animations replaces the default exit
        // transition.
        overridePendingTransition(R.anim.activity_static, R.anim.activity_right_close);
    }
}
