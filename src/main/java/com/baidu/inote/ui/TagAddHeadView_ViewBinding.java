/*
 * Connects TagAddHeadView to its inflated layout. It finds each required child by id, casts it to
 * the field's type, stores it on the target, and reads the chip spacing in pixels. The four
 * clickable views get DebouncingOnClickListener wrappers that forward to onViewClicked, so quick
 * repeated taps are merged. Those four views are kept so unbind can detach their listeners. unbind
 * nulls every field and may run only once.
 */
package com.baidu.inote.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.CrossView;

public class TagAddHeadView_ViewBinding implements Unbinder {
    private TagAddHeadView target;

    private View createLayoutView;
    private View deleteIconView;
    private View okIconView;
    private View createEditLayoutView;

    public TagAddHeadView_ViewBinding(final TagAddHeadView target, View source) {
        this.target = target;

        View view;
        // Throws if the id is absent; the text names the field and method for the error message.
        view = Utils.findRequiredView(source, R.id.create_layout, "field 'createLayout' and method 'onViewClicked'");
        target.createLayout = Utils.castView(view, R.id.create_layout, "field 'createLayout'", LinearLayout.class);
        createLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.delete_icon, "field 'deleteIcon' and method 'onViewClicked'");
        target.deleteIcon = Utils.castView(view, R.id.delete_icon, "field 'deleteIcon'", ImageView.class);
        deleteIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // This view has no click handler, so it is found and cast in one step and no reference is
        // kept.
        target.editContent = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'editContent'", EditText.class);
        view = Utils.findRequiredView(source, R.id.ok_icon, "field 'okIcon' and method 'onViewClicked'");
        target.okIcon = Utils.castView(view, R.id.ok_icon, "field 'okIcon'", ImageView.class);
        okIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.create_edit_layout, "field 'createEditLayout' and method 'onViewClicked'");
        target.createEditLayout = Utils.castView(view, R.id.create_edit_layout, "field 'createEditLayout'", RelativeLayout.class);
        createEditLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.currentTag = Utils.findRequiredViewAsType(source, R.id.current_tag, "field 'currentTag'", CrossView.class);
        target.currentTagLayout = Utils.findRequiredViewAsType(source, R.id.current_tag_layout, "field 'currentTagLayout'", LinearLayout.class);
        target.currentTagLabel = Utils.findRequiredViewAsType(source, R.id.current_tag_label, "field 'currentTagLabel'", TextView.class);
        target.allTagLabel = Utils.findRequiredViewAsType(source, R.id.all_tag_label, "field 'allTagLabel'", TextView.class);

        Context context = source.getContext();
        // getDimensionPixelSize rounds the dimension to whole pixels, matching the int field.
        target.space = context.getResources().getDimensionPixelSize(R.dimen.current_tag_space);
    }

    @Override
    public void unbind() {
        TagAddHeadView target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind call fail with IllegalStateException.
        this.target = null;

        target.createLayout = null;
        target.deleteIcon = null;
        target.editContent = null;
        target.okIcon = null;
        target.createEditLayout = null;
        target.currentTag = null;
        target.currentTagLayout = null;
        target.currentTagLabel = null;
        target.allTagLabel = null;

        // Removing the listeners drops their hold on the target view before the references are
        // cleared.
        createLayoutView.setOnClickListener(null);
        createLayoutView = null;
        deleteIconView.setOnClickListener(null);
        deleteIconView = null;
        okIconView.setOnClickListener(null);
        okIconView = null;
        createEditLayoutView.setOnClickListener(null);
        createEditLayoutView = null;
    }
}
