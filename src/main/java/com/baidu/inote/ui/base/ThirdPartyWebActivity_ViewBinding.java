/*
 * ButterKnife view binding for ThirdPartyWebActivity: the constructor finds the status web view
 * and assigns it to the activity field, and unbind clears it. unbind works once; a second call
 * throws IllegalStateException.
 */
package com.baidu.inote.ui.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.uistatus.WebStatusView;

public class ThirdPartyWebActivity_ViewBinding implements Unbinder {
  private ThirdPartyWebActivity target;

  public ThirdPartyWebActivity_ViewBinding(ThirdPartyWebActivity target, View source) {
    this.target = target;

    // Fails when source has no view with this id, or when that view is not a WebStatusView.
    target.webStatusView = Utils.findRequiredViewAsType(source, R.id.status_web_view, "field 'webStatusView'", WebStatusView.class);
  }

  @Override
  public void unbind() {
    ThirdPartyWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webStatusView = null;
  }
}
