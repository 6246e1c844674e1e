/*
 * Decides how to obtain RECORD_AUDIO before the editor activity shows its audio-to-text view: open
 * it at once if already granted, show the activity's rationale dialog first when the system asks
 * for one, or otherwise request the permission directly. The answer comes back through
 * onRequestPermissionsResult, which the activity must forward with the same request code 6 used in
 * both request calls. A denial maps to one of two toasts depending on whether the user chose not
 * to be asked again.
 */
package com.baidu.inote.ui.editor;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 处理编辑页音频转文字功能所需的录音权限
 */
final class EditorAudioPermission {

    private static final String[] AUDIO_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};

    static void requestAudioPermission(EditorActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, AUDIO_PERMISSIONS)) {
            activity.showAudioToText();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, AUDIO_PERMISSIONS)) {
            // The callback holds the activity weakly, so a dialog answered after the activity is
            // gone does nothing.
            activity.showRationaleDialog(new AudioPermissionCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, AUDIO_PERMISSIONS, 6);
        }
    }

    static void onRequestPermissionsResult(EditorActivity activity,
            int requestCode, int[] grantResults) {
        // Any other request code falls through untouched.
        switch (requestCode) {
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.showAudioToText();
                } else {
                    // 如果用户没有授权,根据选择不再询问弹出提示
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, AUDIO_PERMISSIONS)) {
                        activity.showStorageDeniedForeverToast();
                    } else {
                        activity.showStorageDeniedToast();
                    }
                }
                break;
        }
    }

    private static final class AudioPermissionCallback implements PermissionRequest {

        private final WeakReference<EditorActivity> activityRef;

        private AudioPermissionCallback(EditorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            EditorActivity activity = activityRef.get();
            if (activity != null){
                ActivityCompat.requestPermissions(activity, AUDIO_PERMISSIONS, 6);
            }
        }

        @Override
        public void cancel() {
            EditorActivity activity = activityRef.get();
            if (activity != null){
                activity.showStorageDeniedToast();
            }
        }
    }
}
