package com.baidu.inote.service.bean;

/**
 * Recognition state and text of one image path. The server fills content.
 */
public class OcrInfo {

    public enum OcrState {
        NEW, RECOGNIZING, FAILURE, FINISH
    }

    public String path;

    public OcrState state = OcrState.NEW;

    public String content;
}
