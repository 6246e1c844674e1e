/*
 * Base for services that send a ProtocolWrap request over HTTP and return the raw response body.
 * execute fills in a missing host from the subclass's getServiceHost, then executeHttp builds a
 * client with the current network proxy and timeouts. It adds any query data and body, applies
 * headers from the overridable getHeaders, and accepts only status 200. Every failure reaches
 * callers as a ServiceException.
 */
package com.dorvevo.statistics.service;

import android.app.Application;

import com.dorvevo.statistics.core.DebugLog;
import com.dorvevo.statistics.core.ServiceLocator;
import com.dorvevo.statistics.http.HttpClient;
import com.dorvevo.statistics.http.HttpRequest;
import com.dorvevo.statistics.http.HttpResponse;
import com.dorvevo.statistics.http.HttpUtil;
import com.dorvevo.statistics.service.impl.ProtocolWrap;
import com.dorvevo.statistics.util.network.NetworkUtil;

import java.net.Proxy;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequestService<T extends ServiceLocator> {
    protected final String tag;
    protected Application application;
    protected T config;

    public BaseRequestService(Application application, T config, String tag) {
        this.application = application;
        this.config = config;
        this.tag = tag;
    }

    private String buildUrl(String host) {
        return "http://" + host;
    }

    protected abstract String getServiceHost();

    /**
     * The default sends only "Connection: close", so no connection is reused between calls;
     * subclasses override this to add headers, and conf and req are available to them for that.
     */
    public Map<String, String> getHeaders(ServiceLocator conf, ProtocolWrap req) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Connection", "close");
        return headers;
    }

    /**
     * A null header value is sent as an empty string, so addHeader never receives null.
     */
    protected void applyHeaders(HttpRequest.Builder requestBuilder, ProtocolWrap req) {
        Map<String, String> headers = this.getHeaders(this.config, req);

        for (String k : headers.keySet()) {
            requestBuilder.addHeader(k, headers.get(k) == null ? "" : headers.get(k));
        }

    }

    /**
     * The order of checks matters: a ServiceException, such as the non-200 one, is rethrown
     * unchanged so its code and status survive. One found as a cause is unwrapped. A
     * SocketException becomes code 4, and anything else becomes code 3 with the original exception
     * kept as the cause.
     */
    protected final byte[] execute(ProtocolWrap req) throws ServiceException {
        try {
            // Only a null host is replaced, so a host the caller already set on the request is
            // used as is.
            if (null == req.getHost()) {
                req.setHost(this.buildUrl(this.getServiceHost()));
            }

            return this.executeHttp(req);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ServiceException) {
                throw (ServiceException) e;
            } else if (e.getCause() instanceof ServiceException) {
                throw (ServiceException) e.getCause();
            } else if (e instanceof SocketException) {
                throw new ServiceException(4, "network error, please check network:" + e.toString(), e);
            } else {
                throw new ServiceException(3, "operate error:" + e.toString(), e);
            }
        }
    }

    final byte[] executeHttp(ProtocolWrap req) throws Exception {
        HttpClient hc = null;
        HttpResponse response = null;
        byte[] result;

        try {
            HttpClient.Builder clientBuilder = new HttpClient.Builder();
            // The proxy is looked up again on every request, so a change of active network takes
            // effect on the next call.
            Proxy proxy = NetworkUtil.getProxy(this.application);
            if (proxy != null) {
                clientBuilder.setProxy(proxy);
            }

            String url = req.getHost();
            if (url.contains("https") && !url.contains(this.getServiceHost())) {
                req.getHttpsKeyStore();
            }

            // A connect or read timeout of zero or less falls back to 20000 ms; for example,
            // getSoTimeout() returning 0 gives a 20000 ms read timeout.
            int timeout = req.getConnectTimeout() > 0 ? req.getConnectTimeout() : 20000;
            clientBuilder.setConnectTimeout(timeout);
            timeout = req.getSoTimeout() > 0 ? req.getSoTimeout() : 20000;
            clientBuilder.setReadTimeout(timeout);
            HttpRequest.Builder requestBuilder;
            // Query data is appended after "?" along with a "tt" parameter set to the current time
            // in milliseconds, so each request gets a distinct URL. With data "a=1" the URL
            // becomes host?a=1&tt=<millis>, which assumes the host carries no query of its own.
            if (null != req.getData()) {
                url = url + "?" + req.getData() + "&tt=" + System.currentTimeMillis();
                requestBuilder = (new HttpRequest.Builder()).setUrl(url);
            } else {
                requestBuilder = (new HttpRequest.Builder()).setUrl(url);
            }

            if (null != req.getBody()) {
                requestBuilder.setBody(req.getBody());
            }

            this.applyHeaders(requestBuilder, req);
            HttpRequest request = requestBuilder.build();
            hc = clientBuilder.build();
            response = hc.execute(request);
            int httpCode = response.getStatusCode();
            DebugLog.verbose(false, this.tag, "requestServiceResource response httpCode: " + httpCode);
            DebugLog.verbose(false, this.tag, "response.headers()------------ \n" + response.getHeaders().toString());
            // Any status other than exactly 200, including other 2xx codes, raises code 3 with the
            // status attached; the finally block still closes the response.
            if (httpCode != 200) {
                throw new ServiceException(3, httpCode, "operate httpcode error:" + httpCode);
            }

            result = response.readBytes();
            DebugLog.verbose(false, this.tag, result == null ? "result=null" : "result size: " + result.length + "\n" + new String(result));
        } catch (Exception e) {
            // The client is disconnected only when something fails; on success it is left as is
            // and just the response is closed.
            if (hc != null) {
                hc.disconnect();
            }

            throw e;
        } finally {
            if (response != null) {
                HttpUtil.closeResponse(response);
            }
        }

        return result;
    }
}
