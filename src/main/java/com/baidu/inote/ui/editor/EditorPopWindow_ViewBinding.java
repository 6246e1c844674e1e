/*
 * Attaches click listeners on the delete and OCR views of the popup's content to its onViewClicked
 * method, assigning no fields of the popup; unbind detaches both and may run only once.
 */
package com.baidu.inote.ui.editor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class EditorPopWindow_ViewBinding implements Unbinder {
  private EditorPopWindow target;

  private View deleteView;
  private View ocrView;

  public EditorPopWindow_ViewBinding(final EditorPopWindow target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.note_dialog_delete, "method 'onViewClicked'");
    deleteView = view;
    // A click that comes while an earlier one is still being handled is dropped, so a quick double
    // tap does not post an event twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.note_dialog_ocr, "method 'onViewClicked'");
    ocrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Both listeners are cleared so the views no longer call into a popup that has been unbound.
    deleteView.setOnClickListener(null);
    deleteView = null;
    ocrView.setOnClickListener(null);
    ocrView = null;
  }
}
