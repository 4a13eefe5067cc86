package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK (2.x) MapView: a plain view keeping centre, zoom and overlays. It
 * renders no map.
 */
public class MapView extends View {

	private static final String STATE_LAT = "baidu_mapview_lat";
	private static final String STATE_LNG = "baidu_mapview_lng";
	private static final String STATE_ZOOM = "baidu_mapview_zoom";

	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	GeoPoint mCenter = new GeoPoint(0, 0);
	float mZoom = 12;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// There are no zoom controls to show.
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * Empty, as is onPause: the SDK's MapView resumes and pauses its map rendering here, while
	 * this view renders nothing.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_LAT, mCenter.getLatitudeE6());
		outState.putInt(STATE_LNG, mCenter.getLongitudeE6());
		outState.putFloat(STATE_ZOOM, mZoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
			mCenter = new GeoPoint(savedInstanceState.getInt(STATE_LAT), savedInstanceState.getInt(STATE_LNG));
			mZoom = savedInstanceState.getFloat(STATE_ZOOM);
		}
	}
}
