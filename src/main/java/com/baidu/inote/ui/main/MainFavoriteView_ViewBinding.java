/*
 * Fills MainFavoriteView's bound view fields from the inflated layout. Each id is looked up in
 * source and must exist, and the typed lookups also check the view's class, so a missing or
 * wrongly typed view fails at bind time rather than later in setData. unbind clears every field
 * and may run only once.
 */
package com.baidu.inote.ui.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class MainFavoriteView_ViewBinding implements Unbinder {
	private MainFavoriteView target;

	public MainFavoriteView_ViewBinding(MainFavoriteView target, View source) {
		this.target = target;

		target.top = Utils.findRequiredView(source, R.id.note4_top, "field 'top'");
		target.rootLayout = Utils.findRequiredViewAsType(source, R.id.favorite_root_layout, "field 'rootLayout'", FrameLayout.class);
		target.favoriteIcon = Utils.findRequiredViewAsType(source, R.id.favorite_icon, "field 'favoriteIcon'", ImageView.class);
		target.favoriteTitle = Utils.findRequiredViewAsType(source, R.id.favorite_title, "field 'favoriteTitle'", TextView.class);
		target.favoriteDivider = Utils.findRequiredView(source, R.id.favorite_divider, "field 'favoriteDivider'");
		target.favoriteItemGroup = Utils.findRequiredViewAsType(source, R.id.favorite_item_group, "field 'favoriteItemGroup'", LinearLayout.class);
		target.noteGuide = Utils.findRequiredViewAsType(source, R.id.note_guide, "field 'noteGuide'", TextView.class);
		target.noteRemind = Utils.findRequiredViewAsType(source, R.id.note_remind, "field 'noteRemind'", TextView.class);
		target.checkView = Utils.findRequiredViewAsType(source, R.id.main_item_check, "field 'checkView'", ImageView.class);
	}

	@Override
	public void unbind() {
		// target is copied locally before the field is cleared, so the bound views can still be
		// nulled through it; a second call finds null and throws.
		MainFavoriteView target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.top = null;
		target.rootLayout = null;
		target.favoriteIcon = null;
		target.favoriteTitle = null;
		target.favoriteDivider = null;
		target.favoriteItemGroup = null;
		target.noteGuide = null;
		target.noteRemind = null;
		target.checkView = null;
	}
}
