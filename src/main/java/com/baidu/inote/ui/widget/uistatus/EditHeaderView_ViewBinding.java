/*
 * Copies the TextView with id text from a source view into the target EditHeaderView's text field,
 * and clears it on unbind. The target reference is dropped first, so a second unbind throws.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class EditHeaderView_ViewBinding implements Unbinder {
    private EditHeaderView target;

    public EditHeaderView_ViewBinding(EditHeaderView target, View source) {
        this.target = target;
        // Throws at once if the source has no R.id.text view or it is not a TextView.
        target.text =
            Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        EditHeaderView target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.text = null;
    }
}
