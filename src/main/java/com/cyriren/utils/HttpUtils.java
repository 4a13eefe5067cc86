package com.cyriren.utils;

public class HttpUtils {

	/**
	 * Wraps an HTML fragment in a UTF-8 page sized to the device width.
	 */
	public static String wrapHTML(String body) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/></head><body>"
				+ body + "</body></html>";
	}
}
