/*
 * Plain record for one saved favorite, with Gson key mappings for user id, creation time and
 * image. A new instance starts with status normal, type default and the shared placeholder user
 * id.
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Favorite Info
 *
 */
public class FavoriteInfo implements Serializable {

    public long id;

    public String path;

    public String source;

    public String domain;

    public String title;

    public String content;

    /**
     * 搜索索引
     */
    public String searchIndex;

    // 0 为正常 1 为已经删除
    public int status = 0;

    // 若为默认的，则固定为'default_user'
    @SerializedName("userid")
    public String userId = "default_user";

    @SerializedName("createtime")
    public long createTime;

    @SerializedName("image")
    public String imageUrl;

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_GUIDE = 1;

    //0:默认 1:新手引导
    public int type = TYPE_DEFAULT;

    /**
     * Gson does not fill this from JSON under its own name, since no key mapping is given here.
     */
    public boolean isFromServer;

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_DELETE = 1;

}
