package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK (2.x) MapController: sets the centre and zoom its MapView keeps.
 */
public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void enableClick(boolean enable) {
		mMapView.setClickable(enable);
	}

	// Zoom levels run from 3 to 19 as in the SDK; returns the level set.
	public float setZoom(float zoomLevel) {
		mMapView.mZoom = Math.max(3, Math.min(19, zoomLevel));
		mMapView.refresh();
		return mMapView.mZoom;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.refresh();
	}
}
