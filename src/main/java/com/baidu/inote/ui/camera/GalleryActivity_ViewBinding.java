/*
 * Binds GalleryActivity's annotated fields to views found by id in the given root. Each lookup
 * fails with an exception if the view is missing or has the wrong type. The four clickable views
 * route their clicks to target.onClick through debouncing listeners. unbind clears both the fields
 * and the listeners and may be called only once.
 */
package com.baidu.inote.ui.camera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.VerDrawerLayout;

public class GalleryActivity_ViewBinding implements Unbinder {
  private GalleryActivity target;

  /**
   * The clickable views are kept here as well, so unbind can detach their listeners after nulling
   * the activity's fields.
   */
  private View addBtnView;
  private View backBtnView;
  private View previewView;
  private View fileCategoryView;

  public GalleryActivity_ViewBinding(final GalleryActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not a GalleryView. The
    // description string names the field in that error.
    target.galleryView = Utils.findRequiredViewAsType(source, R.id.gallery_view, "field 'galleryView'", GalleryView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.gallery_add, "field 'addBtn' and method 'onClick'");
    target.addBtn = Utils.castView(view, R.id.gallery_add, "field 'addBtn'", Button.class);
    addBtnView = view;
    // The debouncing listener drops a second tap that comes before its re-enable runs, so a quick
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_back, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.gallery_back, "field 'backBtn'", ImageButton.class);
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The loading view is bound as a plain View because only its visibility is used.
    target.loading = Utils.findRequiredView(source, R.id.gallery_loading, "field 'loading'");
    target.navDrawer = Utils.findRequiredViewAsType(source, R.id.nav_drawer, "field 'navDrawer'", GalleryDirListView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", VerDrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.preview, "field 'preview' and method 'onClick'");
    target.preview = Utils.castView(view, R.id.preview, "field 'preview'", TextView.class);
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.file_category, "field 'fileCategory' and method 'onClick'");
    target.fileCategory = Utils.castView(view, R.id.file_category, "field 'fileCategory'", TextView.class);
    fileCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    // A second unbind is treated as an error rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.galleryView = null;
    target.addBtn = null;
    target.backBtn = null;
    target.loading = null;
    target.navDrawer = null;
    target.drawerLayout = null;
    target.preview = null;
    target.fileCategory = null;

    // Removing the listeners means these views no longer hold the inner classes that reference the
    // activity.
    addBtnView.setOnClickListener(null);
    addBtnView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    previewView.setOnClickListener(null);
    previewView = null;
    fileCategoryView.setOnClickListener(null);
    fileCategoryView = null;
  }
}
