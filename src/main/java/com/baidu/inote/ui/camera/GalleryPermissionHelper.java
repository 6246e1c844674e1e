/*
 * Checks and requests storage permissions for GalleryActivity, then routes the result.
 * requestReadStorage refreshes the gallery at once when read access is already held, and otherwise
 * asks for it with code 2. requestWriteStorage does the same for write access, using code 3 and
 * onLoadRequested. onRequestPermissionsResult maps a grant to the same action the request method
 * would have taken, and a denial to one of two callbacks depending on whether a rationale would
 * still be shown.
 */
package com.baidu.inote.ui.camera;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Permission helper for GalleryActivity.
 */
final class GalleryPermissionHelper {

    /**
     * Despite its name, code 2 is the one used for the read-storage request, and its results are
     * judged against readStoragePermissions.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private static final int REQUEST_WRITE_STORAGE_PERMISSION = 3;

    private static final String[] readStoragePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] writeStoragePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestReadStorage(GalleryActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, readStoragePermissions)) {
            activity.refreshGallery();

        } else {
            // Nothing runs right away on this path; the matching action follows only when the
            // result arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, readStoragePermissions, REQUEST_CAMERA_PERMISSION);
        }
    }

    static void requestWriteStorage(GalleryActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, writeStoragePermissions)) {
            activity.onLoadRequested();

        } else {
            ActivityCompat.requestPermissions(activity, writeStoragePermissions, REQUEST_WRITE_STORAGE_PERMISSION);
        }
    }

    static void onRequestPermissionsResult(GalleryActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.refreshGallery();

                } else {
                    // No rationale means the user chose not to be asked again, which leads to
                    // onCameraDenied; otherwise onStorageDenied handles the plain refusal.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, readStoragePermissions)) {
                        activity.onCameraDenied();

                    } else {
                        activity.onStorageDenied();
                    }
                }

                break;

            case REQUEST_WRITE_STORAGE_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onLoadRequested();

                } else {
                    // The same split applies to write access: a permanent refusal goes to
                    // onCameraDeniedWithSelection, and a plain one to
                    // onStorageDeniedWithSelection.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, writeStoragePermissions)) {
                        activity.onCameraDeniedWithSelection();

                    } else {
                        activity.onStorageDeniedWithSelection();
                    }
                }

                break;
        }
    }
}
