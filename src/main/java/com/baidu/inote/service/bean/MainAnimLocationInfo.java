package com.baidu.inote.service.bean;

import java.io.Serializable;

/**
 * Where a list item sits on screen, passed to the editor for its opening animation.
 */
public class MainAnimLocationInfo implements Serializable {

    public int viewLeft;

    public int viewTop;

    public int viewRight;

    public int viewBottom;
}
