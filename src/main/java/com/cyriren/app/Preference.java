/*
 * Static wrappers around PreferenceUtils for debug and log switches, the signed-in user's id and
 * the stored app version. Boolean flags read false when unset. Only the id of a UserEntity is
 * stored; getUserEntity builds a new entity on each call with just that field filled.
 */
package com.cyriren.app;

import com.bralaren.framework.utils.PreferenceUtils;
import com.cyriren.app.entity.UserEntity;

public class Preference {

	private static final String KEY_ISDEBUG = "isdebug";
	private static final String KEY_ISSTORAGELOG = "isstoragelog";
	private static final String KEY_ISSTORAGEDBLOG = "isstoragedblog";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_CURRENTVERSION = "currentversion";
	
	public static boolean getIsDebug() {
		return PreferenceUtils.getBoolean(KEY_ISDEBUG, false);
	}
	
	public static void setIsDebug(boolean value) {
		PreferenceUtils.putBoolean(KEY_ISDEBUG, value);
	}
	
	public static boolean getIsStorageLog() {
		return PreferenceUtils.getBoolean(KEY_ISSTORAGELOG, false);
	}
	
	public static void setIsStorageLog(boolean value) {
		PreferenceUtils.putBoolean(KEY_ISSTORAGELOG, value);
	}
	
	public static boolean getIsStorageDBLog() {
		return PreferenceUtils.getBoolean(KEY_ISSTORAGEDBLOG, false);
	}
	
	public static void setIsStorageDBLog(boolean value) {
		PreferenceUtils.putBoolean(KEY_ISSTORAGEDBLOG, value);
	}
	
	public static UserEntity getUserEntity() {
		UserEntity entity = new UserEntity();
		entity.id = PreferenceUtils.getString(KEY_USER_ID);
		return entity;
	}
	
	public static void setUserEntity(UserEntity entity) {
		// A null entity throws NullPointerException here.
		PreferenceUtils.putString(KEY_USER_ID, entity.id);
	}
	
	public static String getCurrentVersion() {
		return PreferenceUtils.getString(KEY_CURRENTVERSION);
	}
	
	public static void setCurrentVersion() {
		// Writes the fixed string 1.1.1 rather than a value read from the package; GuideActivity
		// calls this just before opening MainActivity.
		PreferenceUtils.putString(KEY_CURRENTVERSION, "1.1.1");
	}
}
