/*
 * Carries one outgoing request: a query string, a POST body and a host, plus headers, timeouts, a
 * key store and a retry flag.
 */
package com.dorvevo.statistics.service.impl;

import com.dorvevo.statistics.http.PostBody;

import java.security.KeyStore;
import java.util.Map;

public class ProtocolWrap {

    private String data;
    private PostBody body;
    private String host;
    private Map<String, String> headers;
    /**
     * Headers, both timeouts, the key store and retry have no setters in this class. They keep
     * their initial values: -1 for the timeouts, null for headers and the key store, and true for
     * retry.
     */
    private int connectTimeout = -1;
    private int soTimeout = -1;
    private KeyStore httpsKeyStore;
    private boolean retry = true;

    public String getData() {
        return this.data;
    }

    public void setBody(PostBody body) {
        this.body = body;
    }

    public void setData(String param) {
        this.data = param;
    }

    public PostBody getBody() {
        return this.body;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public int getSoTimeout() {
        return this.soTimeout;
    }

    public KeyStore getHttpsKeyStore() {
        return this.httpsKeyStore;
    }

    @Override
    public String toString() {
        // The only place headers and retry are read.
        return "ProtocolWrap{getData='" + this.data + '\'' + ", headerValues=" + this.headers + ", host='" + this.host + '\'' + ", connectTimeout=" + this.connectTimeout + ", soTimeout=" + this.soTimeout + ", reTry=" + this.retry + ", httpsKeyStore=" + this.httpsKeyStore + '}';
    }

}
