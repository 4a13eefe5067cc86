/*
 * Reads a boolean named by the constructor argument out of "result" and returns it, taking
 * "content" as the message.
 */
package com.cyriren.app.parser;

import org.json.JSONObject;

public class BooleanParser extends BaseJsonParser<Boolean> {

	public static final String TAG_RESULT_CONTENT = "content";

	private String TAG_VALUE = "set";
	
	public BooleanParser(String value){
		TAG_VALUE = value;
	}
	
	@Override
	public Boolean parseData(String jsonOrigin) {
		boolean entity = false;
		try {
			JSONObject json = asJSONObject(jsonOrigin);
			JSONObject jo = readCode(json);
			if (jo != null) {
				entity = getBoolean(jo, TAG_VALUE);
				mMessage = getString(jo, TAG_RESULT_CONTENT);
				// The success flag follows the parsed value, so false reports failure even when
				// the code was "0".
				mIsOk = entity;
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
