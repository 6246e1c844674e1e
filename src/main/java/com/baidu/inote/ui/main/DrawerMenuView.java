/*
 * Side drawer for the main screen that shows login state, avatar, cloud-disk quota and a
 * new-version mark, and opens the tag manager, recycle bin, community page, feedback, settings and
 * scan login. Both constructors inflate the layout into this view, bind the fields, and refresh
 * the status. The host passes in its DrawerLayout so that menu items can close it. It also
 * forwards account events through onAccountChanged and calls releasePortrait to unregister the
 * avatar. Clicks cast the context to Activity, and the scan-login item casts it to MainActivity.
 */
package com.baidu.inote.ui.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.account.LoginActivity;
import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.account.a.AccountInfo;
import com.baidu.inote.event.SettingSyncManager;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.ui.FeedbackActivity;
import com.baidu.inote.ui.IntentNavigator;
import com.baidu.inote.ui.MainActivity;
import com.baidu.inote.ui.RecycleBinActivity;
import com.baidu.inote.ui.SettingActivity;
import com.baidu.inote.ui.TagManagerActivity;
import com.baidu.inote.ui.user.CloudDiskPanel;
import com.baidu.inote.ui.user.UserPortrait;
import com.baidu.inote.update.UpdateManager;

/**
 * 主界面侧边栏菜单
 */

public class DrawerMenuView extends LinearLayout {

    @BindView(R.id.setting)
    TextView setting;
    @BindView(R.id.community)
    TextView community;
    @BindView(R.id.feed_back)
    TextView feedBack;
    @BindView(R.id.recycler)
    TextView recycler;
    @BindView(R.id.tag)
    TextView tag;
    @BindView(R.id.scan_login_layout)
    View scanLogin;
    @BindView(R.id.user_portrait)
    UserPortrait userPortrait;
    @BindView(R.id.cloud_disk_panel)
    CloudDiskPanel cloudDiskPanel;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.login_frame)
    View loginFrame;
    @BindView(R.id.no_login_frame)
    View noLoginFrame;
    @BindView(R.id.no_login_btn)
    View loginBtn;
    @BindView(R.id.version_new_mark)
    View versionNewMark;

    /**
     * Null until setDrawerLayout is called; while null, closeDrawer does nothing.
     */
    private DrawerLayout drawerLayout;

    public DrawerMenuView(Context context) {
        super(context);
        init();
    }

    public DrawerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children to this LinearLayout, and
        // they must exist before ButterKnife binds them.
        LayoutInflater.from(getContext()).inflate(R.layout.main_draw_menu_layout, this);
        ButterKnife.bind(this);
        refreshStatus();
    }

    /**
     * Sets the login-dependent frames first, then shows the new-version mark only when
     * UpdateManager reports a newer version.
     */
    private void refreshStatus() {
        refreshLoginState();
        if (UpdateManager.getInstance(getContext()).hasNewVersion()) {
            versionNewMark.setVisibility(VISIBLE);
        } else {
            versionNewMark.setVisibility(GONE);
        }
    }

    /**
     * Refreshes quota and avatar in both states. Logged in, it shows the login frame, the nickname
     * and the scan-login entry; otherwise only the no-login frame.
     */
    private void refreshLoginState() {
        refreshPanels();
        if (AccountManager.getInstance(getContext()).isLoggedIn()) {
            loginFrame.setVisibility(VISIBLE);
            noLoginFrame.setVisibility(GONE);
            AccountInfo accountInfo = AccountManager.getInstance(getContext()).getAccountInfo();
            userName.setText(accountInfo.nick);
            scanLogin.setVisibility(VISIBLE);
        } else {
            loginFrame.setVisibility(GONE);
            noLoginFrame.setVisibility(VISIBLE);
            scanLogin.setVisibility(GONE);
        }
    }

    public void refreshPanels() {
        cloudDiskPanel.refreshQuota();
        userPortrait.refreshAvatar();
    }

    /**
     * setting_layout is listened to without a field; the setting TextView field itself is not
     * clickable here.
     */
    @OnClick({R.id.no_login_btn, R.id.tag, R.id.recycler, R.id.community, R.id.feed_back, R.id
            .scan_login_layout, R.id.setting_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.no_login_btn:
                // The login button starts login only when no account is logged in, so a stale tap
                // does nothing.
                if (!AccountManager.getInstance(getContext()).isLoggedIn()) {
                    LoginActivity.start(getContext());
                    StatApiManager.sendEvent(getContext(), 110102);
                }
                break;
            case R.id.tag:
                closeDrawer();
                // Called right after starting the activity so that the slide-in animation applies
                // to that transition.
                IntentNavigator.startActivity((Activity)getContext(), TagManagerActivity.class);
                ((Activity)getContext()).overridePendingTransition(R.anim.activity_right_open, R.anim.activity_static);
                StatApiManager.sendEvent(getContext(), 110110);
                break;
            case R.id.recycler:
                closeDrawer();
                StatApiManager.sendEvent(getContext(), 110101);
                IntentNavigator.startActivity((Activity)getContext(), RecycleBinActivity.class);
                ((Activity)getContext()).overridePendingTransition(R.anim.activity_right_open, R.anim.activity_static);
                break;
            case R.id.community:
                closeDrawer();
                StatApiManager.sendEvent(getContext(), 110109);
                IntentNavigator.openThirdPartyWeb((Activity)getContext(),
                        "https://community.example/forum.php?forumlist=1&mobile=2", "");
                ((Activity)getContext()).overridePendingTransition(R.anim.activity_right_open, R.anim.activity_static);
                break;
            case R.id.feed_back:
                closeDrawer();
                IntentNavigator.startActivity((Activity)getContext(), FeedbackActivity.class);
                StatApiManager.sendEvent(getContext(), 110103);
                ((Activity)getContext()).overridePendingTransition(R.anim.activity_right_open, R.anim.activity_static);
                break;
            // Unlike the other items, this one leaves the drawer open.
            case R.id.scan_login_layout:
                ((MainActivity)getContext()).registerActivityHelper();
                StatApiManager.sendEvent(getContext(), 110106);
                break;
            case R.id.setting_layout:
                closeDrawer();
                StatApiManager.sendEvent(getContext(), 110108);
                IntentNavigator.startActivity((Activity)getContext(), SettingActivity.class);
                ((Activity)getContext()).overridePendingTransition(R.anim.activity_right_open, R.anim.activity_static);
                break;
        }
    }

    /**
     * Redraws the login state, then updates setting sync with whether the event was a login.
     */
    public void onAccountChanged(AccountEvent event) {
        refreshLoginState();
        updateLoginSetting(event);
    }

    private void updateLoginSetting(AccountEvent event) {
        // Passes true only for a LOGIN event; every other event type passes false.
        SettingSyncManager.getInstance()
                .release(event.type == AccountEvent.EventType.LOGIN);
    }

    public void showVersionMark() {
        versionNewMark.setVisibility(VISIBLE);
    }

    /**
     * Unregisters userPortrait from AccountManager so that it stops receiving account updates.
     */
    public void releasePortrait() {
        AccountManager.getInstance(getContext()).removeListener(userPortrait);
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    /**
     * Closes only if the drawer is open at click time, and posts the close 405 ms later. The
     * runnable does not recheck whether the drawer is still open.
     */
    private void closeDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }, 405);
        }
    }
}
