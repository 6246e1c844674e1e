/*
 * Serializable record of an image path plus its rotation angle; the one-argument constructor
 * leaves imageRotation at 0.
 */
package com.baidu.inote.service.bean;

import java.io.Serializable;

/**
 * 添加图片记录的bean
 * <ul>
 * 基本功能:
 * <li>记录图片路径</li>
 * <li>记录图片旋转角度</li>
 * </ul>
 */

public class PhotoItem implements Serializable {
    public String path;
    /**
     * 图片旋转角度
     */
    public int imageRotation;

    public PhotoItem(String path) {
        this.path = path;
    }

    public PhotoItem(String path, int imageRotation) {
        this.path = path;
        this.imageRotation = imageRotation;
    }
}
