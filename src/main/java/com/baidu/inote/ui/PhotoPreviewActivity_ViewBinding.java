/*
 * Connects the photo preview activity to its layout: it looks up the pager, the title and five
 * clickable views in the given root view, writes them into the activity's fields, and sends every
 * click to the activity's single onClick. The view is passed to onClick, so the activity tells the
 * buttons apart by the view it receives. The binder keeps its own references to the five clickable
 * views so that unbind can detach their listeners after it has cleared the activity's fields.
 * unbind can run only once; a second call throws.
 */
package com.baidu.inote.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class PhotoPreviewActivity_ViewBinding implements Unbinder {
  private PhotoPreviewActivity target;

  /**
   * Kept apart from the activity's fields so unbind can still remove this view's listener after it
   * has nulled target.rotateButton.
   */
  private View rotateButtonView;

  private View cropButtonView;

  private View ocrButtonView;

  private View deleteButtonView;

  private View backButtonView;

  public PhotoPreviewActivity_ViewBinding(final PhotoPreviewActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.photo_preview_page, "field 'viewPager'", ViewPager.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.photo_preview_title, "field 'titleView'", TextView.class);
    // The description string names the field and the method that need this view, so a missing id
    // produces an error that points at them.
    View viewrotateButton = Utils.findRequiredView(source, R.id.photo_preview_rotat, "field 'rotateButton' and method 'onClick'");
    target.rotateButton = viewrotateButton;
    rotateButtonView = viewrotateButton;
    // The debouncing wrapper filters rapid repeated clicks before forwarding to target.onClick,
    // which is shared by all five views.
    viewrotateButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    View viewcropButton = Utils.findRequiredView(source, R.id.photo_preview_crop, "field 'cropButton' and method 'onClick'");
    target.cropButton = viewcropButton;
    cropButtonView = viewcropButton;
    viewcropButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    View viewocrButton = Utils.findRequiredView(source, R.id.photo_preview_ocr, "field 'ocrButton' and method 'onClick'");
    target.ocrButton = viewocrButton;
    ocrButtonView = viewocrButton;
    viewocrButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    View viewdeleteButton = Utils.findRequiredView(source, R.id.photo_preview_deleted, "field 'deleteButton' and method 'onClick'");
    target.deleteButton = viewdeleteButton;
    deleteButtonView = viewdeleteButton;
    viewdeleteButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The back view is not stored on the activity; only its click listener is wired, and this
    // binder keeps the sole reference for unbind.
    View viewbackButton = Utils.findRequiredView(source, R.id.photo_preview_back, "method 'onClick'");
    backButtonView = viewbackButton;
    viewbackButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    // this.target is nulled first, so a repeated unbind fails on the check above instead of
    // clearing fields twice.
    PhotoPreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.titleView = null;
    target.rotateButton = null;
    target.cropButton = null;
    target.ocrButton = null;
    target.deleteButton = null;

    // Removing each listener drops the anonymous class that holds the activity, so the views no
    // longer keep it reachable.
    rotateButtonView.setOnClickListener(null);
    rotateButtonView = null;
    cropButtonView.setOnClickListener(null);
    cropButtonView = null;
    ocrButtonView.setOnClickListener(null);
    ocrButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
