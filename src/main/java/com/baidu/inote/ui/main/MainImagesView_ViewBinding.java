/*
 * Connects MainImagesView's view fields to the views in its inflated layout and later clears them.
 * The constructor resolves each field by id from the given source view and fails if any is absent.
 * unbind nulls every field it set and allows only one unbind per binding.
 */
package com.baidu.inote.ui.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class MainImagesView_ViewBinding implements Unbinder {
  private MainImagesView target;

  public MainImagesView_ViewBinding(MainImagesView target, View source) {
    this.target = target;

    // findRequiredView throws when the id is not found; the quoted text names the field in that
    // error message.
    target.top = Utils.findRequiredView(source, R.id.note4_top, "field 'top'");
    // The AsType variant also casts to the given class, so a layout view of another type fails
    // here rather than at first use.
    target.imagLinear = Utils.findRequiredViewAsType(source, R.id.note4_image_linear, "field 'imagLinear'", LinearLayout.class);
    target.contentLayout = Utils.findRequiredView(source, R.id.note_content_layout, "field 'contentLayout'");
    target.content = Utils.findRequiredViewAsType(source, R.id.note4_content, "field 'content'", LimitLineCheckTextView.class);
    target.imageSearch = Utils.findRequiredView(source, R.id.note_image_search, "field 'imageSearch'");
    target.time = Utils.findRequiredViewAsType(source, R.id.note_time, "field 'time'", TextView.class);
    target.remind = Utils.findRequiredViewAsType(source, R.id.note4_remind, "field 'remind'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", FrameLayout.class);
    target.checkView = Utils.findRequiredView(source, R.id.main_item_check, "field 'checkView'");
    target.favoriteLayout = Utils.findRequiredViewAsType(source, R.id.note_favorite_layout, "field 'favoriteLayout'", RelativeLayout.class);
    target.favoriteIcon = Utils.findRequiredViewAsType(source, R.id.favorite_icon, "field 'favoriteIcon'", ImageView.class);
    target.favoriteTitle = Utils.findRequiredViewAsType(source, R.id.favorite_title, "field 'favoriteTitle'", TextView.class);
    target.favoriteDivider = Utils.findRequiredView(source, R.id.favorite_divider, "field 'favoriteDivider'");
    target.favoriteItemGroup = Utils.findRequiredViewAsType(source, R.id.favorite_item_group, "field 'favoriteItemGroup'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MainImagesView target = this.target;
    // A second unbind is rejected because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the row's references to its child views; MainImagesView cannot
    // use them after this.
    target.top = null;
    target.imagLinear = null;
    target.contentLayout = null;
    target.content = null;
    target.imageSearch = null;
    target.time = null;
    target.remind = null;
    target.rootLayout = null;
    target.checkView = null;
    target.favoriteLayout = null;
    target.favoriteIcon = null;
    target.favoriteTitle = null;
    target.favoriteDivider = null;
    target.favoriteItemGroup = null;
  }
}
