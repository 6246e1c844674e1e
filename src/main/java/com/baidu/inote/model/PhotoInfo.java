/*
 * Describes a photo by its path, int type, long size and name, all public mutable fields.
 */
package com.baidu.inote.model;

public class PhotoInfo {
    public String path;
    public int type;
    public long size;
    public String name;

    public PhotoInfo(String path, int type, long size, String name) {
        this.path = path;
        this.type = type;
        this.size = size;
        this.name = name;
    }
}
