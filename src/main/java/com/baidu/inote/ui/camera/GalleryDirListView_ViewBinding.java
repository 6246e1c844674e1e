/*
 * Binds GalleryDirListView's list field to the ListView with that id, throwing if it is missing or
 * has the wrong type. unbind nulls the field and throws if called a second time.
 */
package com.baidu.inote.ui.camera;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class GalleryDirListView_ViewBinding implements Unbinder {
  private GalleryDirListView target;

  public GalleryDirListView_ViewBinding(GalleryDirListView target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
  }

  @Override
  public void unbind() {
    GalleryDirListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
