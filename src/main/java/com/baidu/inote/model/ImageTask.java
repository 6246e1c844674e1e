/*
 * Copies an image's source path and pixel size out of an ImageItem, together with an id, a
 * position and a page number.
 */
package com.baidu.inote.model;

import com.baidu.inote.service.bean.ImageItem;

public class ImageTask {
    public int height;
    public long id;
    public int page;
    public int position;
    public String src;
    public int width;

    /**
     * item must not be null; its values are read once, so later reassignment of its fields is not
     * seen.
     */
    public ImageTask(long id, ImageItem item, int position, int page) {
        this.id = id;
        this.src = item.src;
        this.page = page;
        this.position = position;
        this.width = item.width;
        this.height = item.height;
    }
}
