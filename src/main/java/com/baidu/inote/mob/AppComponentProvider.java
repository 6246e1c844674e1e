/*
 * Concrete provider that builds DeviceConfig and AppPaths for the shared component cache, with
 * AppPaths receiving the application.
 */
package com.baidu.inote.mob;

import com.baidu.inote.mob.config.DeviceConfig;
import com.baidu.inote.mob.storage.paths.AppPaths;

public class AppComponentProvider<A extends AMApplication> extends ComponentProvider<A> {

	public AppComponentProvider(A amApplication) {
		super(amApplication);
	}

	@Override
	protected <T> T createComponent(Class<T> clazz, String aliasKey) {
		// Any class other than the two listed here yields null.
		T instatnce = null;
		if (clazz == DeviceConfig.class) {
			instatnce = (T) new DeviceConfig();
		} else if (clazz == AppPaths.class) {
			instatnce = (T) new AppPaths(application);
		}
		return instatnce;
	}

	/**
	 * Because the cache is static, every provider returns the same DeviceConfig instance.
	 */
	public DeviceConfig getConfig() {
		return getComponent(DeviceConfig.class);
	}

}
