/*
 * Report task that passes the application and callback to BaseTask and answers getTag with its
 * simple class name, which the static TAG field holds.
 */
package com.dorvevo.statistics.report;

import android.app.Application;

import com.dorvevo.statistics.event.TaskCallback;
import com.dorvevo.statistics.event.EventHolder;

public class ReportTask extends BaseTask {

    public static final String TAG = ReportTask.class.getSimpleName();

    public ReportTask(Application application, TaskCallback callback) {
        super(application, callback);
    }

    @Override
    public void execute(EventHolder holder) {
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
