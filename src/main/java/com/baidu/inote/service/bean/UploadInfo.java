/*
 * Result of a network disk upload: adds file size, times, id, path and md5 to the shared error
 * fields it inherits.
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

public class UploadInfo extends NetDiskResult {

    public long size;

    public String localPath;

    @SerializedName("ctime")
    public long createTime;
    @SerializedName("fs_id")
    public long fsId;
    @SerializedName("mtime")
    public long modifyTime;
    public String path;
    public String md5;
}
