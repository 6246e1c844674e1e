package com.dorvevo.statistics.report.model;

/**
 * 任务执行记号
 */
public class ConnectTaskMark extends TaskMark {
}
