/*
 * Holds a task mark together with its outcome: a service exception as the response, plain data,
 * and an extra value set apart from them.
 */
package com.dorvevo.statistics.event;

import com.dorvevo.statistics.report.model.TaskMark;
import com.dorvevo.statistics.service.ServiceException;

public class EventHolder {
	private TaskMark event;
	private ServiceException response;
	private Object data;
	private Object extra;

	public TaskMark getEvent() {
		return event;
	}

	/**
	 * The mark is fixed at construction; response, data and extra start null.
	 */
	public EventHolder(TaskMark event) {
		this.event = event;
	}

	public void setResponse(ServiceException response) {
		this.response = response;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public ServiceException getResponse() {
		return response;
	}

	public void setExtra(Object value) {
		this.extra = value;
	}
}
