/*
 * Binds the activity's views: the constructor looks up each id in the given root view and assigns
 * it to the matching field, and eight of those views get click listeners that forward to
 * viewsOnClick. unbind reverses this once by clearing every field and detaching the listeners; a
 * second call throws.
 */
package com.baidu.inote.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class TagManagerActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the activity's fields. Setting it to null marks the bindings as
   * cleared.
   */
  private TagManagerActivity target;

  /**
   * Each clickable view is held here as well, so unbind can detach its listener after the
   * activity's own fields are cleared.
   */
  private View view2131689968;
  private View view2131689957;
  private View view2131689971;
  private View view2131689970;
  private View view2131689960;
  private View view2131689964;
  private View view2131689965;
  private View view2131689958;

  public TagManagerActivity_ViewBinding(TagManagerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted field description if the id is missing from the
    // source view.
    target.tagRecyclerView = Utils.findRequiredViewAsType(source, R.id.tag_list, "field 'tagRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tag_toolbar_edit, "field 'tagToolbarEdit' and method 'viewsOnClick'");
    target.tagToolbarEdit = view;
    view2131689968 = view;
    // Butter Knife's DebouncingOnClickListener drops a click that arrives before the previous one
    // has been allowed to reset, which stops double taps from running viewsOnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tag_toolbar_finish, "field 'tagToolbarFinish' and method 'viewsOnClick'");
    target.tagToolbarFinish = view;
    view2131689957 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    // Views that are not clickable are only assigned and get no listener.
    target.createItemLayout = Utils.findRequiredView(source, R.id.create_item, "field 'createItemLayout'");
    view = Utils.findRequiredView(source, R.id.tag_create, "field 'creatLayout' and method 'viewsOnClick'");
    target.creatLayout = view;
    view2131689971 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    target.editLayout = Utils.findRequiredView(source, R.id.tag_edit_layout, "field 'editLayout'");
    target.createEdit = Utils.findRequiredViewAsType(source, R.id.tag_edit, "field 'createEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tag_cancel, "field 'createCancel' and method 'viewsOnClick'");
    target.createCancel = view;
    view2131689970 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tag_save, "field 'createSave' and method 'viewsOnClick'");
    target.createSave = view;
    view2131689960 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    target.emptyItem = Utils.findRequiredView(source, R.id.empty_item, "field 'emptyItem'");
    view = Utils.findRequiredView(source, R.id.empty_create, "field 'emptyCreate' and method 'viewsOnClick'");
    target.emptyCreate = view;
    view2131689964 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.empty_cancel, "field 'emptyCancel' and method 'viewsOnClick'");
    target.emptyCancel = view;
    view2131689965 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.empty_save, "field 'emptySave' and method 'viewsOnClick'");
    target.emptySave = view;
    view2131689958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    target.emptyEditLayout = Utils.findRequiredView(source, R.id.empty_edit_layout, "field 'emptyEditLayout'");
    target.emptyEdit = Utils.findRequiredViewAsType(source, R.id.empty_edit, "field 'emptyEdit'", EditText.class);
  }

  @Override
  public void unbind() {
    TagManagerActivity target = this.target;
    // Guards against a second unbind, since the target reference is gone after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All bound fields of the activity are nulled so it no longer refers to these views.
    target.tagRecyclerView = null;
    target.tagToolbarEdit = null;
    target.tagToolbarFinish = null;
    target.createItemLayout = null;
    target.creatLayout = null;
    target.editLayout = null;
    target.createEdit = null;
    target.createCancel = null;
    target.createSave = null;
    target.emptyItem = null;
    target.emptyCreate = null;
    target.emptyCancel = null;
    target.emptySave = null;
    target.emptyEditLayout = null;
    target.emptyEdit = null;

    // Clearing the listeners drops their reference to the captured activity, so the views no
    // longer reach it.
    view2131689968.setOnClickListener(null);
    view2131689968 = null;
    view2131689957.setOnClickListener(null);
    view2131689957 = null;
    view2131689971.setOnClickListener(null);
    view2131689971 = null;
    view2131689970.setOnClickListener(null);
    view2131689970 = null;
    view2131689960.setOnClickListener(null);
    view2131689960 = null;
    view2131689964.setOnClickListener(null);
    view2131689964 = null;
    view2131689965.setOnClickListener(null);
    view2131689965 = null;
    view2131689958.setOnClickListener(null);
    view2131689958 = null;
  }
}
