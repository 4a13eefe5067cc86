package com.bralaren.framework.utils;

import java.security.MessageDigest;
import java.text.DecimalFormat;

public class StringUtils {

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String MD5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(value.hashCode());
		}
	}

	/** Removes all white space, including the full-width space. */
	public static String replaceSpaceChars(String value) {
		return value == null ? null : value.replaceAll("[\\s\u3000]", "");
	}

	/** Removes emoji: characters outside the BMP and the symbol/dingbat blocks. */
	public static String filterEmoji(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length();) {
			int cp = value.codePointAt(i);
			i += Character.charCount(cp);
			if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F || cp == 0x200D)
				continue;
			sb.appendCodePoint(cp);
		}
		return sb.toString();
	}

	/** At most two decimals, e.g. 12.5 -> "12.5", 3 -> "3". */
	public static String getDecimalFormatString(float value) {
		return new DecimalFormat("0.##").format(value);
	}
}
