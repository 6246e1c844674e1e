/*
 * Connects UserCenterActivity's annotated fields to views found in the given source view and sends
 * clicks on seven of them to onViewClicked. The constructor assigns each field by id and keeps
 * every clickable view in its own field, so unbind can detach its listener later. unbind clears
 * the activity's fields and these listeners, and it may run only once; a second call throws
 * IllegalStateException.
 */
package com.baidu.inote.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.user.CloudDiskPanel;
import com.baidu.inote.ui.user.UserPortrait;

public class UserCenterActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings have already been
   * released.
   */
  private UserCenterActivity target;

  /**
   * Each of these fields keeps a view that has a click listener, so unbind can remove the listener
   * after the activity's own fields are nulled.
   */
  private View settingView;

  private View noLoginFrameView;

  private View scanLoginView;

  private View aboutView;

  private View communityView;

  private View feedBackView;

  private View recyclerView;

  public UserCenterActivity_ViewBinding(final UserCenterActivity target, View source) {
    this.target = target;

    View view;
    // The findRequiredView calls throw IllegalStateException naming the field when the id is
    // missing or the view has the wrong type, so a layout mismatch fails at bind time.
    target.userLabel = Utils.findRequiredViewAsType(source, R.id.user_label, "field 'userLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting, "field 'setting' and method 'onViewClicked'");
    target.setting = Utils.castView(view, R.id.setting, "field 'setting'", TextView.class);
    settingView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one is
    // handled, so a quick double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.community, "field 'community' and method 'onViewClicked'");
    target.community = Utils.castView(view, R.id.community, "field 'community'", TextView.class);
    communityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.feed_back, "field 'feedBack' and method 'onViewClicked'");
    target.feedBack = Utils.castView(view, R.id.feed_back, "field 'feedBack'", TextView.class);
    feedBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.recycler, "field 'recycler' and method 'onViewClicked'");
    target.recycler = Utils.castView(view, R.id.recycler, "field 'recycler'", TextView.class);
    recyclerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "field 'about' and method 'onViewClicked'");
    target.about = Utils.castView(view, R.id.about, "field 'about'", TextView.class);
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Views without a click handler are assigned directly, with no listener and no extra field.
    target.scanLoginDivider = Utils.findRequiredView(source, R.id.scan_login_divider, "field 'scanLoginDivider'");
    view = Utils.findRequiredView(source, R.id.scan_login, "field 'scanLogin' and method 'onViewClicked'");
    target.scanLogin = Utils.castView(view, R.id.scan_login, "field 'scanLogin'", TextView.class);
    scanLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.userPortrait = Utils.findRequiredViewAsType(source, R.id.user_portrait, "field 'userPortrait'", UserPortrait.class);
    target.cloudDiskPanel = Utils.findRequiredViewAsType(source, R.id.cloud_disk_panel, "field 'cloudDiskPanel'", CloudDiskPanel.class);
    target.versionNewMark = Utils.findRequiredView(source, R.id.version_new_mark, "field 'versionNewMark'");
    view = Utils.findRequiredView(source, R.id.no_login_frame, "field 'noLoginFrame' and method 'onViewClicked'");
    // noLoginFrame is declared as a plain View, so no cast is needed.
    target.noLoginFrame = view;
    noLoginFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    UserCenterActivity target = this.target;
    // Guards against unbinding twice; target is cleared right after, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity fields first is safe because the listeners below are reached through
    // this class's own view fields.
    target.userLabel = null;
    target.setting = null;
    target.community = null;
    target.feedBack = null;
    target.recycler = null;
    target.about = null;
    target.scanLoginDivider = null;
    target.scanLogin = null;
    target.userPortrait = null;
    target.cloudDiskPanel = null;
    target.versionNewMark = null;
    target.noLoginFrame = null;

    settingView.setOnClickListener(null);
    settingView = null;
    communityView.setOnClickListener(null);
    communityView = null;
    feedBackView.setOnClickListener(null);
    feedBackView = null;
    recyclerView.setOnClickListener(null);
    recyclerView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    scanLoginView.setOnClickListener(null);
    scanLoginView = null;
    noLoginFrameView.setOnClickListener(null);
    noLoginFrameView = null;
  }
}
