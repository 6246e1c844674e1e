/*
 * Main screen toolbar showing the note count or app name, a hint dot for the user center, and
 * buttons to toggle the side drawer and open search. The hint depends on login state and a stored
 * flag, and it is refreshed at init and whenever the drawer closes. setDrawerLayout must be called
 * before the toggle button does anything. The constructing context must be an Activity, because
 * init casts it and search starts from it.
 */
package com.baidu.inote.ui.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.ui.IntentNavigator;
import com.baidu.inote.ui.SearchActivity;

/**
 * 自定义toobar
 */
public class MainToolBar extends Toolbar {

    private DrawerLayout drawerLayout;

    private Activity activity;

    @BindView(R.id.main_toolbar_note_size)
    TextView noteSize;

    @BindView(R.id.user_center_hint)
    View userCenterHint;

    public MainToolBar(Context context) {
        super(context);
        init(context);
    }

    public MainToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A context that is not an Activity fails this cast, so the toolbar can only be created
        // inside an activity.
        activity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.main_toolbar_layout, this);
        ButterKnife.bind(this);
        // Removing the toolbar's default insets lets the inflated layout start at the very edge.
        setContentInsetsAbsolute(0, 0);
        updateUserCenterHint();
    }

    /**
     * Logged-in users never see the hint; logged-out users see it only while the id store says it
     * should still be shown.
     */
    public void updateUserCenterHint() {
        if (AccountManager.getInstance(getContext()).isLoggedIn()) {
            userCenterHint.setVisibility(View.GONE);
        } else if (NoteApplication.getInstance().getIdStore().shouldShowUserCenterHint()) {
            userCenterHint.setVisibility(View.VISIBLE);
        } else {
            userCenterHint.setVisibility(View.GONE);
        }
    }

    public void setNoteSize(long size) {
        // A count of 0 shows the app name; any other count, for example 12, is passed as the
        // format argument of the size string.
        if (size == 0) {
            noteSize.setText(getResources().getString(R.string.app_name));
        } else {
            noteSize.setText(getResources().getString(R.string.main_toolbar_note_size, size));
        }
    }

    @OnClick({
            R.id.main_toolbar_toggle_layout,
            R.id.main_toolbar_search,
    })
    public void viewsOnClick(View view) {
        switch (view.getId()) {
            // The toggle button records its event even when no drawer has been set and the toggle
            // does nothing.
            case R.id.main_toolbar_toggle_layout: {
                toggleDrawer();
                StatApiManager.sendEvent(view.getContext(), 140006);
                break;
            }
            case R.id.main_toolbar_search: {
                StatApiManager.sendEvent(view.getContext(), 140007);
                IntentNavigator.startActivity(activity, SearchActivity.class);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Closes a visible drawer unless it is locked open; otherwise opens it unless it is locked
     * closed. Before setDrawerLayout is called it does nothing.
     */
    private void toggleDrawer() {
        if (drawerLayout == null) {
            return;
        }
        int mode = drawerLayout.getDrawerLockMode(Gravity.START);
        // 2: locked open, 1: locked closed
        if (drawerLayout.isDrawerVisible(Gravity.START) && mode != 2) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (mode != 1) {
                drawerLayout.openDrawer(Gravity.START);
            }
        }
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        // onDrawerOpened records the hint as shown only while logged out, and onDrawerClosed re-runs
        // updateUserCenterHint so the stored flag can change what is shown. The other callbacks do
        // nothing.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (!AccountManager.getInstance(getContext()).isLoggedIn()) {
                    NoteApplication.getInstance().getIdStore().markUserCenterHintShown();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                MainToolBar.this.updateUserCenterHint();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }
}
