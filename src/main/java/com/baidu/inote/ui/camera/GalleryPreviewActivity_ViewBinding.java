/*
 * Binds GalleryPreviewActivity's views from a layout root and wires up their clicks. The
 * constructor finds each required view by id, casts it to the field's type, and sends clicks on
 * the back button, check box and add button to the activity's single onViewClicked. These three
 * views are also kept here so that unbind can detach their listeners. unbind clears the activity's
 * view fields and the listeners, and may run only once.
 */
package com.baidu.inote.ui.camera;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.WidgetViewPager;

public class GalleryPreviewActivity_ViewBinding implements Unbinder {
    private GalleryPreviewActivity target;

    private View galleryPreviewBackView;

    private View checkBoxView;

    private View addButtonView;

    public GalleryPreviewActivity_ViewBinding(final GalleryPreviewActivity target, View source) {
        this.target = target;

        View view;
        // Required lookup: a missing view or one of the wrong type makes binding fail with an
        // error naming this field.
        target.galleryPreviewPager = Utils.findRequiredViewAsType(source, R.id.gallery_preview_pager, "field 'galleryPreviewPager'", WidgetViewPager.class);
        view = Utils.findRequiredView(source, R.id.gallery_preview_back, "field 'galleryPreviewBack' and method 'onViewClicked'");
        target.galleryPreviewBack = Utils.castView(view, R.id.gallery_preview_back, "field 'galleryPreviewBack'", ImageView.class);
        galleryPreviewBackView = view;
        // The debouncing listener drops a second click that arrives before the first is let
        // through, so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every clickable view goes to the same handler, which must tell them apart by the
                // view passed in.
                target.onViewClicked(v);
            }
        });
        target.galleryPreviewTitle = Utils.findRequiredViewAsType(source, R.id.gallery_preview_title, "field 'galleryPreviewTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.check_box, "field 'checkBox' and method 'onViewClicked'");
        target.checkBox = Utils.castView(view, R.id.check_box, "field 'checkBox'", CheckBox.class);
        checkBoxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.add_button, "field 'addButton' and method 'onViewClicked'");
        target.addButton = Utils.castView(view, R.id.add_button, "field 'addButton'", TextView.class);
        addButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        GalleryPreviewActivity target = this.target;
        if (target == null) {
            // A second unbind fails here, because the target reference was cleared by the first
            // call.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before anything else, so even a partly finished unbind makes later
        // calls fail.
        this.target = null;

        target.galleryPreviewPager = null;
        target.galleryPreviewBack = null;
        target.galleryPreviewTitle = null;
        target.checkBox = null;
        target.addButton = null;

        // Removing the listeners lets the views stop holding anonymous classes that point back at
        // the activity.
        galleryPreviewBackView.setOnClickListener(null);
        galleryPreviewBackView = null;
        checkBoxView.setOnClickListener(null);
        checkBoxView = null;
        addButtonView.setOnClickListener(null);
        addButtonView = null;
    }
}
