package com.dorvevo.statistics.event;

import com.dorvevo.statistics.service.ServiceException;

/**
 * Receives the outcome of a task.
 */
public interface TaskCallback {
	/**
	 * A bare null argument is ambiguous between these overloads, so cast it.
	 */
	void onResult(Object data);
	void onResult(ServiceException exception);
}
