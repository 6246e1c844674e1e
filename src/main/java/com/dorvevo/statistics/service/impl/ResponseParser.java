/*
 * Decodes a server reply as JSON and turns a non-zero code into a ServiceException. On code 0, an
 * optional pinfo object fills the page info before the subclass parseData hook reads the payload.
 */
package com.dorvevo.statistics.service.impl;

import com.dorvevo.statistics.model.PageInfo2;
import com.dorvevo.statistics.service.ServiceException;

import org.json.JSONObject;

public abstract class ResponseParser {
    private PageInfo2 pageInfo;

    protected abstract void parseData(JSONObject responseJson) throws Exception;

    protected void parsePageInfo(JSONObject responseJson) throws Exception {
        this.pageInfo = new PageInfo2();
        // optInt yields 0 for a missing or non-numeric key, so absent paging fields read as 0.
        this.pageInfo.setRecordNum(responseJson.optInt("rn"));
        this.pageInfo.setPageIndex(responseJson.optInt("pi"));
        this.pageInfo.setPageNum(responseJson.optInt("pn"));
        this.pageInfo.setPageSize(responseJson.optInt("ps"));
    }

    public void parseResponse(byte[] responseBody) throws ServiceException {
        parseResponseWithCharset(responseBody, "utf-8");
    }

    public void parseResponseWithCharset(byte[] responseBody, String charset) throws ServiceException {
        try {
            JSONObject responseJson = new JSONObject(new String(responseBody, charset));
            // A missing or non-integer code throws JSONException, which ends in the generic parse
            // failure.
            int errCode = responseJson.getInt("code");
            JSONObject pageInfoJson;
            if (errCode == 0) {
                pageInfoJson = responseJson.optJSONObject("pinfo");
                if (pageInfoJson != null) {
                    parsePageInfo(pageInfoJson);
                }
                parseData(responseJson);
                return;
            }
            String exMsg = responseJson.optString("msg");
            ServiceException serviceEx = new ServiceException();
            serviceEx.setExCode(errCode);
            serviceEx.setExMessage(exMsg);
            throw serviceEx;
        } catch (Exception e) {
            e.printStackTrace();
            // Errors reported by the server pass through with their own code and msg. Anything
            // else, such as invalid JSON or an unsupported charset, becomes code 3.
            if (e instanceof ServiceException) {
                throw ((ServiceException) e);
            }
            throw new ServiceException(3, "数据解析异常");
        }
    }

}
