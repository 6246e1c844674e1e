/*
 * Adds the update data DownloadService needs to a base download task: the expected md5, whether
 * the user asked for it, the listener told of the outcome, the size and any cancel reason. A new
 * task starts silent and not cancelled.
 */
package com.baidu.inote.update;

import com.baidu.inote.download.BaseDownloadTask;

public class UpdateTask extends BaseDownloadTask {
    private String md5;
    private UpdateMode mode = UpdateMode.SILENT;
    private TaskStatusListener listener;

    private int size;
    private CancelReason cancelReason = CancelReason.NO_CANCEL;

    /**
     * CANCEL_AUTO is set when a download for another url replaces this one, and CANCEL_MANUAL when
     * the user stops it.
     */
    public enum CancelReason {

        NO_CANCEL,

        CANCEL_AUTO,

        CANCEL_MANUAL
    }

    public enum UpdateMode {

        SILENT,

        MANUAL
    }

    public UpdateTask(String downloadUrl) {
        super(downloadUrl);
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public UpdateMode getMode() {
        return mode;
    }

    public void setMode(UpdateMode mode) {
        this.mode = mode;
    }

    public TaskStatusListener getListener() {
        return listener;
    }

    public void setListener(TaskStatusListener listener) {
        this.listener = listener;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public CancelReason getCancelReason() {
        return this.cancelReason;
    }

    /**
     * True once any cancel reason is set. DownloadService uses it to choose onCancel over onError
     * and resets it when the task is reused.
     */
    public boolean isCancellable() {
        return cancelReason != CancelReason.NO_CANCEL;
    }

    public void setCancelReason(CancelReason reason) {
        this.cancelReason = reason;
    }

    /**
     * DownloadService calls these on the main thread after the download ends.
     */
    public interface TaskStatusListener {
        void onFinish(UpdateTask task);
        void onCancel(UpdateTask task, UpdateTask.CancelReason reason);
        void onError(UpdateTask task);
    }
}
