package com.dorvevo.statistics.report.model;

/**
 * 简单任务执行记号
 */
public class SimpleTaskMark extends TaskMark {
}
