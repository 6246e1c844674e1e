/*
 * Looks up the four views of CommonDialog's layout by ID and stores them in its fields, then
 * clears them again on unbind. ButterKnife.bind in CommonDialog returns an instance of this class
 * as its Unbinder.
 */
package com.baidu.inote.ui.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public final class CommonDialog_ViewBinding implements Unbinder {
    private CommonDialog target;

    public CommonDialog_ViewBinding(CommonDialog target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the quoted field if the view is missing or is not
        // of the given type.
        target.sureBtn = Utils
                .findRequiredViewAsType(source, R.id.sure_btn, "field 'sureBtn'", TextView.class);
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field " +
                "'cancelBtn'", TextView.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field" +
                " 'contentLayout'", FrameLayout.class);
        target.specialContent = Utils.findRequiredViewAsType(source, R.id.special_content, "field" +
                " 'specialContent'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // target is nulled before the fields are cleared, so any later unbind throws instead of
        // clearing twice.
        CommonDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.sureBtn = null;
        target.cancelBtn = null;
        target.contentLayout = null;
        target.specialContent = null;
    }
}
