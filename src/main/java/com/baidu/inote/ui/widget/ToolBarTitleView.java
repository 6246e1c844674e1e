/*
 * A Toolbar that shows its title in its own single-line TextView, centered and ending in an
 * ellipsis, in place of the built-in title. setTitle, getTitle and the title color and appearance
 * setters all act on that TextView. A title passed to setTitle(CharSequence) while the TextView
 * does not yet exist is kept in pendingTitle and applied when initTitleView creates the view. Such
 * a call can come from the superclass constructor, which runs before initTitleView.
 */
package com.baidu.inote.ui.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.inote.R;

public class ToolBarTitleView extends Toolbar {

    private TextView titleView;

    /**
     * Holds a title given while titleView is still null. It has no initializer, so a value stored
     * during the superclass constructor is not reset when this class's fields are initialized.
     */
    private CharSequence pendingTitle;

    public ToolBarTitleView(Context context) {
        super(context);
        initTitleView(context);
    }

    public ToolBarTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitleView(context);
    }

    public ToolBarTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTitleView(context);
    }

    private void initTitleView(Context context) {
        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextAppearance(context, R.style.TitleCenterStyle);
        // Together with the single-line and END ellipsize settings, this caps the title at about
        // 15 ems, and longer text ends in an ellipsis.
        titleView.setMaxEms(15);
        titleView.setText(pendingTitle);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        // CENTER gravity in Toolbar.LayoutParams puts the title in the middle of the bar rather
        // than after the navigation icon.
        layoutParams.gravity = Gravity.CENTER;
        addView(titleView, layoutParams);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public CharSequence getTitle() {
        return titleView.getText();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView == null) {
            pendingTitle = title;
            return;
        }
        titleView.setText(title);
    }

    @Override
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        titleView.setTextAppearance(context, resId);
    }
}
