package com.baidu.inote;

import java.lang.reflect.Field;
import java.util.Map;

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
            Field cache = com.baidu.inote.mob.ComponentProvider.class.getDeclaredField("instanceCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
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
        super.onCreate();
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
