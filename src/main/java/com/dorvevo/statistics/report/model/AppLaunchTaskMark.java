/*
 * Task mark that records an app launch time; two marks are equal only when they are the exact same
 * class with the same launch time, and hashCode is derived from that same time so the two stay
 * consistent.
 */
package com.dorvevo.statistics.report.model;

/**
 * 启动统计任务执行记号
 */
public class AppLaunchTaskMark extends TaskMark {

    private long appLaunchTime;

    public AppLaunchTaskMark(long appLaunchTime) {
        this.appLaunchTime = appLaunchTime;
    }

    public long getAppLaunchTime() {
        return appLaunchTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppLaunchTaskMark that = (AppLaunchTaskMark) o;

        if (appLaunchTime != that.appLaunchTime) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int by XOR of its high and low 32-bit halves; for example
        // 0x100000002 gives 1 ^ 2 = 3.
        return (int) (appLaunchTime ^ (appLaunchTime >>> 32));
    }

    @Override
    public String toString() {
        return "AppLaunchStatTaskMark{" +
                "appLaunchTime=" + appLaunchTime +
                "} " + super.toString();
    }
}
