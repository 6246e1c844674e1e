/*
 * Creates the task-mark types that the handlers take. Only the timed variant carries state: the
 * creation time it is given.
 */
package com.dorvevo.statistics.event;

import com.dorvevo.statistics.report.model.AppLaunchTaskMark;
import com.dorvevo.statistics.report.model.ConnectTaskMark;
import com.dorvevo.statistics.report.model.DependentTaskMark;
import com.dorvevo.statistics.report.model.SimpleTaskMark;

public class TaskFactory extends TaskFactoryBase {

    public TaskFactory() {

    }

	public AppLaunchTaskMark newTimedTask(long createTime) {
		return new AppLaunchTaskMark(createTime);
	}

	public ConnectTaskMark newTask() {
		return new ConnectTaskMark();
	}

	public DependentTaskMark newStatTask() {
		return new DependentTaskMark();
	}

	public SimpleTaskMark newRecordTask() {
		return new SimpleTaskMark();
	}


}
