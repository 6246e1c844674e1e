/*
 * Parses a server reply only for its status code and reads no payload.
 */
package com.dorvevo.statistics.service.impl;

import org.json.JSONObject;

public class DefaultResponseParser extends ResponseParser {


    @Override
    protected void parseData(JSONObject responseJson) throws Exception {
        // noop
    }
}
