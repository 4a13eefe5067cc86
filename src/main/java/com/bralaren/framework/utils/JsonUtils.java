/*
 * Reads typed values out of org.json objects, giving defaults instead of exceptions, and maps
 * between JSON and Java objects by reflection over public fields. Parsing runs parseObject,
 * parseArray or parseCollection into convert, which picks a conversion by target type and recurses
 * into parseObject for nested objects and toArray for nested arrays. Serialising runs toJSON into
 * wrap, which recurses the other way: collections and arrays become JSONArray, maps and other
 * objects become JSONObject, and dates become milliseconds. Failures are caught and turned into
 * null, some of them logged through LogUtils.
 */
package com.bralaren.framework.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * JSON helpers. Arguments are (name, json); a missing key or a null json gives null, 0 or false
 * and nothing throws.
 */
public class JsonUtils {
	private static final String TAG = "JsonUtils";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String getString(String name, JSONObject json) {
		// isNull is checked first because optString would turn a JSON null into the text "null"; a
		// missing key also counts as isNull.
		if (json == null || json.isNull(name))
			return null;
		return json.optString(name, null);
	}

	public static String[] getStringArray(String name, JSONObject json) {
		JSONArray ja = json != null ? json.optJSONArray(name) : null;
		if (ja == null)
			return null;
		String[] result = new String[ja.length()];
		for (int i = 0; i < result.length; i++) {
			// JSON null elements stay null instead of becoming "null"; other values take their
			// string form, so 5 gives "5".
			result[i] = ja.isNull(i) ? null : ja.optString(i);
		}
		return result;
	}

	/**
	 * A number is taken as milliseconds, text as "yyyy-MM-dd HH:mm:ss".
	 */
	public static Date getDate(String name, JSONObject json) {
		if (json == null || json.isNull(name))
			return null;
		Object value = json.opt(name);
		// A number is used directly as epoch milliseconds; 0, for example, is the epoch.
		if (value instanceof Number)
			return new Date(((Number) value).longValue());
		return getDate(name, json, DATE_FORMAT);
	}

