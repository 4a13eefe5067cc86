package com.cyriren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyriren.R;
import com.cyriren.app.Preference;

/**
 * Launcher. The first run (no stored version) goes to the guide, later runs straight to the main
 * screen.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Class<?> next = TextUtils.isEmpty(Preference.getCurrentVersion()) ? GuideActivity.class : MainActivity.class;
		startActivity(new Intent(this, next));
		finish();
	}
}
