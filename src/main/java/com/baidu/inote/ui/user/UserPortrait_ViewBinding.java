/*
 * Binds UserPortrait's portrait image field by id from a source view. unbind nulls it and may run
 * only once; a second call throws IllegalStateException.
 */
package com.baidu.inote.ui.user;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class UserPortrait_ViewBinding implements Unbinder {
    private UserPortrait target;

    public UserPortrait_ViewBinding(UserPortrait target, View source) {
        this.target = target;

        target.userPortrait = Utils.findRequiredViewAsType(source, R.id.portrait, "field 'userPortrait'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserPortrait target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.userPortrait = null;
    }
}
