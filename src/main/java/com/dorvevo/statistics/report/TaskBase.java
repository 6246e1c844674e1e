package com.dorvevo.statistics.report;

import com.dorvevo.statistics.event.EventHolder;
import com.dorvevo.statistics.event.TaskCallback;

/**
 * The part of an EventTask that handles its outcome. The callback can be swapped while the task
 * runs (BaseEventHandler.finishTask), so the result reaches the latest requester.
 */
public abstract class TaskBase {
    private volatile TaskCallback callback;

    public TaskBase(TaskCallback callback) {
        this.callback = callback;
    }

    public TaskCallback getCallback() {
        return callback;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Called by EventTask when the service method has returned or thrown.
     */
    public abstract void onFinish(EventHolder holder);

    public abstract String getTag();
}
