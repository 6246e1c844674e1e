/*
 * Builds the common parameter map sent with client requests. Device and context values are joined
 * as key=value pairs separated by '&'. That string is encrypted through NativeCrypto, encoded by
 * StringUtils.encode and sent as one clientparams entry. The client mark and version fields are
 * added as plain entries. Both config objects come from AMApplication and must be non-null before
 * this is called, since their getters are invoked directly.
 */
package com.baidu.inote.mob.request;

import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.config.ContextConfig;
import com.baidu.inote.mob.config.DeviceConfig;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.note.ndklib.NativeCrypto;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameter building
 * 
 */

public class RequestParams {
    /**
     * The declared UnsupportedEncodingException can only come from URLEncoder, and UTF-8 is a
     * charset every Java platform must support.
     */
    public static Map<String, String> buildClientParams(AMApplication amApplication)
            throws UnsupportedEncodingException {
        DeviceConfig deviceConfig = amApplication.getConfig();
        ContextConfig contextConfig = amApplication.getAppConfig();
        // Collect the client parameters into a single encrypted clientparams value
        StringBuffer buffer = new StringBuffer();
        String sessionid = amApplication.getAppKey();
        buffer.append("sessionid").append("=").append(StringUtils.toParamValue(sessionid));
        buffer.append("&");
        // The ts key carries the process name from AMApplication.
        buffer.append("ts").append("=").append(StringUtils.toParamValue(amApplication.getProcessName()));
        buffer.append("&");
        buffer.append("channel").append("=").append(StringUtils.toParamValue(contextConfig.getCid()));
        buffer.append("&");
        buffer.append("mac").append("=").append(StringUtils.toParamValue(deviceConfig.getMac()));
        buffer.append("&");
        buffer.append("device").append("=").append(StringUtils.toParamValue(deviceConfig.getImei()));
        buffer.append("&");
        buffer.append("imsi").append("=").append(StringUtils.toParamValue(deviceConfig.getSimId()));
        buffer.append("&");
        buffer.append("useruuid").append("=").append(StringUtils.toParamValue(deviceConfig.getUserUuid()));
        buffer.append("&");
        buffer.append("cuid").append("=").append(StringUtils.toParamValue(deviceConfig.getCuid()));
        buffer.append("&");
        buffer.append("userid").append("=").append(StringUtils.toParamValue(deviceConfig.getUserid()));
        buffer.append("&");
        buffer.append("model").append("=").append(StringUtils.toParamValue(deviceConfig.getModel()));
        buffer.append("&");
        buffer.append("nettype").append("=")
                .append(StringUtils.toParamValue(URLEncoder.encode(NetworkUtils.getNetworkType(), "utf-8")));
        buffer.append("&");
        // The numeric network code is appended directly, without toParamValue.
        buffer.append("netcode").append("=").append(String.valueOf(NetworkUtils.getNetworkCode()));
        buffer.append("&");
        buffer.append("bduss").append("=").append(StringUtils.toParamValue(amApplication.getSecretKey()));// Login session validation value
        buffer.append("&");
        buffer.append("resolution").append("=").append(StringUtils.toParamValue(deviceConfig.getResolution()));
        buffer.append("&");
        buffer.append("density").append("=").append(StringUtils.toParamValue(deviceConfig.getDensity()));
        buffer.append("&");
        buffer.append("vender").append("=").append(StringUtils.toParamValue(contextConfig.getVid()));
        buffer.append("&");
        // Last pair, so no '&' follows it; the whole string reads sessionid=...&ts=...&...&abi=...
        buffer.append("abi").append("=").append(StringUtils.toParamValue(deviceConfig.getAbi()));
        String clientparams = "";
        // If encryption or encoding throws, the stack trace is printed and clientparams stays the
        // empty string; the map is still returned with that empty entry.
        try {
            clientparams = StringUtils.encode(NativeCrypto.getInstance().encrypt(buffer
                    .toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // LinkedHashMap keeps insertion order, so callers iterating the map see clientparams first
        // and systemversion last.
        Map<String, String> requestParams = new LinkedHashMap<String, String>();

        requestParams.put("clientparams", clientparams);
        requestParams.put("clientmark", String.valueOf(amApplication.getBuildType()));
        // This value and the sdkversion and systemversion values are put as they are, without
        // toParamValue, so a null version, SDK version or firmware becomes a null map value.
        requestParams.put("clientvname", deviceConfig.getVersion());
        requestParams.put("clientvcode", String.valueOf(deviceConfig.getVersionCode()));
        requestParams.put("sdkversion", deviceConfig.getSdkVersion());
        requestParams.put("systemversion", deviceConfig.getFirmware());
        return requestParams;
    }
}
