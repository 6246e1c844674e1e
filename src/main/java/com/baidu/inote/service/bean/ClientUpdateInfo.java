/*
 * Holds one client update record as Gson fills it from JSON, mapping short keys such as vcode,
 * durl, pname and createtime onto readable public fields; being Serializable, it can be passed or
 * stored whole.
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientUpdateInfo implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("version")
    public String version;

    @SerializedName("vcode")
    public int versionCode;

    @SerializedName("content")
    public String content;

    @SerializedName("durl")
    public String downloadUrl;

    @SerializedName("md5")
    public String md5;

    @SerializedName("pname")
    public String packageName;

    /**
     * Declared as int, so it holds the value only if it fits in 32 bits.
     */
    @SerializedName("size")
    public int size;

    @SerializedName("createtime")
    public String updateTime;

}
