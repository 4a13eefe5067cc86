/*
 * Checks only the response envelope, leaving code, message and success flag for the caller; it
 * always returns null.
 */
package com.cyriren.app.parser;

import org.json.JSONObject;

public class VoidParser extends BaseJsonParser<Void> {

    @Override
    public Void parseData(String jsonOrigin) {
        try {
            JSONObject json = asJSONObject(jsonOrigin);
            readCode(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getNextCuror() {
        return null;
    }

}
