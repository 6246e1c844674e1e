/*
 * An about screen that shows the app version and an indicator for an available update. It also
 * opens the service terms, copies a QQ number to the clipboard and starts a manual update check.
 * It registers with EventPoster for its whole lifetime, so an update event arriving later can
 * reveal the update entry.
 */
package com.baidu.inote.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.inote.R;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.model.EmptyModelD;
import com.baidu.inote.ui.base.ToolbarActivity;
import com.baidu.inote.update.UpdateManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends ToolbarActivity {

    @BindView(R.id.about_ver)
    TextView theVer;
    @BindView(R.id.about_update)
    View update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        // The binding must come after setContentView, because the bound views are looked up in
        // that layout.
        ButterKnife.bind(this);

        theVer.setText("v" + app.getConfig().getVersion());
        // The update entry is visible only when UpdateManager already reports a newer version.
        if (UpdateManager.getInstance(this).hasNewVersion()) {
            update.setVisibility(View.VISIBLE);
        } else {
            update.setVisibility(View.GONE);
        }
        // Paired with unregister in onDestroy, so the subscriber is not kept after the activity is
        // destroyed.
        EventPoster.register(this);
    }

    @Override
    protected boolean isInitEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.unregister(this);
    }

    /**
     * about_home is bound but has no case, so a click on it falls to default and does nothing.
     */
    @OnClick({R.id.about_home, R.id.about_service, R.id.about_copy_qq, R.id.about_update})
    public void viewsOnClick(View view) {
        switch (view.getId()) {
            case R.id.about_service:
                IntentNavigator.openThirdPartyWeb(this, "https://service.example/static/service-terms.html",
                        getResources().getString(R.string.about_the_service));
                break;
            case R.id.about_copy_qq:
                ClipboardManager cm = (ClipboardManager) this
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(this.getString(R.string.about_qq));
                Toast.makeText(app, R.string.about_copy_success, Toast.LENGTH_SHORT).show();
                break;
            case R.id.about_update:
                if (NetworkUtils.isNetworkConnected(app)) {
                    app.checkClientUpdate(true);
                } else {
                    Toast.makeText(app, R.string.feedback_commit_network_fail,
                            Toast.LENGTH_SHORT).show();
                }
                // The event is logged whether or not the network check passed.
                StatApiManager.sendEvent(this, 110107);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.about_tool_layout;
    }

    /**
     * Runs on the main thread because it changes a view. Any EmptyModelD event shows the update
     * entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClientUpdateEvent(EmptyModelD emptyModelD) {
        update.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean showDivider() {
        return true;
    }
}
