package com.dorvevo.statistics.report;

import android.app.Application;

import com.dorvevo.statistics.event.EventHolder;
import com.dorvevo.statistics.event.TaskCallback;

/**
 * Runs execute on the outcome, then tells the callback, if any: the ServiceException when the
 * service method failed, else its return value.
 */
public abstract class BaseTask extends TaskBase {
    protected Application application;

    public BaseTask(Application application, TaskCallback callback) {
        super(callback);
        this.application = application;
    }

    @Override
    public void onFinish(EventHolder holder) {
        execute(holder);
        TaskCallback callback = getCallback();
        if (callback != null) {
            if (holder.getResponse() != null) {
                callback.onResult(holder.getResponse());
            } else {
                callback.onResult(holder.getData());
            }
        }
    }

    public abstract void execute(EventHolder holder);
}
