package com.baidu.inote;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app under test (robolectric.properties): NoteApplication itself, started after the static
 * state that a real process would lose at its end is dropped. Robolectric builds a new application
 * and new data folders for each test in one JVM, while singletons of the app, its libraries and
 * stand-ins would otherwise keep the previous test's application and closed databases.
 */
public class TestNoteApplication extends NoteApplication {

    @Override
    public void onCreate() {
        try {
            clear(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
            clear(com.dorvevo.statistics.core.StatManager.class, "serviceLocator");
            clear(com.dorvevo.statistics.core.StatManager.class, "currentSession");
            set(com.dorvevo.statistics.core.StatManager.class, "config", new com.dorvevo.statistics.model.StatConfig());
            Field services = com.dorvevo.statistics.core.ServiceFactory.class.getDeclaredField("instances");
            services.setAccessible(true);
            ((Map<?, ?>) services.get(null)).clear();
            set(com.baidu.inote.ui.IntentNavigator.class, "sLastLaunchTime", 0L);
            // the main-thread scheduler keeps the main looper of the test that first used it
            rx.android.schedulers.AndroidSchedulers.reset();
            clear(com.baidu.sapi2.SapiAccountManager.class, "instance");
            Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.setBoolean(null, true);
            for (Class<?> type : new Class<?>[] {com.baidu.inote.account.AccountManager.class,
                    com.baidu.inote.share.ShareHelper.class, com.baidu.inote.event.CameraManager.class,
                    com.baidu.inote.event.SettingSyncManager.class, com.baidu.inote.update.UpdateManager.class,
                    com.baidu.inote.glide.ImageLoader.class}) {
                clear(type, "instance");
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        deliverRetrofitCallbacksOnMainThread();
        super.onCreate();
    }

    /** The components of this start, see buildComponent. */
    private Map<String, Object> components;

    /**
     * The app's components cached for this application only. The app keeps them in one static
     * cache (mob.ComponentProvider.instanceCache), which work still running from the previous
     * test, through its own application, would fill with components on that application and its
     * closed databases.
     */
    @Override
    protected com.baidu.inote.event.ComponentProvider buildComponent() {
        final Map<String, Object> cache = new ConcurrentHashMap<>();
        components = cache;
        return new com.baidu.inote.event.ComponentProvider(this) {
            @Override
            @SuppressWarnings("unchecked")
            protected <T> T getOrCreateComponent(Class<T> clazz, String aliasKey) {
                String key = clazz.getName() + aliasKey;
                T instance = (T) cache.get(key);
                if (instance == null) {
                    synchronized (clazz) {
                        instance = (T) cache.get(key);
                        if (instance == null) {
                            instance = createComponent(clazz, aliasKey);
                            cache.putIfAbsent(key, instance);
                        }
                    }
                }
                return instance;
            }
        };
    }

    /** Drops the components built so far, so the next use builds them on the current settings. */
    public void dropComponents() {
        components.clear();
    }

    private static boolean retrofitPlatformSet;

    /**
     * Retrofit picks its platform once, by the VM name: on the device ("Dalvik") it hands the
     * results of enqueued calls to the main thread, on the JVM to OkHttp's threads, from which the
     * app's callbacks would touch views (e.g. the drawer's quota) while the test measures them.
     */
    private static void deliverRetrofitCallbacksOnMainThread() {
        if (retrofitPlatformSet) {
            return;
        }
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestNoteApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        retrofitPlatformSet = true;
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        set(type, name, null);
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
