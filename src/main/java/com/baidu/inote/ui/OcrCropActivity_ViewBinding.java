/*
 * Binds OcrCropActivity's crop image view by id and sends taps on the cancel and confirm views to
 * the one onViewClicked handler, which tells them apart by view id. unbind clears the field and
 * both listeners, and throws if called twice.
 */
package com.baidu.inote.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ocr.OcrCropImageView;

public class OcrCropActivity_ViewBinding implements Unbinder {
    private OcrCropActivity target;

    /**
     * Kept only so that unbind can detach the listeners, since the activity has no fields for
     * these views.
     */
    private View cancelView;
    private View sureView;

    public OcrCropActivity_ViewBinding(final OcrCropActivity target, View source) {
        this.target = target;

        View view;
        target.orcImage = Utils.findRequiredViewAsType(source, R.id.ocrCropImage, "field 'orcImage'", OcrCropImageView.class);
        view = Utils.findRequiredView(source, R.id.cancelOcrCrop, "method 'onViewClicked'");
        cancelView = view;
        // Debouncing drops repeat taps that arrive before the first is handled; this matters for
        // confirm, since each handled tap starts a new crop and submit.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.sureOcrCrop, "method 'onViewClicked'");
        sureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        OcrCropActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.orcImage = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        sureView.setOnClickListener(null);
        sureView = null;
    }
}
