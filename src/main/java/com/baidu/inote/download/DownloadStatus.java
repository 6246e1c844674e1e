package com.baidu.inote.download;

/**
 * State of a download task: START when created, DOWN while downloading, then FINISH or ERROR.
 */
public enum DownloadStatus {

    START,

    DOWN,

    FINISH,

    ERROR
}
