/*
 * Binds the fragment's webView field to the swipe_target view in the given root, failing with an
 * exception if that view is missing or is not an EditorWebViewAbstract; unbind clears the field
 * and throws if it was already called.
 */
package com.baidu.inote.ui.editor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.quararex.EditorWebViewAbstract;

public class EditorFragment_ViewBinding implements Unbinder {
  private EditorFragment target;

  public EditorFragment_ViewBinding(EditorFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'webView'", EditorWebViewAbstract.class);
  }

  @Override
  public void unbind() {
    EditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
