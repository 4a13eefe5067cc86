/*
 * Unwraps the server's response envelope for the app's parsers. Each read method first resets the
 * success flag. It then copies "errorcode" and "errormsg" into the inherited code and message, and
 * returns the "result" payload or a named child of it only when the code is the string "0".
 * Subclasses call one of these before reading their own fields, then rely on the flag, code and
 * message left behind.
 */
package com.cyriren.app.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析基类
 */
public abstract class BaseJsonParser<T> extends com.bralaren.framework.data.parser.BaseJsonParser<T> {

    public static final String TAG_RESULT_CODE = "errorcode";
    public static final String TAG_RESULT_MSG = "errormsg";
    public static final String TAG_RESULT_VALUE = "result";

    protected JSONObject readCode(JSONObject jo) {
        return readCode(jo, null);
    }

    /**
     * A null or empty key returns "result" itself; otherwise the flag turns true only if the named
     * child object exists. With code "1", null comes back and the flag stays false.
     */
    protected JSONObject readCode(JSONObject jo, String key) {
        mIsOk = false;
        JSONObject joresult = null;
        mCode = getString(jo, TAG_RESULT_CODE);
        mMessage = getString(jo, TAG_RESULT_MSG);
        if (mCode != null && mCode.equals("0")) {
            joresult = jo.optJSONObject(TAG_RESULT_VALUE);
            if (joresult != null) {
                if (!TextUtils.isEmpty(key)) {
                    joresult = joresult.optJSONObject(key);
                    if (joresult != null) {
                        mIsOk = true;
                    }
                } else {
                    mIsOk = true;
                }
            }
        }
        return joresult;
    }

    protected JSONArray readListCode(JSONObject jo) {
        return readListCode(jo, null);
    }

    /**
     * With a key the array sits under result.key; without one, "result" itself must be the array.
     */
    protected JSONArray readListCode(JSONObject jo, String key) {
        mIsOk = false;
        JSONArray ja = null;
        mCode = getString(jo, TAG_RESULT_CODE);
        mMessage = getString(jo, TAG_RESULT_MSG);
        if (mCode != null && mCode.equals("0")) {
            if (!TextUtils.isEmpty(key)) {
                JSONObject joresult = jo.optJSONObject(TAG_RESULT_VALUE);
                if (joresult != null) {
                    ja = joresult.optJSONArray(key);
                    if (ja != null) {
                        mIsOk = true;
                    }
                }
            } else {
                ja = jo.optJSONArray(TAG_RESULT_VALUE);
                if (ja != null) {
                    mIsOk = true;
                }
            }
        }
        return ja;

    }

}
