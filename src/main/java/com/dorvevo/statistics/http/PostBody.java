/*
 * Builds a form body as key=value pairs joined by '&', encoded with HttpConstants.CHARSET and
 * written exactly as given, with no percent-encoding. For example, addParam("a","1") followed by
 * addParam("b","2") gives "a=1&b=2". HttpClient sends the result of toBytes as the request body.
 */
package com.dorvevo.statistics.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PostBody {

    private final ByteArrayOutputStream buffer;

    public PostBody() {
        buffer = new ByteArrayOutputStream(4096);
    }

    public void addParam(String key, String value) {
        // The separator is written only when something is already buffered, so the first pair has
        // no leading '&'.
        if (buffer.size() > 0) {
            buffer.write('&');
        }
        try {
            buffer.write(key.getBytes(HttpConstants.CHARSET));
            buffer.write('=');
            buffer.write(value.getBytes(HttpConstants.CHARSET));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] toBytes() {
        return buffer.toByteArray();
    }

    @Override
    public String toString() {
        return "PostBody{" +
                "buffer=" + buffer +
                '}';
    }
}
