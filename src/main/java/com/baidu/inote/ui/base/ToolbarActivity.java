/*
 * Activity base that wraps every content layout in a shared root with a toolbar and divider. Each
 * setContentView variant rebuilds the root, puts the given content into its content frame,
 * installs the root as the window content and binds ButterKnife, keeping the Unbinder for
 * onDestroy. Subclasses customise it through overridable hooks: layout ids, title, whether the
 * toolbar and divider show, and what the back arrow does. The int-layout variant is final and also
 * requests storage permission unless isInitEnabled returns false.
 */
package com.baidu.inote.ui.base;

import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.inote.R;
import com.baidu.inote.ui.PermissionRequestActivity;

public class ToolbarActivity extends PermissionRequestActivity {

    /**
     * Holds only the latest binding; a second setContentView replaces it, so onDestroy unbinds
     * only the last one.
     */
    private Unbinder unbinder;

    private Toolbar toolbar;

    protected ViewGroup rootView;

    protected ViewGroup contentContainer;

    private LayoutInflater inflater;

    private View dividerView;

    @Override
    public final void setContentView(int layoutResID) {
        initToolbarLayout();
        // Inflated without a parent, so the layout's root layout_ attributes are not applied when
        // it is added to the frame.
        View contentView = inflater.inflate(layoutResID, null);
        if (contentView != null) {
            FrameLayout frameLayout = rootView.findViewById(R.id.common_container_content);
            frameLayout.removeAllViews();
            frameLayout.addView(contentView);
        }
        // The wrapping root, not the content, becomes the window content, so ButterKnife and
        // findViewById see toolbar and content views alike.
        super.setContentView(rootView);
        unbinder = ButterKnife.bind(this);

        if (isInitEnabled()) {
            requestStoragePermission();
        }

    }

    protected boolean isInitEnabled(){
        return true;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        initToolbarLayout();
        if (view != null) {
            FrameLayout frameLayout = rootView.findViewById(R.id.common_container_content);
            frameLayout.removeAllViews();
            frameLayout.addView(view, params);
        }
        super.setContentView(rootView);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view) {
        initToolbarLayout();
        if (view != null) {
            FrameLayout frameLayout = rootView.findViewById(R.id.common_container_content);
            frameLayout.removeAllViews();
            frameLayout.addView(view);
        }
        super.setContentView(rootView);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    /**
     * Runs on every setContentView and builds a fresh root and toolbar each time. The hooks are
     * called here, so overrides must not depend on state that is set only after setContentView.
     * The toolbar is inserted at index 0, so it sits above the other children of content_layout.
     */
    private void initToolbarLayout() {
        inflater = LayoutInflater.from(this);
        rootView = (ViewGroup) inflater.inflate(getBaseLayoutId(), null);
        contentContainer = rootView.findViewById(R.id.content_layout);
        toolbar = (Toolbar) inflater.inflate(getToolbarLayoutId(), contentContainer, false);
        contentContainer.addView(toolbar, 0);
        dividerView = contentContainer.findViewById(R.id.common_divider);
        if (showNavigation()) {
            toolbar.setVisibility(View.VISIBLE);
            configureToolbar();
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNavigateBack();
                }
            });
        } else {
            toolbar.setVisibility(View.GONE);
        }

        // The base layout must contain common_divider; a getBaseLayoutId override whose layout
        // lacks it makes this line throw NullPointerException.
        if (showDivider()) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    private void configureToolbar() {
        toolbar.setNavigationIcon(R.drawable.navigation_back);
        toolbar.setTitle(getToolbarTitle());
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
    }

    protected String getToolbarTitle() {
        return getString(R.string.app_name);
    }

    protected int getBaseLayoutId() {
        return R.layout.common_toolbar_view;
    }

    protected int getToolbarLayoutId() {
        return R.layout.default_toolbar_view;
    }

    /**
     * Runs when the toolbar's back arrow is tapped; by default it closes the activity.
     */
    protected void onNavigateBack() {
        finish();
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    protected boolean showNavigation() {
        return true;
    }

    protected boolean showDivider() {
        return true;
    }

    /**
     * Does nothing before setContentView, because the toolbar is only created there.
     */
    public void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

}
