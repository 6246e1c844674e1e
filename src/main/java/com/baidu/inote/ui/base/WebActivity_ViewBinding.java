/*
 * Binds WebActivity's webStatusView from the view tree and clears it on unbind.
 * findRequiredViewAsType fails when the view is missing or of another type.
 */
package com.baidu.inote.ui.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.uistatus.WebStatusView;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  public WebActivity_ViewBinding(WebActivity target, View source) {
    this.target = target;

    target.webStatusView = Utils.findRequiredViewAsType(source, R.id.status_web_view, "field 'webStatusView'", WebStatusView.class);
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webStatusView = null;
  }
}
