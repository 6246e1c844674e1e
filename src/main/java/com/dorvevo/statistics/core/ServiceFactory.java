/*
 * Caches one instance per class name plus instance id in a map shared by every subclass, and
 * builds each instance lazily through the subclass's createInstance.
 */
package com.dorvevo.statistics.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 对象工厂基类
 */
public abstract class ServiceFactory {
    protected static final ConcurrentHashMap<String, Object> instances =
            new ConcurrentHashMap<String, Object>(200, 0.75f, 1);

    protected <T> T getInstance(Class<T> clazz) {
        return getInstance(clazz, "");
    }
    /**
     * The key is the class name followed by iid. The lock on the Class object stops two threads
     * from creating the same class at once, and the second read inside the lock picks up an
     * instance that another thread has just stored.
     */
    @SuppressWarnings("unchecked")
	protected <T> T getInstance(Class<T> clazz, String iid) {
        String key = clazz.getName() + iid;
        Object inst = instances.get(key);
        if (inst == null) {
            synchronized (clazz) {
                inst = instances.get(key);
                if (inst == null) {
                    inst = createInstance(clazz, iid);
                    instances.putIfAbsent(key, inst);
                }
            }
        }
        return (T)inst;
    }
    protected abstract <T> T createInstance(Class<T> clazz, String iid);
}
