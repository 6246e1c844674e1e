/*
 * Binds CameraActivity's view fields from a source view. Clicks on the shutter, OK and grid
 * buttons go to target.onClick through ButterKnife's debouncing click listener. unbind clears both
 * the fields and the listeners, and it may be called only once.
 */
package com.baidu.inote.ui.camera;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class CameraActivity_ViewBinding implements Unbinder {
    private CameraActivity target;

    private View takeView;
    private View okView;
    private View gridView;

    public CameraActivity_ViewBinding(CameraActivity target, View source) {
        this.target = target;

        // The string names the field in the error raised when the view is missing or of the wrong
        // type.
        target.cameraContainer = Utils.findRequiredViewAsType(source, R.id.camera_surfaceView, "field 'cameraContainer'",
                CameraContainer.class);
        target.pictureTakeView = Utils.findRequiredViewAsType(source, R.id.camera_picture_take_view, "field 'pictureTakeView'",
                PictureTakeView.class);
        View view;
        target.takeBtn = view = Utils.findRequiredView(source, R.id.camera_take, "field 'takeBtn' and method 'onClick'");
        // The view is kept here so that unbind can remove its listener after target.takeBtn has
        // been cleared.
        takeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view1;
        // The view is found as a plain View for the listener, then cast to CameraOkButtonView for
        // the field.
        target.onButtonLayout = Utils.castView(view1 = Utils.findRequiredView(source, R.id.camera_ok_layout, "field 'onButtonLayout' " +
                        "and method 'onClick'"), R.id.camera_ok_layout, "field 'onButtonLayout'",
                CameraOkButtonView.class);
        okView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.splashView = Utils.findRequiredViewAsType(source, R.id.camera_splash, "field 'splashView'", SplashView.class);
        View view2;
        target.gridLineBtn = Utils.castView(view2 = Utils.findRequiredView(source, R.id.camera_grid_line, "field 'gridLineBtn' " +
                        "and method 'onClick'"), R.id.camera_grid_line, "field 'gridLineBtn'",
                ImageButton.class);
        gridView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        CameraActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The field is cleared first, so a failure further down still counts as unbound.
        this.target = null;

        target.cameraContainer = null;
        target.pictureTakeView = null;
        target.takeBtn = null;
        target.onButtonLayout = null;
        target.splashView = null;
        target.gridLineBtn = null;

        // Each anonymous listener captures the activity, so removing it drops the view's reference
        // to the activity.
        takeView.setOnClickListener(null);
        takeView = null;
        okView.setOnClickListener(null);
        okView = null;
        gridView.setOnClickListener(null);
        gridView = null;
    }

}
