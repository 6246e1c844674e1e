/*
 * Gates PermissionRequestActivity's work behind the WRITE_EXTERNAL_STORAGE permission. If the
 * permission is already granted, retryPermissionRequest runs at once. If the system says a
 * rationale is due, the activity shows a dialog with a callback; otherwise it asks directly with
 * request code 8. The host must pass its permission results to onStoragePermissionResult, which
 * retries on grant and otherwise picks one of two denial toasts. The callback's proceed asks again
 * with code 8 and its cancel shows the plain denial toast, both only while the weakly held
 * activity still exists.
 */
package com.baidu.inote.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permission.util.PermissionChecker;
import permissions.dispatcher.PermissionRequest;

import java.lang.ref.WeakReference;

final class StoragePermissionHelper {

    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(PermissionRequestActivity target) {
        if (PermissionChecker.hasPermissions(target, storagePermissions)) {
            target.retryPermissionRequest();
        } else if (PermissionChecker.shouldShowRationale(target, storagePermissions)) {
            StoragePermissionCallback callback = new StoragePermissionCallback(target);
            target.showRationaleDialog(callback);
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, 8);
        }
    }

    static void onStoragePermissionResult(PermissionRequestActivity target,int requestCode, int[] grantResults) {
        // Only request code 8 is acted on; results for other requests fall through untouched.
        switch (requestCode) {
            case 8:
                if (PermissionChecker.verifyPermissions(grantResults)) {
                    target.retryPermissionRequest();
                } else {
                    // A false shouldShowRationale right after a denial means the user has blocked
                    // further prompts, so the "denied forever" toast is shown; true means a plain
                    // denial.
                    if (!PermissionChecker.shouldShowRationale(target, storagePermissions)) {
                        target.showStorageDeniedForeverToast();
                    } else {
                        target.showStorageDeniedToast();
                    }
                }
                break;
        }
    }

    private static final class StoragePermissionCallback implements PermissionRequest {
        /**
         * Weak so that a dialog left open does not keep the activity alive; once the reference is
         * cleared, proceed and cancel do nothing.
         */
        private final WeakReference<PermissionRequestActivity> activityRef;

        private StoragePermissionCallback(PermissionRequestActivity target) {
            activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PermissionRequestActivity target = activityRef.get();
            if (target != null) {
                ActivityCompat.requestPermissions(
                        target,
                        storagePermissions,
                        8
                );
            }
        }

        @Override
        public void cancel() {
            PermissionRequestActivity target = activityRef.get();
            if (target != null) {
                target.showStorageDeniedToast();
            }
        }
    }
}
