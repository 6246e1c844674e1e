/*
 * Connects the recycle bin activity to its layout by finding the list status view in the root view
 * and assigning it to loadMoreRecycler. unbind clears that field and throws if it runs a second
 * time.
 */
package com.baidu.inote.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.uistatus.RecycleListStatusView;

public class RecycleBinActivity_ViewBinding implements Unbinder {
  private RecycleBinActivity target;

  public RecycleBinActivity_ViewBinding(RecycleBinActivity target, View source) {
    this.target = target;

    target.loadMoreRecycler = Utils.findRequiredViewAsType(source, R.id.loadmore_recycler, "field 'loadMoreRecycler'", RecycleListStatusView.class);
  }

  @Override
  public void unbind() {
    RecycleBinActivity target = this.target;
    // this.target is nulled before the field is cleared, so any later unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadMoreRecycler = null;
  }
}
