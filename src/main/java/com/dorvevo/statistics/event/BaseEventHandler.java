/*
 * Holds the application and service that every handler shares. createTask binds a task mark to a
 * service method found by name and cached per handler instance. finishTask looks up an existing
 * task for a mark and points its result at the caller's callback.
 */
package com.dorvevo.statistics.event;

import android.app.Application;

import com.dorvevo.statistics.core.DebugLog;
import com.dorvevo.statistics.report.model.TaskMark;
import com.dorvevo.statistics.report.TaskBase;
import com.dorvevo.statistics.service.ServiceCallback;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseEventHandler {
	public static final String TAG = BaseEventHandler.class.getSimpleName();

	protected Application application;
	protected ServiceCallback service;

	/**
	 * Returns null when no task matches the mark.
	 */
	protected static EventTask finishTask(TaskCallback callback, final TaskMark event) {
		EventTask task = EventTask.find(event);
		if (task != null) {
			TaskBase tb = task.getTaskBase();
			// The callback is swapped only when it differs, so the latest caller gets the result.
			if (tb != null && tb.getCallback() != callback) {
				tb.setCallback(callback);
			}

			DebugLog.info(false, TAG, "!!!! taskover : " + event);
		} else {
			DebugLog.info(false,TAG,"!!!! not need taskover : " + event);
		}

		return task;
	}

	public BaseEventHandler(Application app, ServiceCallback service) {
		this.application = app;
		this.service = service;
	}

	protected Map<String, Method> methodCache = new HashMap<String, Method>();

	// Looks up a public method of the service by name, caching the result.
	private Method findMethod(String action) {
		Method method = methodCache.get(action);
		// Matching uses the name alone, so of several overloads only the first one found is
		// cached.
		if (method == null) {
			for (Method m : service.getClass().getMethods()) {
				if (m.getName().equals(action)) {
					method = m;
					methodCache.put(action, m);

					break;
				}
			}
		}

		if (method == null) {
			// This is an Error, so the handlers' catch (Exception) blocks let it through.
			throw new NoSuchMethodError("unknow method : " + action);
		}
		return method;
	}

	protected EventTask createTask(TaskBase base, TaskMark event, String action, Object arg) {
		Method method = findMethod(action);
		EventTask task = new EventTask(event, method);
		task.setTaskBase(base);
		task.setArg(arg);
		return task;
	}
}
