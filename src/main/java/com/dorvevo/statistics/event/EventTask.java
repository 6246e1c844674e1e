package com.dorvevo.statistics.event;

import com.dorvevo.statistics.report.TaskBase;
import com.dorvevo.statistics.report.model.TaskMark;
import com.dorvevo.statistics.service.ServiceCallback;
import com.dorvevo.statistics.service.ServiceException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs one service method (found by name in BaseEventHandler) off the calling thread and hands the
 * outcome to its TaskBase. Tasks run one after another on a single worker thread, so the
 * services never touch the store or the network concurrently.
 */
public class EventTask implements Runnable {
	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILURE = 2;

	/**
	 * Tasks dispatched and not yet done, keyed by mark. Marks compare by equals, so an
	 * AppLaunchTaskMark with the same launch time finds the running launch task.
	 */
	private static final Map<TaskMark, EventTask> runningTasks = new ConcurrentHashMap<TaskMark, EventTask>();

	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "StatApi-task");
			thread.setDaemon(true);
			return thread;
		}
	});

	private TaskMark event;
	private Method method;
	private TaskBase taskBase;
	private Object arg;
	private ServiceCallback service;
	private Object[] params;

	public EventTask(TaskMark event, Method method) {
		this.event = event;
		this.method = method;
	}

	/**
	 * @return the dispatched task of an equal mark that has not finished yet, or null
	 */
	public static EventTask find(TaskMark event) {
		return runningTasks.get(event);
	}

	/**
	 * True when an equal mark was already dispatched, so the work needs no new task.
	 */
	public static boolean isFinished(TaskMark event) {
		return runningTasks.containsKey(event);
	}

	public TaskBase getTaskBase() {
		return taskBase;
	}

	public void setTaskBase(TaskBase taskBase) {
		this.taskBase = taskBase;
	}

	/**
	 * Used as the only parameter when dispatch is given none.
	 */
	public void setArg(Object arg) {
		this.arg = arg;
	}

	/**
	 * Calls the method on service with the given parameters on the worker thread.
	 */
	public void dispatch(ServiceCallback service, Object... params) {
		this.service = service;
		if ((params == null || params.length == 0) && arg != null) {
			params = new Object[]{arg};
		}
		this.params = params;
		event.setTaskStatus(STATUS_RUNNING);
		runningTasks.put(event, this);
		executor.execute(this);
	}

	@Override
	public void run() {
		EventHolder holder = new EventHolder(event);
		try {
			holder.setData(method.invoke(service, params));
			event.setTaskStatus(STATUS_SUCCESS);
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			if (cause instanceof ServiceException) {
				holder.setResponse((ServiceException) cause);
			} else {
				holder.setResponse(new ServiceException(3, cause));
			}
			event.setTaskStatus(STATUS_FAILURE);
		} finally {
			event.setLastExecuteTime(System.currentTimeMillis());
			runningTasks.remove(event);
		}

		if (taskBase != null) {
			try {
				taskBase.onFinish(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
