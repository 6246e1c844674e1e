/*
 * Routes the result of a runtime permission request back into CameraActivity. A granted camera
 * request restarts the camera, and a granted storage request reports the grant. A refusal is split
 * into a plain denial or a permanent one, depending on whether the system would still show a
 * rationale for that permission. Request codes 0 and 1 must match the codes passed when each
 * request was made.
 */
package com.baidu.inote.ui.camera;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Permission helper for CameraActivity.
 */
final class CameraPermissionHelper {

    /**
     * Codes 0 and 1 only need to differ from each other and from the codes used by the other
     * permission helpers in this package (2, 3 and 4).
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0;
    private static final int REQUEST_WRITE_STORAGE_PERMISSION = 1;

    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The switch has no default branch, so a result carrying any other request code is ignored and
     * no activity callback runs.
     */
    static void onRequestPermissionsResult(CameraActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // A camera grant restarts the camera rather than only flagging the grant, so the
                // preview comes up as soon as the user allows access.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.restartCamera();

                } else {
                    // 权限申请被拒绝并选择了不再提醒，以后就不会弹出权限申请框
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)) {
                        activity.onCameraPermissionDeniedForever();

                    } else {
                        activity.onCameraPermissionDenied();
                    }
                }

                break;

            case REQUEST_WRITE_STORAGE_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onStoragePermissionGranted();

                } else {
                    // 权限申请被拒绝并选择了不再提醒，以后就不会弹出权限申请框
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                        activity.onStoragePermissionDeniedForever();

                    } else {
                        activity.onStoragePermissionDenied();
                    }
                }

                break;
        }
    }
}
