/*
 * A Baidu map view with zoom controls and map clicks turned off and the zoom fixed at 15. It
 * carries one marker overlay, and setLocation centers the map on a point and shows a single marker
 * there.
 */
package com.cyriren.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cyriren.R;

public class MapView extends com.baidu.mapapi.map.MapView {

	private MapController mMapController;
	private MyOverlay mOverlay;

	public MapView(Context context) {
		super(context);
		initializeMap();
	}

	public MapView(Context context, AttributeSet attrs){
		super(context, attrs);
		initializeMap();
	}

	private void initializeMap() {
		setBuiltInZoomControls(false);

		mMapController = getController();
		mMapController.enableClick(false);
		mMapController.setZoom(15);
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_location), this);
		getOverlays().add(mOverlay);
	}


	public void setLocation(double latitude, double longitude) {
		if (mOverlay != null) {
			// Degrees are scaled to integer microdegrees and truncated, so 39.9087 becomes
			// 39908700.
			GeoPoint p = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
			mMapController.setCenter(p);
			// Clearing the overlay first keeps at most one marker on the map.
			mOverlay.removeAll();
			OverlayItem item = new OverlayItem(p, "", "");
			mOverlay.addItem(item);
			// The map is redrawn so the new center and marker appear.
			refresh();
		}
	}

	private class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int i) {
			return false;
		}
	}
}
