/*
 * Connects MainToolBar's count label and hint view and routes clicks on the toggle and search
 * views to viewsOnClick through debouncing listeners; unbind clears all of these and may run only
 * once.
 */
package com.baidu.inote.ui.main;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class MainToolBar_ViewBinding implements Unbinder {
  private MainToolBar target;

  private View toggleView;

  private View searchView;

  public MainToolBar_ViewBinding(final MainToolBar target, View source) {
    this.target = target;

    View view;
    target.noteSize = Utils.findRequiredViewAsType(source, R.id.main_toolbar_note_size, "field 'noteSize'", TextView.class);
    target.userCenterHint = Utils.findRequiredView(source, R.id.user_center_hint, "field 'userCenterHint'");
    // The toggle and search views have no target field; toggleView and searchView hold them only
    // so unbind can remove their listeners.
    view = Utils.findRequiredView(source, R.id.main_toolbar_toggle_layout, "method 'viewsOnClick'");
    toggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewsOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_toolbar_search, "method 'viewsOnClick'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewsOnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainToolBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteSize = null;
    target.userCenterHint = null;

    // Detaching the listeners stops further clicks from reaching the toolbar after its fields are
    // nulled.
    toggleView.setOnClickListener(null);
    toggleView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
