/*
 * Binds and unbinds the two view fields of MainNoteFragment. The constructor looks up
 * swipe_refresh and main_bottom in the inflated view and assigns them, and unbind sets them back
 * to null. ButterKnife.bind in BaseFragment returns this object as the Unbinder.
 */
package com.baidu.inote.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.uistatus.MainListStatusView;

public class MainNoteFragment_ViewBinding implements Unbinder {
  private MainNoteFragment target;

  public MainNoteFragment_ViewBinding(MainNoteFragment target, View source) {
    this.target = target;

    target.mainListStatusView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mainListStatusView'", MainListStatusView.class);
    target.bottomView = Utils.findRequiredView(source, R.id.main_bottom, "field 'bottomView'");
  }

  @Override
  public void unbind() {
    MainNoteFragment target = this.target;
    // A second unbind throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainListStatusView = null;
    target.bottomView = null;
  }
}
