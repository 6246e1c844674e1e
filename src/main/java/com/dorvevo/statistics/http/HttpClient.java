/*
 * Sends an HttpRequest over HttpURLConnection and wraps the reply in an HttpResponse. The settings
 * come from the Builder and do not change after build. The last connection opened is kept in a
 * field, so the caller should run execute, read or close the response, and then call disconnect.
 * If one client serves several requests, disconnect reaches only the most recent connection.
 */
package com.dorvevo.statistics.http;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {

    /**
     * The Builder leaves both timeouts at 0, which HttpURLConnection treats as no timeout.
     */
    private final int connectTimeout;
    private final int readTimeout;
    private final boolean followRedirects;
    private final boolean useCaches;
    private final Proxy proxy;
    private final SSLSocketFactory sslSocketFactory;
    private final HostnameVerifier hostnameVerifier;
    /**
     * Overwritten on every openConnection, so it only ever holds the latest connection.
     */
    private HttpURLConnection connection;

    private HttpClient(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.followRedirects = builder.followRedirects;
        this.useCaches = builder.useCaches;
        this.proxy = builder.proxy;
        this.sslSocketFactory = builder.sslSocketFactory;
        this.hostnameVerifier = builder.hostnameVerifier;
    }

    /**
     * The method, cache, redirect, timeout, TLS and header settings must all be applied before
     * getOutputStream, because that call starts the connection, and changing request properties
     * afterwards throws IllegalStateException.
     */
    private HttpURLConnection openConnection(HttpRequest request) throws IOException {
        URL url = new URL(request.getUrl());
        // Proxy.NO_PROXY forces a direct connection. Only null leaves the platform's default
        // proxy selection in place.
        if (proxy != null) {
            connection = (HttpURLConnection) url.openConnection(proxy);
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        // An unknown method name makes setRequestMethod throw ProtocolException.
        connection.setRequestMethod(request.getMethod());
        connection.setUseCaches(useCaches);
        connection.setInstanceFollowRedirects(followRedirects);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        // The TLS settings apply only to https URLs, and only when they are non-null; otherwise
        // the platform defaults stay in effect.
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            if (sslSocketFactory != null) {
                https.setSSLSocketFactory(sslSocketFactory);
            }
            if (hostnameVerifier != null) {
                https.setHostnameVerifier(hostnameVerifier);
            }
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // 如果包含body，则需要写出
        PostBody body = request.getBody();
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toBytes());
        }
        return connection;
    }

    /**
     * getResponseCode sends the request if it has not gone out yet, then reads the status. The
     * body stream is chosen by HttpUtil.isSuccessful: the normal input stream for success, the
     * error stream otherwise.
     */
    public HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection connection = openConnection(request);
        int statusCode = connection.getResponseCode();
        InputStream in = null;
        if (HttpUtil.isSuccessful(statusCode)) {
            in = connection.getInputStream();
        } else {
            in = connection.getErrorStream();
        }

        // getErrorStream can return null when there is no error body; an empty stream stands in,
        // so readBytes then returns a zero-length array.
        if (in == null) {
            in = new ByteArrayInputStream(new byte[0]);
        }

        HttpResponse.Builder builder = new HttpResponse.Builder();
        builder.setStatusCode(statusCode)
                .setContentEncoding(connection.getContentEncoding())
                .setContentType(connection.getContentType())
                .setContentLength(connection.getContentLength())
                .setMessage(connection.getResponseMessage())
                .setHeaders(connection.getHeaderFields())
                .setStream(in);
        return builder.build();
    }

    /**
     * Closes only the connection stored by the last openConnection. Before any execute the field
     * is null, so only the log line runs.
     */
    public void disconnect() {
        Log.d("hcg", "disconnect connection:" + connection);
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Only the timeouts and the proxy can be set. Redirects stay on, caching stays off, and the
     * SSL factory and hostname verifier stay null.
     */
    public static class Builder {

        private int connectTimeout;
        private int readTimeout;
        private boolean followRedirects = true;
        private boolean useCaches = false;
        private Proxy proxy;
        private SSLSocketFactory sslSocketFactory;
        private HostnameVerifier hostnameVerifier;

        public HttpClient.Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public HttpClient.Builder setProxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }

        public HttpClient.Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

    }
}
