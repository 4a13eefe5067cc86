package com.cyriren.app.entity;

import android.text.TextUtils;

import com.cyriren.app.Preference;

/**
 * The user of this device. Only id is stored, through Preference; an empty id means not registered.
 */
public class UserEntity {

	private static UserEntity mInstance;

	public String id = "";

	public static synchronized UserEntity get() {
		if (mInstance == null) {
			mInstance = Preference.getUserEntity();
			if (mInstance.id == null) {
				mInstance.id = "";
			}
		}
		return mInstance;
	}

	public boolean isLogin() {
		return !TextUtils.isEmpty(id);
	}

	public void login(String uid) {
		id = uid == null ? "" : uid;
		Preference.setUserEntity(this);
	}
}
