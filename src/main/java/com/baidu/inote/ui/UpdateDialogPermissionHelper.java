/*
 * Gates ClientUpdateDialog's startUpdate behind the WRITE_EXTERNAL_STORAGE permission, using
 * request code 5. If the permission is already granted, the update starts at once. If a rationale
 * is due, the dialog shows one with a callback whose proceed asks again and whose cancel shows the
 * denial toast; otherwise the system is asked directly. The dialog must forward its permission
 * results to onStoragePermissionResult, which starts the update on grant or shows the forever or
 * plain denial toast.
 */
package com.baidu.inote.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permission.util.PermissionChecker;
import permissions.dispatcher.PermissionRequest;

import java.lang.ref.WeakReference;

final class UpdateDialogPermissionHelper {

    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(ClientUpdateDialog target) {
        if (PermissionChecker.hasPermissions(target, storagePermissions)) {
            target.startUpdate();
        } else if (PermissionChecker.shouldShowRationale(target, storagePermissions)) {
            UpdateDialogPermissionCallback callback = new UpdateDialogPermissionCallback(target);
            target.showRationaleDialog(callback);
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, 5);
        }
    }

    static void onStoragePermissionResult(ClientUpdateDialog target, int requestCode, int[] grantResults) {
        // Only code 5 is handled; results for other requests pass through untouched.
        switch (requestCode) {
            case 5:
                if (PermissionChecker.verifyPermissions(grantResults)) {
                    target.startUpdate();
                } else {
                    // When shouldShowRationale is false after a denial, further prompts are
                    // blocked, so the forever toast explains why nothing more will be asked.
                    if (!PermissionChecker.shouldShowRationale(target, storagePermissions)) {
                        target.showStorageDeniedForeverToast();
                    } else {
                        target.showStorageDeniedToast();
                    }
                }
                break;
        }
    }

    private static final class UpdateDialogPermissionCallback implements PermissionRequest {
        /**
         * Held weakly, so once the dialog is collected, proceed and cancel do nothing.
         */
        private final WeakReference<ClientUpdateDialog> dialogRef;

        private UpdateDialogPermissionCallback(ClientUpdateDialog target) {
            dialogRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ClientUpdateDialog target = dialogRef.get();
            if (target != null) {
                ActivityCompat.requestPermissions(
                        target,
                        storagePermissions,
                        5
                );
            }
        }

        @Override
        public void cancel() {
            ClientUpdateDialog target = dialogRef.get();
            if (target != null) {
                target.showStorageDeniedToast();
            }
        }
    }
}
