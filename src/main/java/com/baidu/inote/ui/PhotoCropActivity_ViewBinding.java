/*
 * ButterKnife binding for PhotoCropActivity. It finds the required crop image view and attaches
 * debouncing click listeners to the cancel and confirm buttons. Both buttons call the same
 * onViewClicked, which tells them apart by view id. unbind clears the field and both listeners,
 * and throws if called twice.
 */
package com.baidu.inote.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.camera.photoview.PhotoCropImageView;

public class PhotoCropActivity_ViewBinding implements Unbinder {
  private PhotoCropActivity target;

  private View cancelPhotoCropView;

  private View surePhotoCropView;

  public PhotoCropActivity_ViewBinding(final PhotoCropActivity target, View source) {
    this.target = target;

    View view;
    // Throws when photoCropImage is missing or is not a PhotoCropImageView, naming the field in
    // the message.
    target.cropImage = Utils.findRequiredViewAsType(source, R.id.photoCropImage, "field 'cropImage'", PhotoCropImageView.class);
    view = Utils.findRequiredView(source, R.id.cancelPhotoCrop, "method 'onViewClicked'");
    cancelPhotoCropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The same local variable is reused for the second button; its reference is kept in its own
    // field before reassignment.
    view = Utils.findRequiredView(source, R.id.surePhotoCrop, "method 'onViewClicked'");
    surePhotoCropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    PhotoCropActivity target = this.target;
    // A null target means unbind already ran, so a repeat call fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropImage = null;

    cancelPhotoCropView.setOnClickListener(null);
    cancelPhotoCropView = null;
    surePhotoCropView.setOnClickListener(null);
    surePhotoCropView = null;
  }
}
