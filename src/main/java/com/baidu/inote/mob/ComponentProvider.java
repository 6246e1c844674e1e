/*
 * Lazily creates one component per class name plus alias and keeps it in a process-wide static
 * map, delegating construction to the subclass createComponent. The first instance stored for a
 * key is the one every later lookup returns.
 */
package com.baidu.inote.mob;

import java.util.concurrent.ConcurrentHashMap;

public abstract class ComponentProvider<A extends AMApplication> {
	
	protected A application;

	public ComponentProvider(A amApplication) {
		application = amApplication;
	}

	/**
	 * Static, so it is shared by all providers; it has an initial capacity of 200 and a
	 * concurrency level of 1.
	 */
	protected static final ConcurrentHashMap<String, Object> instanceCache = new ConcurrentHashMap<String, Object>(200, 0.75F, 1);

	protected <T> T getComponent(Class<T> clazz) {
		return getOrCreateComponent(clazz, "");
	}

	protected <T> T getOrCreateComponent(Class<T> clazz, String aliasKey) {
		T instance = null;
		// getComponent adds no alias, so its key is just the class's full name.
		String key = clazz.getName() + aliasKey;
		instance = (T) instanceCache.get(key);
		// Double-checked lookup: the lock on the Class object plus the second get make
		// createComponent run at most once per key, and putIfAbsent keeps the first stored value.
		if (instance == null) {
			synchronized (clazz) {
				instance = (T) instanceCache.get(key);
				if (instance == null) {
					instance = createComponent(clazz, aliasKey);
					instanceCache.putIfAbsent(key, instance);
				}
			}
		}
		return instance;
	}

	protected abstract <T> T createComponent(Class<T> clazz, String aliasKey);

}
