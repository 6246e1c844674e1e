/*
 * Turns the outcome of an update download into follow-up for the user. Each callback fetches the
 * application singleton and casts it to NoteApplication. A manual task that finishes is shown as
 * ready. A silent task that finishes goes back to the application's update check with false.
 * Cancels and errors are shown only for manual tasks.
 */
package com.baidu.inote.update;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.download.BaseDownloadTask;

public class DefaultTaskListener implements UpdateTask.TaskStatusListener {

    @Override
    public void onFinish(UpdateTask task) {
        NoteApplication app = (NoteApplication) NoteApplication.getInstance();
        switch (task.getMode()) {
            case MANUAL:
                // The cast holds because UpdateTask extends BaseDownloadTask.
                app.getUpdateNotifier().showUpdateReady((BaseDownloadTask) task);
                break;
            case SILENT:
                app.checkClientUpdate(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(UpdateTask task, UpdateTask.CancelReason reason) {
        NoteApplication app = (NoteApplication) NoteApplication.getInstance();
        // Only a cancel the user asked for is shown; an automatic cancel by a replacing download
        // stays quiet.
        if (task.getMode().equals(UpdateTask.UpdateMode.MANUAL) && reason == UpdateTask.CancelReason.CANCEL_MANUAL) {
            app.getUpdateNotifier().showDownloadCancelled();
        }
    }

    @Override
    public void onError(UpdateTask task) {
        NoteApplication app = (NoteApplication) NoteApplication.getInstance();
        if (task.getMode().equals(UpdateTask.UpdateMode.MANUAL)) {
            app.getUpdateNotifier().showDownloadStopped();
        }
    }
}
