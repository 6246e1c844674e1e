/*
 * Fills CameraContainer's three view fields from a source view, keeping gridLineView as a plain
 * View. unbind sets them to null and throws if it was already called; no click listeners are set
 * here, so there is nothing else to clear.
 */
package com.baidu.inote.ui.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class CameraContainer_ViewBinding implements Unbinder {
    private CameraContainer target;

    public CameraContainer_ViewBinding(CameraContainer target, View source) {
        this.target = target;

        target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_container_camera, "field 'cameraView'",
                CameraView.class);
        target.focusImageView = Utils.findRequiredViewAsType(source, R.id.camera_container_image, "field 'focusImageView'",
                FocusImageView.class);
        target.gridLineView = Utils.findRequiredView(source, R.id.camera_container_grid_line, "field 'gridLineView'");
    }

    @Override
    public void unbind() {
        CameraContainer target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.cameraView = null;
        target.focusImageView = null;
        target.gridLineView = null;
    }
}
