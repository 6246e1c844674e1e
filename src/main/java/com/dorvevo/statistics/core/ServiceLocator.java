/*
 * Acts as the object registry for the statistics module: each getter returns one cached instance
 * per class through ServiceFactory. createInstance wires dependencies by calling the other
 * getters, so asking for the event uploader builds MobLocalService, RemoteService and
 * RequestBuilder in turn. The Application given to the constructor is passed to every service here
 * that takes one.
 */
package com.dorvevo.statistics.core;

import android.app.Application;

import com.dorvevo.statistics.db.StatisticsDao;
import com.dorvevo.statistics.event.AppEventHandler;
import com.dorvevo.statistics.event.TaskFactory;
import com.dorvevo.statistics.service.impl.MobLocalService;
import com.dorvevo.statistics.service.impl.RemoteService;
import com.dorvevo.statistics.service.impl.RequestBuilder;

public class ServiceLocator extends ServiceFactory {
    /**
     * The same Application object is handed to every service constructor below that takes one.
     */
    private Application application;
    public ServiceLocator(Application app){
        this.application = app;
    }
    public RequestBuilder getLocalConfigService() {
        return getInstance(RequestBuilder.class);
    }

    public RemoteService getUploadService() {
        return getInstance(RemoteService.class);
    }

    /**
     * Dependencies are fetched through the cached getters, not with new, so the services share
     * single instances. The chain runs one way, from AppEventHandler to MobLocalService to
     * RemoteService to RequestBuilder, so the nested per-class locks taken in getInstance never
     * wait on each other in a circle.
     */
    @Override
    protected <T> T createInstance(Class<T> clazz, String iid) {
        Object instance = null;

        if (clazz == RequestBuilder.class) {
            instance = new RequestBuilder();
        } else if (clazz == RemoteService.class) {
            RequestBuilder localConfigService = getLocalConfigService();
            instance = new RemoteService(application, this, localConfigService);
        } else if (clazz == MobLocalService.class) {
            RemoteService remoteService = getUploadService();
            instance = new MobLocalService(application, remoteService, this);
        } else if (clazz == AppEventHandler.class) {
            MobLocalService localPacket = getLocalService();
            instance = new AppEventHandler(application, localPacket);
        } else if (clazz == PreferenceStore.class) {
            instance = new PreferenceStore(application);
        } else if (clazz == StatisticsDao.class) {
            instance = new StatisticsDao(application);
        } else if (clazz == TaskFactory.class) {
            instance = new TaskFactory();
        } else if (clazz == EventRecorder.class) {
            instance = new EventRecorder();
        }
        return (T) instance;
    }
    public MobLocalService getLocalService() {
        return getInstance(MobLocalService.class);
    }

    public AppEventHandler getEventUploader() {
        return getInstance(AppEventHandler.class);
    }


    public PreferenceStore getPreferenceStore() {
        return getInstance(PreferenceStore.class);
    }


    public StatisticsDao getEventStore() {
        return getInstance(StatisticsDao.class);
    }

    public TaskFactory getReportFactory() {
        return getInstance(TaskFactory.class);
    }

    public EventRecorder getEventRecorder() {
        return getInstance(EventRecorder.class);
    }
}
