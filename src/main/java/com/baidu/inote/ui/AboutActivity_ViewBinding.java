/*
 * Binds AboutActivity's views and click handlers from the given root view, and undoes that in
 * unbind. The constructor fills the activity's two view fields and routes clicks on four views to
 * viewsOnClick. It keeps each clicked view so unbind can detach its listener later.
 */
package com.baidu.inote.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View updateView;

  private View homeView;

  private View serviceView;

  private View copyQqView;

  /**
   * findRequiredView throws if an id is missing from source, so the layout must contain all five
   * ids.
   */
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.theVer = Utils.findRequiredViewAsType(source, R.id.about_ver, "field 'theVer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.about_update, "field 'update' and method 'viewsOnClick'");
    target.update = view;
    updateView = view;
    // DebouncingOnClickListener ignores a further click posted before the current one is handled,
    // so a double tap runs viewsOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewsOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_home, "method 'viewsOnClick'");
    homeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewsOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_service, "method 'viewsOnClick'");
    serviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewsOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_copy_qq, "method 'viewsOnClick'");
    copyQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewsOnClick(v);
      }
    });
  }

  /**
   * A second call throws, because target is cleared on the first. All fields are nulled and
   * listeners removed so the views no longer reference the activity.
   */
  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theVer = null;
    target.update = null;

    updateView.setOnClickListener(null);
    updateView = null;
    homeView.setOnClickListener(null);
    homeView = null;
    serviceView.setOnClickListener(null);
    serviceView = null;
    copyQqView.setOnClickListener(null);
    copyQqView = null;
  }
}
