/*
 * Abstract base for task execution marks, holding a status that starts at 3, a type that starts at
 * 0, the last execution time and a mark this one depends on. Subclasses can change status and type
 * directly through the protected fields, while the dependency can only be read from outside this
 * class.
 */
package com.dorvevo.statistics.report.model;

/**
 * 任务执行记号
 */
public abstract class TaskMark {
    protected int taskStatus = 3;

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }


    protected int taskType = 0;

    protected long lastExecuteTime;

    private TaskMark dependTask;

    public TaskMark getDependTask() {
        return dependTask;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setLastExecuteTime(long lastExecuteTime) {
        this.lastExecuteTime = lastExecuteTime;
    }

    @Override
    public String toString() {
        return "ATaskMark{" +
                "taskStatus=" + taskStatus +
                ", dependTask=" + dependTask +
                ", taskType=" + taskType +
                ", lastExecuteTime=" + lastExecuteTime +
                '}';
    }
}
