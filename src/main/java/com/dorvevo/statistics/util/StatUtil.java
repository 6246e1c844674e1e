/*
 * Helpers for statistics reporting: a device id that is read from the preference store or
 * generated and stored, URL encoding of values, and JSON objects for base device parameters and
 * single events.
 */
package com.dorvevo.statistics.util;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.util.Base64Encoder;
import com.dorvevo.statistics.core.DebugLog;
import com.dorvevo.statistics.core.PreferenceStore;
import com.dorvevo.statistics.core.StatManager;
import com.dorvevo.statistics.model.DeviceParam;
import com.dorvevo.statistics.model.StatEvent;
import com.dorvevo.statistics.util.network.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class StatUtil {

    /**
     * An empty stored id triggers generation and storage. If generation throws, the failure is
     * logged and null is returned, because cuid was reset to null before the try. A generated
     * empty string is stored too, but it counts as empty again on the next call, so generation
     * repeats then.
     */
    public static String getCuid(Application application) {
        PreferenceStore preferenceStore = StatManager.getPreferenceStore(application);
        String cuid = preferenceStore.getCuid();
        if (TextUtils.isEmpty(cuid)) {
            cuid = null;
            try {
                cuid = generateCuid(application);
                preferenceStore.setCuid(cuid);
            } catch (Exception e) {
                DebugLog.verbose(StatManager.getConfig().isDebugMode(), "StatApi", "获取CUID失败!\n" + Log.getStackTraceString(e));
            }
        }

        return cuid;
    }

    /**
     * Null or empty input becomes ""; otherwise it is URL-encoded as UTF-8, for example "a b"
     * becomes "a+b". If encoding throws, the input is returned unchanged because param is
     * reassigned only on success.
     */
    private static String encodeParam(String param) {
        try {
            if (TextUtils.isEmpty(param)) {
                param = "";
            } else {
                param = URLEncoder.encode(param, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.error(StatManager.getConfig().isDebugMode(), "StatApi", "UnsupportedEncodingException:" + e.getMessage(), e);
        } catch (Exception e) {
            DebugLog.error(StatManager.getConfig().isDebugMode(), "StatApi", "exception:" + e.getMessage(), e);
        }

        return param;
    }

    /**
     * 构建编码提交基本参数
     */
    public static JSONObject buildBaseParams(DeviceParam deviceParam) throws JSONException {
        JSONObject baseParams = new JSONObject();
        baseParams.put("clientvcode", deviceParam.getClientVersionCode());
        baseParams.put("clientvname", deviceParam.getClientVersionName());
        baseParams.put("packagename", deviceParam.getClientPackageName());
        baseParams.put("sdkvcode", 8);
        baseParams.put("imei", deviceParam.getImei());
        baseParams.put("cuid", deviceParam.getCuid());
        baseParams.put("systemversion", deviceParam.getSystemVersionName());
        baseParams.put("model", deviceParam.getModel());
        // The network state is refreshed first because getNetworkType and getExtraInfo only return
        // values cached by the last refresh.
        NetworkUtil.updateNetworkState(null, StatManager.getApplication());
        baseParams.put("netcode", NetworkUtil.getNetworkType(StatManager.getApplication()));
        baseParams.put("nettype", NetworkUtil.getExtraInfo(StatManager.getApplication()));
        return baseParams;
    }

    /**
     * 组装事件参数
     */
    public static JSONObject buildEventParams(StatEvent statEvent) throws JSONException {

        JSONObject baseParams = new JSONObject();
        baseParams.put("recid", statEvent.getId());
        baseParams.put("actiontime", statEvent.getActionTime());
        baseParams.put("actionid", statEvent.getActionId());

        // The event's param is nested as a JSON object only when present; otherwise the "param"
        // key is left out.
        if (null != statEvent.getParam()) {
            baseParams.put("param", new JSONObject(statEvent.getParam()));
        }

        return baseParams;
    }

    /**
     * The value returned by the library call is URL-encoded, its bytes are Base64-encoded, and
     * that text is URL-encoded again. An empty first result gives "", and a null Base64 result
     * leaves cuid null.
     */
    public static String generateCuid(Application application) throws Exception {
        String cuid = null;
        String tempCuid = encodeParam(com.baidu.a.a.d.a_2.a(application));
        if (!TextUtils.isEmpty(tempCuid)) {
            byte[] encoded = Base64Encoder.a(tempCuid.getBytes());
            if (encoded != null) {
                cuid = encodeParam(new String(encoded));
            }
        } else {
            cuid = "";
        }

        return cuid;
    }

}
