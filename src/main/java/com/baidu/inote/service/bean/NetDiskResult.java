/*
 * Gson target for the error code, message and request id carried by a network disk reply.
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

public class NetDiskResult {
    @SerializedName("error_code")
    public int errorCode ;

    @SerializedName("error_msg")
    public String errorMsg;

    @SerializedName("request_id")
    public long requestId;
}
