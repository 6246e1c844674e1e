/*
 * Connects MainPopupWindow's button fields and routes clicks on top, unstick and delete to
 * viewsOnClick through debouncing listeners, which drop rapid repeat clicks. Each clicked view is
 * kept so unbind can detach its listener.
 */
package com.baidu.inote.ui.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class MainPopupWindow_ViewBinding implements Unbinder {
  private MainPopupWindow target;

  private View topView;

  private View unstickView;

  private View deleteView;

  public MainPopupWindow_ViewBinding(final MainPopupWindow target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.note_dialog_top, "field 'btnTop' and method 'viewsOnClick'");
    target.btnTop = view;
    topView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewsOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.note_dialog_unstick, "field 'btnUnstick' and method 'viewsOnClick'");
    target.btnUnstick = view;
    unstickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewsOnClick(v);
      }
    });
    target.divider = Utils.findRequiredView(source, R.id.divider_line, "field 'divider'");
    // The delete button has no field on the target; it is looked up only to attach the listener,
    // so deleteView is its only reference.
    view = Utils.findRequiredView(source, R.id.note_dialog_dele, "method 'viewsOnClick'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewsOnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainPopupWindow target = this.target;
    // Unbind runs once. It clears the target's fields and removes all three listeners so the
    // popup's views no longer call back into a released target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTop = null;
    target.btnUnstick = null;
    target.divider = null;

    topView.setOnClickListener(null);
    topView = null;
    unstickView.setOnClickListener(null);
    unstickView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
