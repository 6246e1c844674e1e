/*
 * Turns app events into tasks. Each handler first checks whether the given mark counts as
 * finished; if so it returns the existing task through finishTask. Otherwise it builds a new
 * ReportTask-backed task bound to a named service method and dispatches it with that event's
 * arguments. Any exception ends in a stack trace and a null result.
 */
package com.dorvevo.statistics.event;

import android.app.Application;

import com.dorvevo.statistics.report.model.TaskMark;
import com.dorvevo.statistics.model.SessionInfo;
import com.dorvevo.statistics.model.StatEvent;
import com.dorvevo.statistics.report.ReportTask;
import com.dorvevo.statistics.service.ServiceCallback;

import java.util.List;

public class AppEventHandler extends BaseEventHandler {
	public static final String TAG2 = AppEventHandler.class.getSimpleName();

	public AppEventHandler(Application app, ServiceCallback service) {
		super(app, service);
	}


	/**
	 * createTime goes to dispatch unchanged; a finished mark ignores it.
	 */
	public EventTask handleAppLaunch(TaskCallback callback, TaskMark event,long createTime) {

		EventTask task = null;
		try {
			if (EventTask.isFinished(event)) {
				task = finishTask(callback, event);
			} else {
				// The action string must name a public method on the service, since createTask
				// resolves it by reflection.
				task = createTask(new ReportTask(application, callback), event, "handleAppLaunch", null);
				task.dispatch(service, createTime);
			}
		} catch (Exception e) {
			// A null return tells the caller that no task was created or found.
			e.printStackTrace();
			task = null;
		}

		return task;
	}

	public EventTask handleVisitUpdate(TaskCallback callback, TaskMark event, SessionInfo sessionInfo) {
		EventTask task = null;
		try {
			if (EventTask.isFinished(event)) {
				task = finishTask(callback, event);
			} else {
				// The action here is updateVisitStat, not the handler's own name.
				task = createTask(new ReportTask(application, callback), event, "updateVisitStat", null);
				task.dispatch(service, sessionInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			task = null;
		}

		return task;
	}

	public EventTask handleSendEvent(TaskCallback callback, TaskMark event, List<StatEvent> eventList) {
		EventTask task = null;
		try {
			if (EventTask.isFinished(event)) {
				task = finishTask(callback, event);
			} else {
				task = createTask(new ReportTask(application, callback), event, "handleSendEvent", null);
				task.dispatch(service, eventList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			task = null;
		}

		return task;
	}

	public EventTask reportVisitRecord(TaskCallback callback, TaskMark event) {
		EventTask task = null;
		try {
			if (EventTask.isFinished(event)) {
				task = finishTask(callback, event);
			} else {
				task = createTask(new ReportTask(application, callback), event, "reportVisitRecord", null);
				// Only the service is passed, so the resolved method takes no event payload.
				task.dispatch(service);
			}
		} catch (Exception e) {
			e.printStackTrace();
			task = null;
		}

		return task;
	}
}
