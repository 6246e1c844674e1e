/*
 * Wires up BatchView: it binds the numView and btnLeft fields and sends clicks on three container
 * views to viewsOnClick through debouncing listeners. It keeps those three views so that unbind
 * can detach their listeners. unbind clears every field and throws if called a second time.
 */
package com.baidu.inote.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class BatchView_ViewBinding implements Unbinder {
    private BatchView target;

    /**
     * Held only so that unbind can remove the listeners set in the constructor.
     */
    private View cancelView;
    private View btnLeftLayoutView;
    private View deleteLayoutView;

    public BatchView_ViewBinding(final BatchView target, View source) {
        this.target = target;

        View view;
        target.numView = Utils.findRequiredViewAsType(source, R.id.batch_number, "field 'numView'", TextView.class);
        target.btnLeft = Utils.findRequiredViewAsType(source, R.id.batch_btn_left, "field 'btnLeft'", TextView.class);
        // The description string names the handler method in the error if the id is absent.
        view = Utils.findRequiredView(source, R.id.batch_cancel, "method 'viewsOnClick'");
        cancelView = view;
        // DebouncingOnClickListener ignores a click that arrives before its reset, posted to the
        // main thread, has run, so a quick repeat tap doesn't run a batch action twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewsOnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.batch_btn_left_layout, "method 'viewsOnClick'");
        btnLeftLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewsOnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.batch_delete_layout, "method 'viewsOnClick'");
        deleteLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewsOnClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        BatchView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.numView = null;
        target.btnLeft = null;

        // Listeners are removed before the references are dropped, so these views no longer call
        // into the released target.
        cancelView.setOnClickListener(null);
        cancelView = null;
        btnLeftLayoutView.setOnClickListener(null);
        btnLeftLayoutView = null;
        deleteLayoutView.setOnClickListener(null);
        deleteLayoutView = null;
    }
}
