/*
 * Sends launches, visits and events to the statistics server. Each upload builds a ProtocolWrap
 * with RequestBuilder, runs it through the inherited execute, and hands the raw bytes to a fresh
 * DefaultResponseParser. That parser throws ServiceException for a non-zero response code, so a
 * normal return means the server accepted the batch.
 */
package com.dorvevo.statistics.service.impl;

import android.app.Application;

import com.dorvevo.statistics.core.ServiceLocator;
import com.dorvevo.statistics.model.SessionInfo;
import com.dorvevo.statistics.model.StatEvent;
import com.dorvevo.statistics.model.TimedValue;
import com.dorvevo.statistics.service.BaseRequestService;
import com.dorvevo.statistics.service.ServiceException;

import java.util.List;

public class RemoteService extends BaseRequestService {
    public static final String TAG = RemoteService.class.getSimpleName();
    private RequestBuilder requestBuilder;

    public RemoteService(Application application, ServiceLocator serviceLocator, RequestBuilder requestBuilder) {
        super(application, serviceLocator, TAG);
        this.requestBuilder = requestBuilder;
    }

    @Override
    protected String getServiceHost() {
        // The dorvevo.statistics.host system property overrides the built-in host when set.
        return System.getProperty("dorvevo.statistics.host", "stats.example/service/api.do");
    }

    public void uploadAppLaunches(List<TimedValue> appLaunchList) throws ServiceException {
        // A null or empty list fails here with ServiceException code 1 before any network call.
        ProtocolWrap protocolWrap = this.requestBuilder.buildAppLaunchRequest(appLaunchList);
        byte[] response = execute(protocolWrap);
        ResponseParser parser = new DefaultResponseParser();
        // MobLocalService treats a normal return from here as upload success.
        parser.parseResponse(response);
    }

    public void uploadVisitRecords(List<SessionInfo> statVisitList) throws ServiceException {
        ProtocolWrap protocolWrap = this.requestBuilder.buildVisitRequest(statVisitList);
        byte[] response = execute(protocolWrap);
        ResponseParser parser = new DefaultResponseParser();
        parser.parseResponse(response);
    }

    public void uploadEvents(List<StatEvent> statEventList) throws ServiceException {
        ProtocolWrap protocolWrap = this.requestBuilder.buildEventRequest(statEventList);
        byte[] response = execute(protocolWrap);
        ResponseParser parser = new DefaultResponseParser();
        parser.parseResponse(response);
    }
}
