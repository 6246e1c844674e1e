/*
 * One setting item, a type code and its text content, as Gson reads it; the constants name the
 * known types.
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Setting Config
 *
 */
public class SettingConfig implements Serializable {

    // 类型：1表示提醒、2表示语言，3表示云空间路径前缀
    public static final int TYPE_REMIND = 1;
    public static final int TYPE_LANGUAGE = 2;
    public static final int TYPE_DISK_PATH_PREFIX = 3;

    /**
     * Expected to be one of the TYPE constants above, which pick how content is read.
     */
    @SerializedName("type")
    public int type;

    @SerializedName("content")
    public String content;
}
