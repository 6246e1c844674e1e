/*
 * Wires the pop-up's two buttons to RecyclePopWindow.onViewClicked. The constructor finds each
 * button in the inflated source view and attaches a debouncing click listener. It keeps both views
 * so unbind can detach them again. unbind may run only once, because a second call throws
 * IllegalStateException.
 */
package com.baidu.inote.ui.recycle;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class RecyclePopWindow_ViewBinding implements Unbinder {
    private RecyclePopWindow target;

    private View deleteView;
    private View recoverView;

    public RecyclePopWindow_ViewBinding(final RecyclePopWindow target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout; the text names the bound
        // method for that error message.
        view = Utils.findRequiredView(source, R.id.note_dialog_delete, "method 'onViewClicked'");
        deleteView = view;
        // Butterknife's DebouncingOnClickListener ignores clicks that arrive while an earlier
        // click is still being handled, so a double tap does not post the event twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.note_dialog_recover, "method 'onViewClicked'");
        recoverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A null target marks the binding as already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;


        // Removing the listeners drops the anonymous classes, which hold a reference to the
        // pop-up.
        deleteView.setOnClickListener(null);
        deleteView = null;
        recoverView.setOnClickListener(null);
        recoverView = null;
    }
}
