/*
 * Holds two upload path strings that Gson fills from the JSON keys "path" and "rpath".
 */
package com.baidu.inote.service.bean;

import com.google.gson.annotations.SerializedName;

public class UploadFilePathInfo {
    @SerializedName(value = "path")
    public String absolutePath;

    @SerializedName(value = "rpath")
    public String relativePath;
}
