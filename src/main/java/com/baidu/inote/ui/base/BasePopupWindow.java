/*
 * Base popup window that builds its content from the subclass's createContentView, binds
 * ButterKnife fields on that view and sizes itself to wrap the content; isNotEnoughRoom tells
 * callers whether the popup fits below a given screen Y.
 */
package com.baidu.inote.ui.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.baidu.inote.R;
import com.baidu.inote.mob.util.ScreenUtils;

public abstract class BasePopupWindow extends PopupWindow {

    Activity activity;

    public BasePopupWindow(Context context) {
        super(context);
        // The context must be an Activity or this cast throws; the activity is later used for
        // screen-height and resource lookups.
        activity = (Activity) context;
        initPopup(context);
    }

    private void initPopup(Context context) {
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pop_window_bg));
        setFocusable(true);
        // Called from the constructor, so subclass fields set in their own constructors or field
        // initialisers are not yet assigned when this runs.
        View popupView = createContentView(context);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        ButterKnife.bind(this, popupView);
        setContentView(popupView);
    }

    public abstract View createContentView(Context context);

    /**
     * Subtracts startY and a reserved bottom margin, which differs with and without a navigation
     * bar, from the real screen height, and returns true when the space left is smaller than the
     * popup height. E.g. height 1920, startY 1500 and margin 200 leave 220; with a popup height of
     * 300 the result is true.
     */
    public boolean isNotEnoughRoom(boolean hasNav, int startY) {
        int realHeight = ScreenUtils.getRealHeight(activity);
        int pop_window_view_with_nav_height = activity.getResources().getDimensionPixelOffset(R.dimen.pop_window_view_with_nav_height);
        int pop_window_view_height = activity.getResources().getDimensionPixelOffset(R.dimen.pop_window_view_height);
        if (hasNav) {
            return realHeight - startY - pop_window_view_with_nav_height < pop_window_view_height;
        } else {
            int pop_window_view_without_nav_height = activity.getResources().getDimensionPixelOffset(R.dimen.pop_window_view_without_nav_height);
            return realHeight - startY - pop_window_view_without_nav_height < pop_window_view_height;
        }
    }
}
