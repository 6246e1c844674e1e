/*
 * Binds ClientUpdateDialog's six text views and routes clicks on cancel and ok to onViewClicked,
 * undoing all of it in unbind. Only the two clickable views are kept, so unbind can detach their
 * listeners.
 */
package com.baidu.inote.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class ClientUpdateDialog_ViewBinding implements Unbinder {
  private ClientUpdateDialog target;

  private View cancelView;

  private View okView;

  public ClientUpdateDialog_ViewBinding(final ClientUpdateDialog target, View source) {
    this.target = target;

    View view;
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.describe = Utils.findRequiredViewAsType(source, R.id.describe, "field 'describe'", TextView.class);
    target.networkHint = Utils.findRequiredViewAsType(source, R.id.network_hint, "field 'networkHint'", TextView.class);
    // The view is found first and then cast with castView, which throws if the view is not a
    // TextView.
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onViewClicked'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    // Debounced, so a rapid second tap on cancel or ok is ignored until the first has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'onViewClicked'");
    target.ok = Utils.castView(view, R.id.ok, "field 'ok'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Throws if called twice. Otherwise it clears target first, then nulls the six fields and
   * detaches both listeners so nothing keeps the activity reachable.
   */
  @Override
  public void unbind() {
    ClientUpdateDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.version = null;
    target.time = null;
    target.describe = null;
    target.networkHint = null;
    target.cancel = null;
    target.ok = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
