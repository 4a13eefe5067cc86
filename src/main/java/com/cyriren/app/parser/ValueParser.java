/*
 * Returns the string stored under the constructor-named key of "result". It gives an empty string
 * when the envelope check fails or parsing throws.
 */
package com.cyriren.app.parser;

import org.json.JSONObject;

public class ValueParser extends BaseJsonParser<String> {

    private String TAG_VALUE = "id";

    public ValueParser(String value) {
        TAG_VALUE = value;
    }

    @Override
    public String parseData(String jsonOrigin) {
        String entity = "";
        try {
            JSONObject json = asJSONObject(jsonOrigin);
            JSONObject jo = readCode(json);
            if (jo != null) {
                // Success is judged by readCode alone, not by whether this key exists.
                entity = getString(jo, TAG_VALUE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public String getNextCuror() {
        return null;
    }

}
