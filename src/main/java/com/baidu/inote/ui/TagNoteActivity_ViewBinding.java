/*
 * Binds TagNoteActivity's list status view, toolbar title and search icon by resource id, failing
 * with the quoted field name if any view is missing or of the wrong type. The search icon gets a
 * debouncing listener that forwards clicks to onViewClicked. unbind clears the three fields and
 * the listener, and may be called only once.
 */
package com.baidu.inote.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.uistatus.MainListStatusView;

public class TagNoteActivity_ViewBinding implements Unbinder {
  private TagNoteActivity target;

  private View tagToolbarSearchView;

  public TagNoteActivity_ViewBinding(final TagNoteActivity target, View source) {
    this.target = target;

    View view;
    target.listStatusView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'listStatusView'", MainListStatusView.class);
    target.tagToolbarNoteName = Utils.findRequiredViewAsType(source, R.id.tag_toolbar_note_name, "field 'tagToolbarNoteName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tag_toolbar_search, "field 'tagToolbarSearch' and method 'onViewClicked'");
    target.tagToolbarSearch = Utils.castView(view, R.id.tag_toolbar_search, "field 'tagToolbarSearch'", ImageView.class);
    // Kept here so that unbind can detach the listener even after the target's field has been
    // nulled.
    tagToolbarSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    TagNoteActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listStatusView = null;
    target.tagToolbarNoteName = null;
    target.tagToolbarSearch = null;

    tagToolbarSearchView.setOnClickListener(null);
    tagToolbarSearchView = null;
  }
}
