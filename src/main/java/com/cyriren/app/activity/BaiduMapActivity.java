/*
 * Centres a MapView on coordinates from the intent and passes the activity's resume, pause and
 * saved-state calls on to it. The title bar's left icon closes the screen. onCreate hands the map
 * the coordinates that onQueryArguments stores, using the view found in onFindView.
 */
package com.cyriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralaren.framework.activity.BaseActivity;
import com.cyriren.R;
import com.cyriren.app.view.MapView;
import com.cyriren.widget.TitleBar;

/**
 * Shows the map centred on the "latitude" / "longitude" extras (double) with one marker there.
 */
public class BaiduMapActivity extends BaseActivity {

	private TitleBar titleBar;
	private MapView uvMap;

	private double mLatitude;
	private double mLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		uvMap.setLocation(mLatitude, mLongitude);
	}

	@Override
	protected void onQueryArguments(Intent intent) {
		super.onQueryArguments(intent);
		// Without the extras, both coordinates are 0.
		mLatitude = intent.getDoubleExtra("latitude", 0);
		mLongitude = intent.getDoubleExtra("longitude", 0);
	}

	@Override
	protected void onFindView() {
		super.onFindView();
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		uvMap = (MapView) findViewById(R.id.bmapView);
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();
		// The left icon acts as a back button: it only finishes the activity.
		titleBar.setLeftIconOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view gets each lifecycle and state call right after the activity's own.
		uvMap.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uvMap.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uvMap.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		uvMap.onRestoreInstanceState(savedInstanceState);
	}
}
