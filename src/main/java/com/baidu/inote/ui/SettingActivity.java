/*
 * Shows the settings screen with rows for reminder lead time, voice language, about and logout,
 * plus a mark for a new app version. SettingActivity_ViewBinding fills the annotated fields and
 * sends all four row clicks to onViewClicked. onResume refreshes both subtitles and the logout row
 * each time the screen comes back to the front, so choices made in the child screens appear.
 * Main-thread bus events refresh the logout row after an account event and the version mark after
 * an update check.
 */
package com.baidu.inote.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.model.EmptyModelD;
import com.baidu.inote.remind.ReminderManager;
import com.baidu.inote.ui.base.ToolbarActivity;
import com.baidu.inote.update.UpdateManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends ToolbarActivity {

    @BindView(R.id.setting_remind_sub) TextView settingRemindSub;
    @BindView(R.id.reminder_layout) RelativeLayout reminderLayout;
    @BindView(R.id.setting_language_sub) TextView settingLanguageSub;
    @BindView(R.id.language_layout) RelativeLayout languageLayout;
    @BindView(R.id.logout) TextView logout;
    @BindView(R.id.version_new_mark) View versionNewMark;
    /**
     * The first entry is shown when no voice language has been saved.
     */
    @BindArray(R.array.lanuage_key) String[] languageKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        EventPoster.register(this);
        // Shows the new-version mark. An EmptyModelD event runs this again.
        configureToolbar();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.setting);
    }

    /**
     * Despite its name, only sets the reminder subtitle from the label resource of the saved
     * early-reminder offset; it runs from onResume.
     */
    private void initToolbarLayout() {
        ReminderManager.ReminderOffset offset =
                app.getAppPreferences().getRemindEarlyTime();
        settingRemindSub.setText(offset.labelRes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventPoster.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusChanged(AccountEvent event) {
        updateLogoutVisibility();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckUpdateResult(EmptyModelD event) {
        configureToolbar();
    }

    private void configureToolbar() {
        // GONE rather than INVISIBLE, so the mark takes no space when there is no new version.
        if (UpdateManager.getInstance(this).hasNewVersion()) {
            versionNewMark.setVisibility(View.VISIBLE);
        } else {
            versionNewMark.setVisibility(View.GONE);
        }
    }

    private void updateLogoutVisibility() {
        if (AccountManager.getInstance(this).isLoggedIn()) {
            logout.setVisibility(View.VISIBLE);
        } else {
            logout.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.about_layout, R.id.logout, R.id.reminder_layout, R.id.language_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.reminder_layout:
                StatApiManager.sendEvent(this, 110201);
                IntentNavigator.startActivity(this, RemindSettingActivity.class);
                break;
            case R.id.language_layout:
                StatApiManager.sendEvent(this, 110202);
                IntentNavigator.startActivity(this, VoiceLanguageSettingActivity.class);
                break;
            case R.id.about_layout:
                StatApiManager.sendEvent(this, 110104);
                IntentNavigator.startActivity(this, AboutActivity.class);
                break;
            case R.id.logout:
                StatApiManager.sendEvent(this, 110105);
                // Logout closes the screen right away, through the overridden finish and its
                // closing animation.
                AccountManager.getInstance(this).logout();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so values changed in the reminder and language
        // screens are shown on return.
        updateLanguageSubtitle();
        initToolbarLayout();
        updateLogoutVisibility();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every exit, including the one after logout.
        overridePendingTransition(R.anim.activity_static, R.anim.activity_right_close);
    }

    private void updateLanguageSubtitle() {
        String lan = app.getAppPreferences().getVoiceLanguageKey();
        if (StringUtils.isEmpty(lan)) {
            // The saved key, or this fallback, is shown as the subtitle text unchanged.
            lan = languageKeys[0];
        }
        settingLanguageSub.setText(lan);
    }
}
