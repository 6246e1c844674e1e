/*
 * Wires OcrLoadingActivity's views for ButterKnife. The constructor looks up the required image
 * view and cancel button under the given root and sends cancel clicks through a debouncing
 * listener to onViewClicked; unbind releases those references.
 */
package com.baidu.inote.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ocr.OcrLoadingImage;

public class OcrLoadingActivity_ViewBinding implements Unbinder {
  private OcrLoadingActivity target;

  private View cancelOcrView;

  public OcrLoadingActivity_ViewBinding(final OcrLoadingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or has the wrong type, with the quoted
    // field named in the message.
    target.orcImage = Utils.findRequiredViewAsType(source, R.id.ocrImage, "field 'orcImage'", OcrLoadingImage.class);
    view = Utils.findRequiredView(source, R.id.cancelOcr, "method 'onViewClicked'");
    cancelOcrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    OcrLoadingActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orcImage = null;

    cancelOcrView.setOnClickListener(null);
    cancelOcrView = null;
  }
}
