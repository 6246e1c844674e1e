/*
 * Copies the views with ids text and img from a source view into SwipeRefreshHeaderView's fields,
 * checking each type, and nulls both on unbind. unbind drops its target reference first, so a
 * second call throws instead of running twice.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class SwipeRefreshHeaderView_ViewBinding implements Unbinder {
  private SwipeRefreshHeaderView target;

  public SwipeRefreshHeaderView_ViewBinding(SwipeRefreshHeaderView target, View source) {
    this.target = target;

    // Throws at once if either id is missing or the view found has a different type.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
  }

  @Override
  public void unbind() {
    SwipeRefreshHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.img = null;
  }
}
