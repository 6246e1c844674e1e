package com.baidu.inote.download;

import java.io.File;

/**
 * A file download from url into the download directory, under the last segment of the url.
 */
public class BaseDownloadTask {
    /** Connect timeout in seconds */
    private static final int DEFAULT_TIMEOUT = 30;

    private String url;
    private String downloadDir;
    private DownloadStatus status = DownloadStatus.START;

    public BaseDownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    /**
     * Example: url "http://host/a/inote.apk?x=1" and dir "/sdcard/inote/download" give
     * "/sdcard/inote/download/inote.apk".
     */
    public String getFilePath() {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return downloadDir + File.separator + name;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public int getTimeout() {
        return DEFAULT_TIMEOUT;
    }
}
