/*
 * Keeps download tasks by key in a Hashtable, so each access is synchronized; putting an existing
 * key replaces its task, and an unknown key yields null.
 */
package com.baidu.inote.update;

import com.baidu.inote.download.BaseDownloadTask;

import java.util.Hashtable;
import java.util.Map;

public class TaskCache<T extends BaseDownloadTask> {
    private Map<String, T> tasks = new Hashtable<>(2);

    public T get(String key) {
        return tasks.get(key);
    }

    public void put(String key, T value) {
        tasks.put(key, value);
    }
}
