/*
 * Describes one HTTP call (URL, method, headers and optional form body) for HttpClient to read
 * through its getters. Builder starts with GET and switches to POST once a non-null body is set.
 * The headers are copied into the request's own map at build time, so changing the builder
 * afterwards does not affect requests already built.
 */
package com.dorvevo.statistics.http;

import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {

    private final String url;
    private final String method;
    private final PostBody body;
    private final Object tag;
    private final Map<String, String> headers;

    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
        // Builder has no way to set a tag, so the request is its own tag.
        this.tag = builder.tag != null ? builder.tag : this;
        this.headers = new HashMap<String, String>();
        this.headers.putAll(builder.headers);
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public PostBody getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "FakerHttpRequest{" +
                "url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", headers=" + headers +
                ", body=" + body +
                ", tag=" + tag +
                '}';
    }

    public static class Builder {

        private String url;
        private String method;
        private PostBody body;
        private Object tag;
        private Map<String, String> headers;

        public Builder() {
            method = "GET";
            headers = new HashMap<String, String>();
        }

        /**
         * A null body is ignored and the current method and body are kept. A non-null body forces
         * POST, and the builder offers no other method.
         */
        public HttpRequest.Builder setBody(PostBody body) {
            if (body != null) {
                method = "POST";
                this.body = body;
            }
            return this;
        }

        public HttpRequest.Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Adding a name that is already present replaces its earlier value, so each header carries
         * one value.
         */
        public HttpRequest.Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