	public static Date getDate(String name, JSONObject json, String format) {
		String value = getString(name, json);
		if (value == null)
			return null;
		try {
			// A new SimpleDateFormat is made on every call, so no formatter is shared between
			// threads. Parsing uses the device's default locale and time zone, and unparseable
			// text gives null.
			return new SimpleDateFormat(format, Locale.getDefault()).parse(value);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getInt(String name, JSONObject json) {
		// optInt coerces numeric strings and truncates doubles, so "12" and 12.9 both give 12;
		// anything else gives 0.
		return json != null ? json.optInt(name) : 0;
	}

	public static int[] getIntArray(String name, JSONObject json) {
		JSONArray ja = json != null ? json.optJSONArray(name) : null;
		if (ja == null)
			return null;
		int[] result = new int[ja.length()];
		for (int i = 0; i < result.length; i++) {
			// Elements that are not numeric become 0.
			result[i] = ja.optInt(i);
		}
		return result;
	}

	public static long getLong(String name, JSONObject json) {
		return json != null ? json.optLong(name) : 0;
	}

	public static long[] getLongArray(String name, JSONObject json) {
		JSONArray ja = json != null ? json.optJSONArray(name) : null;
		if (ja == null)
			return null;
		long[] result = new long[ja.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ja.optLong(i);
		}
		return result;
	}

	public static float getFloat(String name, JSONObject json) {
		return (float) getDouble(name, json);
	}

	public static float[] getFloatArray(String name, JSONObject json) {
		JSONArray ja = json != null ? json.optJSONArray(name) : null;
		if (ja == null)
			return null;
		float[] result = new float[ja.length()];
		for (int i = 0; i < result.length; i++) {
			// optDouble's default of 0 covers non-numeric elements.
			result[i] = (float) ja.optDouble(i, 0);
		}
		return result;
	}

	public static double getDouble(String name, JSONObject json) {
		return json != null ? json.optDouble(name, 0) : 0;
	}

	public static double[] getDoubleArray(String name, JSONObject json) {
		JSONArray ja = json != null ? json.optJSONArray(name) : null;
		if (ja == null)
			return null;
		double[] result = new double[ja.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ja.optDouble(i, 0);
		}
		return result;
	}

	public static boolean getBoolean(String name, JSONObject json) {
		// optBoolean also accepts the strings "true" and "false" in any case; anything else gives
		// false.
		return json != null && json.optBoolean(name);
	}

	public static JSONObject asJSONObject(String res) {
		try {
			return res != null ? new JSONObject(res) : null;
		} catch (Exception e) {
			LogUtils.error(TAG, "asJSONObject:" + e.getMessage());
			return null;
		}
	}

	public static JSONArray asJSONArray(String res) {
		try {
			return res != null ? new JSONArray(res) : null;
		} catch (Exception e) {
			LogUtils.error(TAG, "asJSONArray:" + e.getMessage());
			return null;
		}
	}

	/**
	 * Serialises an object: arrays and collections to arrays, maps and beans (public fields) to
	 * objects.
	 */
	public static String toJSON(Object obj) {
		Object json = wrap(obj);
		// A null input wraps to JSONObject.NULL and comes back as null instead of the text "null".
		return json == JSONObject.NULL ? null : json.toString();
	}

	/**
	 * Builds an object of clazz from the public fields named like the keys.
	 */
	public static <T> T parseObject(JSONObject jo, Class<T> clazz) {
		if (jo == null || clazz == null)
			return null;
		try {
			// clazz needs an accessible no-argument constructor; otherwise newInstance throws and
			// the catch returns null.
			T obj = clazz.newInstance();
			for (Field field : clazz.getFields()) {
				// Static and final fields are skipped, as are keys that are missing or JSON null,
				// so such fields keep their initial value.
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
						|| jo.isNull(field.getName()))
					continue;
				Object value = convert(jo.opt(field.getName()), field.getType());
				// A value that convert cannot fit to the field type is not set, so a primitive
				// field keeps its default.
				if (value != null)
					field.set(obj, value);
			}
			return obj;
		} catch (Exception e) {
			LogUtils.error(TAG, "parseObject:" + e.getMessage());
			return null;
		}
	}

	public static <T> T parseObject(String jsonString, Class<T> clazz) {
		return parseObject(asJSONObject(jsonString), clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] parseArray(JSONArray ja, Class<T> clazz) {
		// Primitive classes are refused because the result is cast to T[], which needs an object
		// array; toArray itself still builds primitive arrays for nested fields.
		return clazz == null || clazz.isPrimitive() ? null : (T[]) toArray(ja, clazz);
	}

	public static <T> T[] parseArray(String jsonString, Class<T> clazz) {
		return parseArray(asJSONArray(jsonString), clazz);
	}

	/**
	 * Fills a new collectionClazz (an ArrayList when it cannot be created) with the elements.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Collection<T> parseCollection(JSONArray ja, Class<?> collectionClazz,
			Class<T> genericType) {
		if (ja == null || genericType == null)
			return null;
		Collection<T> result;
		try {
			// collectionClazz must be a concrete class with a no-argument constructor; an
			// interface such as List, or a null class, falls back to ArrayList.
			result = (Collection<T>) collectionClazz.newInstance();
		} catch (Exception e) {
			result = new ArrayList<T>();
		}
		for (int i = 0; i < ja.length(); i++) {
			// Unlike toArray, elements that cannot be converted are added as null, so a List
			// result has one entry per JSON element.
			result.add((T) convert(ja.opt(i), genericType));
		}
		return result;
	}

	public static <T> Collection<T> parseCollection(String jsonString, Class<?> collectionClazz,
			Class<T> genericType) {
		return parseCollection(asJSONArray(jsonString), collectionClazz, genericType);
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null || value == JSONObject.NULL)
			return null;
		// String targets accept any value through toString, so a nested object becomes its JSON
		// text.
		if (type == String.class)
			return value.toString();
		// Numeric targets accept numbers, narrowed the way Number does (3.7 to int gives 3), and
		// numeric strings; a string that does not parse, such as "3.7" for an int, gives null.
		if (value instanceof Number || value instanceof String) {
			try {
				if (type == int.class || type == Integer.class)
					return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
				if (type == long.class || type == Long.class)
					return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
				if (type == float.class || type == Float.class)
					return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString());
				if (type == double.class || type == Double.class)
					return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// Non-boolean values are parsed from their text, so only "true" in any case gives true; 1,
		// for example, gives false.
		if (type == boolean.class || type == Boolean.class)
			return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
		// Numbers or strings whose target was not numeric also arrive here. A string for a Date
		// field, for instance, falls through to the isInstance check and gives null.
		if (type.isArray() && value instanceof JSONArray)
			return toArray((JSONArray) value, type.getComponentType());
		// Every JSONObject goes to parseObject for the target type, which gives null when that
		// type cannot be instantiated.
		if (value instanceof JSONObject)
			return parseObject((JSONObject) value, type);
		return type.isInstance(value) ? value : null;
	}

	/** An array of the component type (primitive or not); unconvertible elements stay unset. */
	private static Object toArray(JSONArray ja, Class<?> componentType) {
		if (ja == null)
			return null;
		// Array.newInstance accepts primitive component types, and Array.set unboxes into them, so
		// int[] fields are filled with int values.
		Object result = Array.newInstance(componentType, ja.length());
		for (int i = 0; i < ja.length(); i++) {
			Object value = convert(ja.opt(i), componentType);
			// Skipped elements keep the array default: null, 0 or false.
			if (value != null)
				Array.set(result, i, value);
		}
		return result;
	}

	private static Object wrap(Object obj) {
		if (obj == null)
			return JSONObject.NULL;
		// Values that org.json stores directly are returned unchanged; a Character becomes a
		// one-letter string.
		if (obj instanceof JSONObject || obj instanceof JSONArray || obj instanceof String
				|| obj instanceof Number || obj instanceof Boolean || obj instanceof Character)
			return obj instanceof Character ? obj.toString() : obj;
		if (obj instanceof Date)
			return ((Date) obj).getTime();
		if (obj instanceof Collection || obj.getClass().isArray()) {
			JSONArray ja = new JSONArray();
			if (obj instanceof Collection) {
				for (Object item : (Collection<?>) obj) {
					ja.put(wrap(item));
				}
			} else {
				for (int i = 0; i < Array.getLength(obj); i++) {
					ja.put(wrap(Array.get(obj, i)));
				}
			}
			return ja;
		}
		JSONObject jo = new JSONObject();
		try {
			if (obj instanceof Map) {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
					// Keys are turned into text with String.valueOf, so a null key becomes "null"
					// and keys with equal text overwrite one another.
					jo.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
				}
			} else {
				for (Field field : obj.getClass().getFields()) {
					// Only public instance fields are written, inherited ones included; an
					// exception partway leaves the fields written so far in the object.
					if (!Modifier.isStatic(field.getModifiers()))
						jo.put(field.getName(), wrap(field.get(obj)));
				}
			}
		} catch (Exception e) {
			LogUtils.error(TAG, "toJSON:" + e.getMessage());
		}
		return jo;
	}
}
