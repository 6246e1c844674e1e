/*
 * Finds the jump-login and close views in the source view, stores them in LoginGuideActivity's
 * fields, and sends their clicks to onViewClicked through debounced listeners. Separate references
 * to both views let unbind clear their click listeners after the activity fields are nulled.
 * unbind works once and throws IllegalStateException on a second call.
 */
package com.baidu.inote.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class LoginGuideActivity_ViewBinding implements Unbinder {
  private LoginGuideActivity target;

  private View viewJumpLogin;

  private View viewFinishGuide;

  public LoginGuideActivity_ViewBinding(final LoginGuideActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.jump_login, "field 'jumpLogin' and method 'onViewClicked'");
    // jumpLogin is a plain View, so no cast is needed, unlike finishGuide, which must be a
    // TextView.
    target.jumpLogin = view;
    viewJumpLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.finish_guide, "field 'finishGuide' and method 'onViewClicked'");
    target.finishGuide = Utils.castView(view, R.id.finish_guide, "field 'finishGuide'", TextView.class);
    viewFinishGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginGuideActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.jumpLogin = null;
    target.finishGuide = null;

    viewJumpLogin.setOnClickListener(null);
    viewJumpLogin = null;
    viewFinishGuide.setOnClickListener(null);
    viewFinishGuide = null;
  }
}
