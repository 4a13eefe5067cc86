/*
 * Gives parsers protected helpers that read typed fields, arrays, dates and mapped objects from
 * org.json values, each by delegating to JsonUtils with the field name passed first and the JSON
 * object second.
 */
package com.bralaren.framework.data.parser;

import com.bralaren.framework.utils.JsonUtils;

import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json解析器
 */
public class JsonParser {
	
	/**
	 * Text of an empty JSON array and of an empty JSON object.
	 */
	public static final String EMPTYARRAY = "[]";
	public static final String EMPTYVALUE = "{}";

	protected String getString(JSONObject json, String name) {
		return JsonUtils.getString(name, json);
	}

	protected String[] getStringArray(JSONObject json, String name){
		return JsonUtils.getStringArray(name, json);
	}

	protected Date getDate(JSONObject json, String name) {
		return JsonUtils.getDate(name, json);
	}

	/**
	 * Same as the two-argument form but with an explicit date format passed through to JsonUtils.
	 */
	protected Date getDate(JSONObject json, String name, String format) {
		return JsonUtils.getDate(name, json, format);
	}

	protected int getInt(JSONObject json, String name) {
		return JsonUtils.getInt(name, json);
	}

	protected int[] getIntArray(JSONObject json, String name)
	{
		return JsonUtils.getIntArray(name, json);
	}

	protected long getLong(JSONObject json, String name) {
		return JsonUtils.getLong(name, json);
	}

	protected long[] getLongArray(JSONObject json, String name){
		return JsonUtils.getLongArray(name, json);
	}

	protected float getFloat(JSONObject json, String name) {
		return JsonUtils.getFloat(name, json);
	}

	protected float[] getFloatArray(JSONObject json, String name){
		return JsonUtils.getFloatArray(name,json);
	}

	protected double getDouble(JSONObject json, String name) {
		return JsonUtils.getDouble(name, json);
	}

	protected double[] getDoubleArray(JSONObject json, String name){
		return JsonUtils.getDoubleArray(name, json);
	}

	protected boolean getBoolean(JSONObject json, String name) {
		return JsonUtils.getBoolean(name, json);
	}

	/**
	 * Turns raw response text into a JSONObject, or into a JSONArray below, via JsonUtils; what
	 * happens on malformed text is decided there.
	 */
	protected JSONObject asJSONObject(String res)
	{
		return JsonUtils.asJSONObject(res);
	}
	
	protected JSONArray asJSONArray(String res)
	{
		return JsonUtils.asJSONArray(res);
	}
	
	protected String toJSON(Object obj)
	{
		return  JsonUtils.toJSON(obj);
	}

	/**
	 * Maps one JSON object onto a new instance of clazz through JsonUtils; the string overload
	 * takes the raw text instead.
	 */
	protected <T> T parseObject(JSONObject jo, Class<T> clazz) {
		return JsonUtils.parseObject(jo, clazz);
	}

	protected <T> T parseObject(String jsonString, Class<T> clazz) {
		return JsonUtils.parseObject(jsonString, clazz);
	}

	/**
	 * 将json数组解析为对象数组
	 */
	protected <T> T[] parseArray(JSONArray ja, Class<T> clazz) {
		return JsonUtils.parseArray(ja, clazz);
	}

	/**
	 * 将json数组字符串解析为对象数组
	 */
	protected <T> T[] parseArray(String jsonString,Class<T> clazz) {
		return JsonUtils.parseArray(jsonString, clazz);
	}
	
	/**
	 * 将json数组解析为指定类型的集合
	 */
	protected <T> Collection<T> parseCollection(JSONArray ja,Class<?> collectionClazz,Class<T> genericType)
	{
		return JsonUtils.parseCollection(ja, collectionClazz, genericType);
	}
	
	/**
	 * 将json字符串解析为指定类型的集合
	 */
	protected <T> Collection<T> parseCollection(String jsonString,Class<?> collectionClazz,Class<T> genericType)
	{
		return JsonUtils.parseCollection(jsonString, collectionClazz, genericType);
	}

	/**
	 * True for a Java null as well as for the JSONObject.NULL sentinel, since
	 * JSONObject.NULL.equals matches both; a real JSONObject gives false.
	 */
	protected boolean isNull(JSONObject obj) {
		return JSONObject.NULL.equals(obj);
	}
}
