package com.baidu.inote.service.bean;

import java.io.File;

/**
 * A gallery folder: its directory, how many images it holds and the image shown for it.
 */
public class ImageDirItem<T> {

    public File imgDir;

    public int imgCount;

    public T imgItem;
}
