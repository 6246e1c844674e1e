/*
 * Assigns TagAddActivity.recyclerView from the recycler_view view under source, failing if it is
 * missing or not a RecyclerView, and nulls it again in unbind. unbind works once: the activity
 * reference is cleared first, so a second call throws IllegalStateException.
 */
package com.baidu.inote.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class TagAddActivity_ViewBinding implements Unbinder {
    private TagAddActivity activity;

    public TagAddActivity_ViewBinding(TagAddActivity activity, View source) {
        this.activity = activity;
        activity.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        TagAddActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        activity.recyclerView = null;
    }
}
