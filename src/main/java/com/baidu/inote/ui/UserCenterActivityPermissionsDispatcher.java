/*
 * Starts the QR scan on a UserCenterActivity only once the camera permission is held. The activity
 * calls startQrScanWithPermissionCheck first, which scans at once, hands a
 * StartQrScanPermissionRequest to the rationale hook, or asks the system under
 * REQUEST_STARTQRSCAN. The activity must pass the system's answer on to
 * onRequestPermissionsResult, which then either scans or shows one of the two denial messages.
 */
package com.baidu.inote.ui;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Runs UserCenterActivity.startQrScan only with the camera permission, in the shape
 * PermissionsDispatcher generates: granted starts at once, a due rationale goes to
 * showCameraPermissionRationale, otherwise the system is asked.
 */
final class UserCenterActivityPermissionsDispatcher {

    /**
     * Request code shared by the direct request and by proceed(), so both answers arrive in the
     * same case; any other code falls to the default case and is ignored.
     */
    private static final int REQUEST_STARTQRSCAN = 0;

    private static final String[] PERMISSION_STARTQRSCAN = new String[]{"android.permission.CAMERA"};

    private UserCenterActivityPermissionsDispatcher() {
    }

    static void startQrScanWithPermissionCheck(UserCenterActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTQRSCAN)) {
            target.startQrScan();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTQRSCAN)) {
            target.showCameraPermissionRationale(new StartQrScanPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTQRSCAN, REQUEST_STARTQRSCAN);
        }
    }

    static void onRequestPermissionsResult(UserCenterActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTQRSCAN:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startQrScan();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTQRSCAN)) {
                    target.showCameraPermissionDeniedForever();
                } else {
                    target.showCameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class StartQrScanPermissionRequest implements PermissionRequest {
        /**
         * The request may be held by a rationale dialog after the activity is gone; the weak
         * reference lets it be collected, and proceed and cancel then do nothing.
         */
        private final WeakReference<UserCenterActivity> weakTarget;

        private StartQrScanPermissionRequest(UserCenterActivity target) {
            weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            UserCenterActivity target = weakTarget.get();
            if (target != null) {
                // Same code as the direct path, so a granted answer still reaches startQrScan.
                ActivityCompat.requestPermissions(target, PERMISSION_STARTQRSCAN, REQUEST_STARTQRSCAN);
            }
        }

        @Override
        public void cancel() {
            UserCenterActivity target = weakTarget.get();
            if (target != null) {
                target.showCameraPermissionDenied();
            }
        }
    }
}
