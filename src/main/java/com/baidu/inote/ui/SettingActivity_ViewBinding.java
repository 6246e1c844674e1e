/*
 * Connects SettingActivity's annotated fields to views found under source and forwards clicks on
 * the reminder, language, logout and about views to activity.onViewClicked through ButterKnife's
 * DebouncingOnClickListener. The four clickable views are also kept here so unbind can detach
 * their listeners, since each listener holds the activity. unbind nulls the activity's view fields
 * and works once; a second call throws IllegalStateException.
 */
package com.baidu.inote.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind, which treats null as already cleared.
     */
    private SettingActivity activity;

    private View reminderLayoutView;
    private View languageLayoutView;
    private View logoutView;
    /**
     * The about view has no activity field; this reference exists only for removing its listener.
     */
    private View aboutLayoutView;

    public SettingActivity_ViewBinding(final SettingActivity activity, View source) {
        this.activity = activity;
        activity.settingRemindSub = Utils.findRequiredViewAsType(source, R.id.setting_remind_sub, "field 'settingRemindSub'", TextView.class);
        
        // Looked up once and then cast, because the same view serves both the field and the click
        // method, which the description string names.
        View reminderView = Utils.findRequiredView(source, R.id.reminder_layout, "field 'reminderLayout' and method 'onViewClicked'");
        activity.reminderLayout = Utils.castView(reminderView, R.id.reminder_layout, "field 'reminderLayout'", RelativeLayout.class);
        reminderLayoutView = reminderView;
        reminderView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                // The clicked view is passed on so onViewClicked can switch on its id.
                activity.onViewClicked(clickView);
            }
        });

        activity.settingLanguageSub = Utils.findRequiredViewAsType(source, R.id.setting_language_sub, "field 'settingLanguageSub'", TextView.class);

        View languageView = Utils.findRequiredView(source, R.id.language_layout, "field 'languageLayout' and method 'onViewClicked'");
        activity.languageLayout = Utils.castView(languageView, R.id.language_layout, "field 'languageLayout'", RelativeLayout.class);
        languageLayoutView = languageView;
        languageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                activity.onViewClicked(clickView);
            }
        });

        View logoutButton = Utils.findRequiredView(source, R.id.logout, "field 'logout' and method 'onViewClicked'");
        activity.logout = Utils.castView(logoutButton, R.id.logout, "field 'logout'", TextView.class);
        logoutView = logoutButton;
        logoutButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                activity.onViewClicked(clickView);
            }
        });

        activity.versionNewMark = Utils.findRequiredView(source, R.id.version_new_mark, "field 'versionNewMark'");
        aboutLayoutView = Utils.findRequiredView(source, R.id.about_layout, "method 'onViewClicked'");
        aboutLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                activity.onViewClicked(clickView);
            }
        });

        Resources resources = source.getContext().getResources();
        // The string array is read once at bind time from the resources of the source view's
        // context.
        activity.languageKeys = resources.getStringArray(R.array.lanuage_key);
    }

    @Override
    public void unbind() {
        SettingActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so any later unbind call fails at the null check.
        this.activity = null;

        activity.settingRemindSub = null;
        activity.reminderLayout = null;
        activity.settingLanguageSub = null;
        activity.languageLayout = null;
        activity.logout = null;
        activity.versionNewMark = null;

        // Removing each listener drops its hold on the activity through the captured constructor
        // parameter.
        reminderLayoutView.setOnClickListener(null);
        reminderLayoutView = null;
        languageLayoutView.setOnClickListener(null);
        languageLayoutView = null;
        logoutView.setOnClickListener(null);
        logoutView = null;
        aboutLayoutView.setOnClickListener(null);
        aboutLayoutView = null;
    }
}
