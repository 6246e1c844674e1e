/*
 * Asks for write-storage access before GalleryPreviewActivity saves. If the permission is already
 * held, onSaveRequested runs at once; otherwise the permission is requested with code 4, which is
 * distinct from the other helpers' codes 0 to 3.
 */
package com.baidu.inote.ui.camera;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Permission helper for GalleryPreviewActivity
 */
final class PreviewPermissionHelper {

    private static final int REQUEST_WRITE_STORAGE_PERMISSION = 4;

    private static final String[] writeStoragePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestWriteStorage(GalleryPreviewActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, writeStoragePermissions)) {
            activity.onSaveRequested();

        } else {
            // onSaveRequested does not run on this path; it must be triggered when the permission
            // result comes back for code 4.
            ActivityCompat.requestPermissions(activity, writeStoragePermissions, REQUEST_WRITE_STORAGE_PERMISSION);
        }
    }
}
