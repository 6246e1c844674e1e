package com.baidu.inote.service.bean;

import java.io.Serializable;

/**
 * A file to fetch from the net disk: its remote address and the local path it is saved to.
 */
public class NetDiskDownloadItem implements Serializable {

    public String netDiskPath;

    public String localPath;

    public NetDiskDownloadItem(String netDiskPath, String localPath) {
        this.netDiskPath = netDiskPath;
        this.localPath = localPath;
    }
}
