/*
 * Connects DrawerMenuView's annotated fields to the inflated views and routes clicks to
 * onViewClicked. Seven clickable views each get a debounced listener that calls the target, while
 * the remaining views are only looked up and assigned. setting_layout is listened to but has no
 * field. unbind nulls the thirteen fields, detaches the seven listeners, and throws if called
 * twice.
 */
package com.baidu.inote.ui.main;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.user.CloudDiskPanel;
import com.baidu.inote.ui.user.UserPortrait;

public class DrawerMenuView_ViewBinding implements Unbinder {
  private DrawerMenuView target;

  /**
   * References to the clickable views, kept so that unbind can remove their listeners after the
   * target fields are cleared.
   */
  private View viewLoginBtn;
  private View viewCommunity;
  private View viewFeedBack;
  private View viewScanLogin;
  private View viewRecycler;
  private View viewTag;
  private View viewSettingLayout;

  public DrawerMenuView_ViewBinding(final DrawerMenuView target, View source) {
    this.target = target;

    View view;
    // The setting field is bound to R.id.setting, while clicks are taken from R.id.setting_layout
    // further down.
    target.setting = Utils.findRequiredViewAsType(source, R.id.setting, "field 'setting'", TextView.class);
    view = Utils.findRequiredView(source, R.id.community, "field 'community' and method 'onViewClicked'");
    target.community = Utils.castView(view, R.id.community, "field 'community'", TextView.class);
    viewCommunity = view;
    // Each debounced listener captures target and forwards the clicked view, whose id selects the
    // branch in onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.feed_back, "field 'feedBack' and method 'onViewClicked'");
    target.feedBack = Utils.castView(view, R.id.feed_back, "field 'feedBack'", TextView.class);
    viewFeedBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.recycler, "field 'recycler' and method 'onViewClicked'");
    target.recycler = Utils.castView(view, R.id.recycler, "field 'recycler'", TextView.class);
    viewRecycler = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // scanLogin is declared as a plain View, so no cast is needed and only its presence is
    // checked.
    view = Utils.findRequiredView(source, R.id.scan_login_layout, "field 'scanLogin' and method 'onViewClicked'");
    target.scanLogin = view;
    viewScanLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.userPortrait = Utils.findRequiredViewAsType(source, R.id.user_portrait, "field 'userPortrait'", UserPortrait.class);
    target.cloudDiskPanel = Utils.findRequiredViewAsType(source, R.id.cloud_disk_panel, "field 'cloudDiskPanel'", CloudDiskPanel.class);
    // These views are stored as plain Views and only have their visibility toggled by
    // DrawerMenuView.
    target.versionNewMark = Utils.findRequiredView(source, R.id.version_new_mark, "field 'versionNewMark'");
    target.noLoginFrame = Utils.findRequiredView(source, R.id.no_login_frame, "field 'noLoginFrame'");
    // loginBtn becomes both a field and a click source, and the message names both so that a
    // missing view is reported clearly.
    view = Utils.findRequiredView(source, R.id.no_login_btn, "field 'loginBtn' and method 'onViewClicked'");
    target.loginBtn = view;
    viewLoginBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.loginFrame = Utils.findRequiredView(source, R.id.login_frame, "field 'loginFrame'");
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tag, "field 'tag' and method 'onViewClicked'");
    target.tag = Utils.castView(view, R.id.tag, "field 'tag'", TextView.class);
    viewTag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This view is bound for its click only, so the lookup message mentions just the method and no
    // field is assigned.
    view = Utils.findRequiredView(source, R.id.setting_layout, "method 'onViewClicked'");
    viewSettingLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    DrawerMenuView target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the target drop its view references; the views themselves stay alive
    // through the layout.
    target.setting = null;
    target.community = null;
    target.feedBack = null;
    target.recycler = null;
    target.scanLogin = null;
    target.userPortrait = null;
    target.cloudDiskPanel = null;
    target.versionNewMark = null;
    target.noLoginFrame = null;
    target.loginBtn = null;
    target.loginFrame = null;
    target.userName = null;
    target.tag = null;

    // Detaching each listener removes the last references from these views back to the target
    // through the captured closures.
    viewCommunity.setOnClickListener(null);
    viewCommunity = null;
    viewFeedBack.setOnClickListener(null);
    viewFeedBack = null;
    viewRecycler.setOnClickListener(null);
    viewRecycler = null;
    viewScanLogin.setOnClickListener(null);
    viewScanLogin = null;
    viewLoginBtn.setOnClickListener(null);
    viewLoginBtn = null;
    viewTag.setOnClickListener(null);
    viewTag = null;
    viewSettingLayout.setOnClickListener(null);
    viewSettingLayout = null;
  }
}
