/*
 * Binds CloudDiskPanel's progress bar and text fields by id from a source view, and unbind nulls
 * them again.
 */
package com.baidu.inote.ui.user;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class CloudDiskPanel_ViewBinding implements Unbinder {
    private CloudDiskPanel target;

    public CloudDiskPanel_ViewBinding(CloudDiskPanel target, View source) {
        this.target = target;

        // findRequiredViewAsType fails, quoting the field name, if the id is missing or the view
        // is of the wrong type.
        target.cloudDiskPercentage = Utils.findRequiredViewAsType(source, R.id.cloud_disk_percentage, "field 'cloudDiskPercentage'", ProgressBar.class);
        target.cloudText = Utils.findRequiredViewAsType(source, R.id.cloud_text, "field 'cloudText'", TextView.class);
    }

    @Override
    public void unbind() {
        CloudDiskPanel target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.cloudDiskPercentage = null;
        target.cloudText = null;
    }
}
