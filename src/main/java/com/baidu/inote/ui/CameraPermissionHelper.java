/*
 * Gates MainActivity's capture screen behind the CAMERA permission. requestCameraPermission starts
 * capture at once if the permission is already granted. If the system says a rationale is due, it
 * shows one through handleMenuAction; otherwise it asks the system directly with request code 7.
 * The host must forward its permission results to onCameraPermissionResult with that same code.
 * The rationale callback holds the activity weakly: proceed asks again with code 7, and cancel
 * calls presenterStart, both only while the activity still exists.
 */
package com.baidu.inote.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permission.util.PermissionChecker;
import permissions.dispatcher.PermissionRequest;

import java.lang.ref.WeakReference;

final class CameraPermissionHelper {
    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    static void requestCameraPermission(MainActivity target) {
        if (PermissionChecker.hasPermissions(target, cameraPermissions)) {
            target.startCaptureActivity();
        } else if (PermissionChecker.shouldShowRationale(target, cameraPermissions)) {
            target.handleMenuAction(new CameraPermissionCallback(target));
        } else {
            ActivityCompat.requestPermissions(target, cameraPermissions, 7);
        }
    }

    /**
     * Any request code other than 7 is ignored, so the host can pass every result through here.
     */
    static void onCameraPermissionResult(MainActivity target,int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 7:
                if (PermissionChecker.verifyPermissions(grantResults)) {
                    target.startCaptureActivity();
                } else {
                    // After a denial, shouldShowRationale is false when the user has blocked
                    // further prompts, which leads to presenterStop; a plain denial leads to
                    // presenterStart.
                    if (!PermissionChecker.shouldShowRationale(target, cameraPermissions)) {
                        target.presenterStop();
                    } else {
                        target.presenterStart();
                    }
                }
                break;
        }
    }
    private static final class CameraPermissionCallback implements PermissionRequest {
        /**
         * Weak so that an open rationale does not keep a finished activity in memory; if the
         * reference is cleared, proceed and cancel do nothing.
         */
        private final WeakReference<MainActivity> activityRef;

        private CameraPermissionCallback(MainActivity target) {
            activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = activityRef.get();
            if (target != null) {
                ActivityCompat.requestPermissions(
                        target,
                        cameraPermissions,
                        7
                );
            }
        }

        @Override
        public void cancel() {
            MainActivity target = activityRef.get();
            if (target != null) {
                target.presenterStart();
            }
        }
    }

}
