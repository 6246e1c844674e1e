/*
 * Turns queued launches, visits and events into POST requests for the statistics server. Every
 * request uses the same query string and wraps one JSON object, sent as the "text" form parameter.
 * That object merges device and config fields from buildCommonParams with a logtype tag and a
 * loglist array of records. The logtype value tells the record kinds apart: 1 for launches, 2 for
 * visits, 3 for events. Empty input is refused with ServiceException code 1, and failures while
 * building the JSON become code 3.
 */
package com.dorvevo.statistics.service.impl;

import android.text.TextUtils;

import com.dorvevo.statistics.core.DebugLog;
import com.dorvevo.statistics.core.StatManager;
import com.dorvevo.statistics.http.PostBody;
import com.dorvevo.statistics.model.DeviceParam;
import com.dorvevo.statistics.model.SessionInfo;
import com.dorvevo.statistics.model.StatConfig;
import com.dorvevo.statistics.model.StatEvent;
import com.dorvevo.statistics.model.TimedValue;
import com.dorvevo.statistics.service.ServiceException;
import com.dorvevo.statistics.util.StatUtil;
import com.dorvevo.statistics.util.network.NetworkUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

    /**
     * Fields shared by every request, read fresh from StatManager on each call so config changes
     * such as a new user id apply to the next upload.
     */
    private JSONObject buildCommonParams() throws JSONException {
        JSONObject j = new JSONObject();
        DeviceParam param = StatManager.getDeviceParam();
        j.put("clientvcode", param.getClientVersionCode());
        j.put("clientvname", param.getClientVersionName());
        j.put("packagename", param.getClientPackageName());
        j.put("sdkvcode", 8);
        j.put("imei", param.getImei());
        j.put("cuid", param.getCuid());
        j.put("systemversion", param.getSystemVersionName());
        j.put("model", param.getModel());

        StatConfig con = StatManager.getConfig();
        j.put("clientmark", con.getClientMark());

        String tmp = con.getChannel();
        // A null or empty channel or user id is sent as an empty string.
        j.put("channel", TextUtils.isEmpty(tmp) ? "" : tmp);
        tmp = con.getUserId();
        j.put("uid", TextUtils.isEmpty(tmp) ? "" : tmp);
        // 网络信息
        NetworkUtil.updateNetworkState(null, StatManager.getApplication());
        // Read only after the network state refresh just before it, so netcode and nettype
        // describe the connection at the time the request is built.
        j.put("netcode", NetworkUtil.getNetworkType(StatManager.getApplication()));
        j.put("nettype", NetworkUtil.getExtraInfo(StatManager.getApplication()));
        return j;
    }

    public ProtocolWrap buildAppLaunchRequest(List<TimedValue> appLaunchList) throws ServiceException {
        int size = appLaunchList == null ? 0 : appLaunchList.size();
        // Null and empty lists both give size 0 and are refused. The message includes the list,
        // e.g. "appLaunchList is empty:null".
        if (size <= 0) {
            throw new ServiceException(1,
                    "appLaunchList is empty:" + appLaunchList);
        }
        ProtocolWrap protocolWrap = new ProtocolWrap();
        protocolWrap.setData("qt=40006");
        try {
            JSONArray loglist = new JSONArray();
            JSONObject l;
            for (TimedValue appLaunch : appLaunchList) {
                l = new JSONObject();
                // Each launch's value (the launch time as a string, from MobLocalService) goes out
                // as recid, and its timestamp as actiontime.
                l.put("recid", appLaunch.getValue());
                l.put("actiontime", appLaunch.getTimestamp());
                loglist.put(l);
            }
            JSONObject j = this.buildCommonParams();
            j.put("logtype", 1);
            j.put("loglist", loglist);
            PostBody postBody = new PostBody();
            postBody.addParam("text", j.toString());
            protocolWrap.setBody(postBody);
            // In debug mode the whole encoded body, including device identifiers, is written to
            // the log.
            DebugLog.debug(StatManager.getConfig().isDebugMode(), "StatApi", new String(postBody.toBytes()));
            return protocolWrap;
        } catch (JSONException e) {
            throw new ServiceException(3, e);
        }
    }

    public ProtocolWrap buildVisitRequest(List<SessionInfo> statVisitList) throws ServiceException {
        int size = statVisitList == null ? 0 : statVisitList.size();
        if (size <= 0) {
            throw new ServiceException(1,
                    "statVisitList is empty:" + statVisitList);
        }
        ProtocolWrap protocolWrap = new ProtocolWrap();
        protocolWrap.setData("qt=40006");
        try {
            JSONArray loglist = new JSONArray();
            JSONObject l;
            for (SessionInfo sessionInfo : statVisitList) {
                l = new JSONObject();
                // Visit records carry the stored id as recid and the pause time under the key
                // time.
                l.put("recid", sessionInfo.getId());
                l.put("starttime", sessionInfo.getStartTime());
                l.put("endtime", sessionInfo.getEndTime());
                l.put("time", sessionInfo.getPauseTime());
                loglist.put(l);
            }
            JSONObject j = this.buildCommonParams();
            j.put("logtype", 2);
            j.put("loglist", loglist);
            PostBody postBody = new PostBody();
            postBody.addParam("text", j.toString());
            protocolWrap.setBody(postBody);
            DebugLog.debug(StatManager.getConfig().isDebugMode(), "StatApi", new String(postBody.toBytes()));
            return protocolWrap;
        } catch (Exception e) {
            throw new ServiceException(3, e);
        }
    }

    public ProtocolWrap buildEventRequest(List<StatEvent> statEventList) throws ServiceException {
        int size = statEventList == null ? 0 : statEventList.size();
        if (size <= 0) {
            throw new ServiceException(1,
                    "statEventList is empty:" + statEventList);
        }
        ProtocolWrap protocolWrap = new ProtocolWrap();
        protocolWrap.setData("qt=40006");
        try {
            JSONArray loglist = new JSONArray();
            JSONObject l;
            for (StatEvent statEvent : statEventList) {
                // Events for which StatUtil.buildEventParams returns null are skipped. loglist can
                // therefore be shorter than the input, or even empty, while the request is still
                // built.
                l = StatUtil.buildEventParams(statEvent);
                if (l != null) {
                    loglist.put(l);
                }
            }
            JSONObject j = this.buildCommonParams();
            j.put("logtype", 3);
            j.put("loglist", loglist);
            PostBody postBody = new PostBody();
            postBody.addParam("text", j.toString());
            protocolWrap.setBody(postBody);
            DebugLog.debug(StatManager.getConfig().isDebugMode(), "StatApi", new String(postBody.toBytes()));
            return protocolWrap;
        } catch (Exception e) {
            throw new ServiceException(3, e);
        }
    }
}
