/*
 * Binds HomeUserPortrait's portrait image, hint and entrance views from the view tree, failing if
 * any required id is missing. unbind nulls all three fields and throws if called a second time.
 */
package com.baidu.inote.ui.user;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.CircleBorderImageView;

public class HomeUserPortrait_ViewBinding implements Unbinder {
  private HomeUserPortrait target;

  public HomeUserPortrait_ViewBinding(HomeUserPortrait target, View source) {
    this.target = target;

    // Only the portrait is type-checked, against CircleBorderImageView; the other two are bound as
    // plain views.
    target.mPortrait = Utils.findRequiredViewAsType(source, R.id.portrait, "field 'mPortrait'", CircleBorderImageView.class);
    target.userCenterHint = Utils.findRequiredView(source, R.id.user_center_hint, "field 'userCenterHint'");
    target.userCenterEntrance = Utils.findRequiredView(source, R.id.user_center_entrance, "field 'userCenterEntrance'");
  }

  @Override
  public void unbind() {
    HomeUserPortrait target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPortrait = null;
    target.userCenterHint = null;
    target.userCenterEntrance = null;
  }
}
