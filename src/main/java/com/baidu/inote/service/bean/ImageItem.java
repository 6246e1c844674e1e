/*
 * Describes one image by its source path and size. Equality and hashing use src alone, so two
 * items with the same path match in sets or lists whatever their size or rotation.
 */
package com.baidu.inote.service.bean;

import com.baidu.inote.mob.util.StringUtils;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public ImageItem() {

    }

    public ImageItem(String src) {
        this.src = src;
    }

    public ImageItem(String src,int imageRotation) {
        this.src = src;
        this.imageRotation = imageRotation;
    }
    public String id;
    public String src;
    public int width;
    public int height;
    //图片旋转方向
    public int imageRotation;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageItem imageItem = (ImageItem) o;

        // Width, height, id and rotation are ignored, which keeps equals consistent with hashCode.
        return src != null ? src.equals(imageItem.src) : imageItem.src == null;

    }

    @Override
    public int hashCode() {
        return src != null ? src.hashCode() : 0;
    }

    public String getImagePath() {
        String path;
        if(StringUtils.isEmpty(src)) {
            path = src;
        } else if (src.startsWith("file://") || src.startsWith("http")) {
            return src;
        } else {
            path = "file://" + src;
        }
        return path;
    }
}
