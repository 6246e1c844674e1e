/*
 * Keeps launches, custom events and visit sessions in a local store and pushes them to the server
 * through RemoteService when the device is online. Each handler reads pending rows from the DAO
 * that the ServiceLocator returns, merges in the new data and tries one upload. It then either
 * clears what was sent or writes the new data back for a later attempt. Failures to read or write
 * the store are swallowed, so a failing store falls back to sending only fresh data instead of
 * aborting. Visit records are staged by updateVisitStat and leave the device only when
 * reportVisitRecord runs.
 */
package com.dorvevo.statistics.service.impl;

import android.app.Application;
import android.util.Log;

import com.dorvevo.statistics.core.DebugLog;
import com.dorvevo.statistics.core.ServiceLocator;
import com.dorvevo.statistics.core.StatManager;
import com.dorvevo.statistics.db.StatisticsDao;
import com.dorvevo.statistics.model.SessionInfo;
import com.dorvevo.statistics.model.StatEvent;
import com.dorvevo.statistics.model.TimedValue;
import com.dorvevo.statistics.service.ServiceCallback;
import com.dorvevo.statistics.service.ServiceException;
import com.dorvevo.statistics.util.network.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class MobLocalService implements ServiceCallback {

    public static final String TAG = MobLocalService.class.getSimpleName();
    protected Application application;
    protected RemoteService remoteService;
    protected ServiceLocator storageProvider;

    public MobLocalService(Application application, RemoteService remoteService, ServiceLocator serviceLocator) {
        this.application = application;
        this.remoteService = remoteService;
        this.storageProvider = serviceLocator;
    }

    /**
     * The launch time is used as both value and timestamp. When online, stored launches plus this
     * one go up in one request. On success the store is cleared if it was read, and this launch is
     * never written; otherwise only this launch is stored.
     */
    public void handleAppLaunch(long time) throws ServiceException {
        boolean sendOK = false;
        // Cleared when the stored launches could not be read. The upload then carried only this
        // launch, so the store must not be wiped on success or the unread launches would be lost.
        boolean readOK = true;
        TimedValue appLaunch = new TimedValue();
        appLaunch.setValue(Long.toString(time));
        appLaunch.setTimestamp(time);
        StatisticsDao store = this.storageProvider.getEventStore();
        if (NetworkUtil.isConnected(this.application)) {
            List<TimedValue> appLaunchList;
            try {
                appLaunchList = store.queryLaunches();
            } catch (Exception ex) {
                appLaunchList = new ArrayList<>();
                readOK = false;
            }
            try {
                appLaunchList.add(appLaunch);
                this.remoteService.uploadAppLaunches(appLaunchList);
                sendOK = true;
            } catch (Exception ex) {
                DebugLog.debug(StatManager.getConfig().isDebugMode(), "StatApi", "handleAppLaunch Failure!\n" + Log.getStackTraceString(ex));
            }
        }
        // Offline leaves sendOK false. For example, a launch at time 1000 with no network ends up
        // as one stored row with value "1000" and timestamp 1000.
        if (sendOK) {
            try {
                if (readOK) {
                    store.deleteLaunches();
                }
            } catch (Exception ex) {
            }
        } else {
            try {
                store.insertLaunch(appLaunch);
            } catch (Exception ex) {
            }
        }
    }

    public void handleSendEvent(List<StatEvent> eventList) throws ServiceException {
        boolean sendOK = false;
        List<StatEvent> newData;
        StatisticsDao store = this.storageProvider.getEventStore();
        List<StatEvent> allEventList;
        try {
            allEventList = store.queryEvents();
        } catch (Exception ex) {
            allEventList = new ArrayList<>();
            // An unreadable event store is wiped and treated as empty, so later inserts start from
            // a clean table.
            try {
                store.deleteEvents();
            } catch (Exception e) {
            }
        }
        boolean filter = false;
        List<StatEvent> candidates;
        if (eventList == null || eventList.size() <= 0) {
            newData = null;
        } else {
            candidates = new ArrayList<>();
            candidates.addAll(eventList);
            // drop events that are already stored
            int sz = candidates.size() - 1;
            // Walks from the end so that removing index sz never shifts an element still to be
            // checked. Equality is whatever StatEvent.equals defines.
            while (sz >= 0) {
                if (allEventList.contains((StatEvent) candidates.get(sz))) {
                    candidates.remove(sz);
                }
                sz--;
            }
            int newDataSize = candidates.size();
            if (newDataSize > 0) {
                allEventList.addAll(candidates);
                // filter marks that the call brought at least one event not yet stored; those are
                // the only rows ever inserted below.
                filter = true;
            }
            newData = candidates;
        }
        if (NetworkUtil.isConnected(this.application)) {
            try {
                // Sends stored and new events together. With nothing stored and no new events, the
                // builder rejects the empty list with a ServiceException, which lands in the catch
                // with filter false and stores nothing.
                this.remoteService.uploadEvents(allEventList);
                sendOK = true;
            } catch (ServiceException ex) {
                if (filter) {
                    try {
                        store.insertEvents(newData);
                    } catch (Exception e) {
                    }
                }
            }
            if (sendOK) {
                try {
                    // Success empties the whole event table, since every stored row was part of
                    // the upload.
                    store.deleteEvents();
                } catch (Exception ex) {
                }
            }
        } else if (filter) {
            try {
                store.insertEvents(newData);
            } catch (Exception ex) {
            }
        }
    }

    public void reportVisitRecord() throws ServiceException {
        if (NetworkUtil.isConnected(this.application)) {
            List<SessionInfo> statVisitList;
            try {
                statVisitList = this.storageProvider.getEventStore().queryVisits();
            } catch (Exception ex) {
                statVisitList = new ArrayList<>();
            }
            try {
                // Nothing is uploaded for an empty store. deleteVisits runs only after the upload
                // returns, so a failed upload keeps the rows for the next report.
                if (statVisitList.size() > 0) {
                    this.remoteService.uploadVisitRecords(statVisitList);
                    this.storageProvider.getEventStore().deleteVisits(statVisitList);
                }
            } catch (Exception ex) {
                DebugLog.debug(StatManager.getConfig().isDebugMode(), "StatApi", "reportVisitRecord Failure!\n" + Log.getStackTraceString(ex));
            }
        }
    }

    public void updateVisitStat(SessionInfo statVisitInfo) throws ServiceException {
        StatisticsDao store = this.storageProvider.getEventStore();
        List<SessionInfo> statVisitList;
        try {
            statVisitList = store.queryVisits();
        } catch (Exception ex) {
            statVisitList = new ArrayList<>();
        }
        try {
            int size = statVisitList.size();
            // When any visit is stored, the last one returned is overwritten in place with the new
            // session data, keyed by its id. An insert happens only for an empty store.
            if (size > 0) {
                SessionInfo lastInfo = (SessionInfo) statVisitList.get(size - 1);
                store.updateVisit(lastInfo.getId(), statVisitInfo);
                // The logged times come from lastInfo as read before the update, not from
                // statVisitInfo.
                DebugLog.debug(StatManager.getConfig().isDebugMode(), "StatApi", "Update visit log:\nstart_time=" + lastInfo.getStartTime() + " end_time=" + lastInfo.getEndTime());
                return;
            }
            store.insertVisit(statVisitInfo);
            DebugLog.debug(StatManager.getConfig().isDebugMode(), "StatApi", "Insert visit log:\nstart_time=" + statVisitInfo.getStartTime() + " end_time=" + statVisitInfo.getEndTime());
        } catch (Exception e) {
            DebugLog.debug(StatManager.getConfig().isDebugMode(), "StatApi", "updateVisitStat Failure!\n" + Log.getStackTraceString(e));
        }
    }
}
