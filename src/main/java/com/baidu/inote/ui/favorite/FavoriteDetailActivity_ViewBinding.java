/*
 * Connects FavoriteDetailActivity's annotated fields to its views and dimensions, and undoes that
 * connection in unbind. The constructor finds each required view in source, casts it and assigns
 * it to the target. tag_icon and menu_more each get a debounced listener that calls onViewClicked,
 * and two dimension resources are stored as pixel sizes. unbind clears the fields and the
 * listeners, and it may run only once.
 */
package com.baidu.inote.ui.favorite;

import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.uistatus.NoteWebStatusView;

public class FavoriteDetailActivity_ViewBinding implements Unbinder {
  private FavoriteDetailActivity target;

  /**
   * Kept so that unbind can detach the listeners after the target's fields have been nulled.
   */
  private View viewTagIcon;
  private View viewMenuMore;

  public FavoriteDetailActivity_ViewBinding(final FavoriteDetailActivity target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view fails here with a message naming the field.
    target.webStatusView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webStatusView'", NoteWebStatusView.class);
    view = Utils.findRequiredView(source, R.id.tag_icon, "field 'tagIcon' and method 'onViewClicked'");
    target.tagIcon = Utils.castView(view, R.id.tag_icon, "field 'tagIcon'", ImageView.class);
    viewTagIcon = view;
    // ButterKnife's debouncing listener filters repeated clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_more, "field 'menuMore' and method 'onViewClicked'");
    target.menuMore = Utils.castView(view, R.id.menu_more, "field 'menuMore'", ImageView.class);
    viewMenuMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.commonToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'commonToolbar'", Toolbar.class);
    Resources res = source.getContext().getResources();
    // getDimensionPixelSize rounds the dimension to whole pixels, giving the offsets used by
    // showMorePopup.
    target.popLeft = res.getDimensionPixelSize(R.dimen.editor_pop_cancel_left_padding);
    target.popTop = res.getDimensionPixelSize(R.dimen.editor_pop_top_padding);
  }

  @Override
  public void unbind() {
    FavoriteDetailActivity target = this.target;
    // A second call throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webStatusView = null;
    target.tagIcon = null;
    target.menuMore = null;
    target.commonToolbar = null;

    // Removing the listeners drops the closures that still hold the activity as target.
    viewTagIcon.setOnClickListener(null);
    viewTagIcon = null;
    viewMenuMore.setOnClickListener(null);
    viewMenuMore = null;
  }
}
