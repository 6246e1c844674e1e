/*
 * Holds the status, headers and body stream produced by HttpClient.execute. readBytes drains the
 * body once, decompressing it when the Content-Encoding is gzip, and then closes the stream.
 * close() is for callers that do not read the body. After readBytes, the stream field points at
 * the closed wrapper, so a second read fails.
 */
package com.dorvevo.statistics.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpResponse implements Closeable {

    private final int statusCode;
    private final String message;
    private final int contentLength;
    private final String contentType;
    private final String contentEncoding;
    private final Map<String, String> headers;
    /**
     * Not final because readBytes replaces it with its decompressing and buffering wrappers.
     */
    private InputStream stream;

    private HttpResponse(Builder builder) {
        this.statusCode = builder.statusCode;
        this.message = builder.message;
        this.contentLength = builder.contentLength;
        this.contentType = builder.contentType;
        this.contentEncoding = builder.contentEncoding;
        this.headers = new HashMap<String, String>();
        this.headers.putAll(builder.headers);
        this.stream = builder.stream;
    }

    /**
     * The encoding check ignores case, so "GZIP" is decompressed too. Creating the GZIPInputStream
     * reads the gzip header at once, so an empty or non-gzip body throws IOException there. Data
     * is copied in 8192-byte chunks until read returns -1. If a read throws, the stream stays open
     * until close() is called.
     */
    public byte[] readBytes() throws IOException {

        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            stream = new GZIPInputStream(stream);
        }
        stream = new BufferedInputStream(stream, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len = 0;
        while ((len = stream.read(buf, 0, buf.length)) != -1) {
            out.write(buf, 0, len);
        }
        // Closing the outermost wrapper also closes the gzip layer and the connection stream
        // beneath it; a later close() repeats this quietly.
        HttpUtil.closeQuietly(stream);
        return out.toByteArray();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void close() throws IOException {
        HttpUtil.closeQuietly(stream);
    }

    public static class Builder {

        private int statusCode;
        private int contentLength;
        private String message;
        private String contentType;
        private String contentEncoding;
        private InputStream stream;
        private Map<String, String> headers;

        public Builder() {
            headers = new HashMap<String, String>();
        }

        public HttpResponse.Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public HttpResponse.Builder setStream(InputStream stream) {
            this.stream = stream;
            return this;
        }

        public HttpResponse.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * For example, two Set-Cookie values "a" and "b" keep only "b". HttpURLConnection reports
         * the status line under a null key, and the HashMap stores it under null. A header with an
         * empty value list would make get throw IndexOutOfBoundsException.
         */
        public HttpResponse.Builder setHeaders(Map<String, List<String>> headers) {
            // keeps only the last value of each header
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                List<String> values = entry.getValue();
                this.headers.put(entry.getKey(), values.get(values.size() - 1));
            }
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }

        public HttpResponse.Builder setContentLength(int contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public HttpResponse.Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public HttpResponse.Builder setContentEncoding(String contentEncoding) {
            this.contentEncoding = contentEncoding;
            return this;
        }

    }
}
