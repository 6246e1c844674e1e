/*
 * Attaches listeners on the copy-link and delete views to the popup's onViewClicked handler, which
 * branches on the view id; no fields of the popup are assigned. unbind removes both listeners and
 * drops the references, and a second call throws.
 */
package com.baidu.inote.ui.editor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class FavoritePopWindow_ViewBinding implements Unbinder {
  private FavoritePopWindow target;

  private View copyLinkView;
  private View deleteView;

  public FavoritePopWindow_ViewBinding(final FavoritePopWindow target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fav_pop_copy_link, "method 'onViewClicked'");
    copyLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fav_pop_delete, "method 'onViewClicked'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target doubles as the already-unbound flag, so it is checked before anything else and
    // cleared first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    copyLinkView.setOnClickListener(null);
    copyLinkView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
