/*
 * Mutable holder of per-application settings: vendor and channel ids, a root path name, a key
 * store and a user id. RequestParams.buildClientParams reads cid as the channel parameter and vid
 * as the vender parameter.
 */
package com.baidu.inote.mob.config;

import java.security.KeyStore;

/**
 * Application configuration
 */

public class ContextConfig {

    private String vid;
    private String cid;
    private String rootPathName;// User root path
    private KeyStore httpsCertificate;
    private String userId;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getRootPathName() {
        return rootPathName;
    }

    public void setRootPathName(String rootPathName) {
        this.rootPathName = rootPathName;
    }

    /**
     * Includes every field, printing the KeyStore through its own toString.
     */
    @Override
    public String toString() {
        return "ContextConfig{" +
                "userid='" + userId + '\'' +
                ", vid='" + vid + '\'' +
                ", cid='" + cid + '\'' +
                ", rootPathName='" + rootPathName + '\'' +
                ", httpsCertificate=" + httpsCertificate +
                '}';
    }
}
