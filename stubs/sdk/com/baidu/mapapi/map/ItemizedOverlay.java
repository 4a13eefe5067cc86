package com.baidu.mapapi.map;

import java.util.ArrayList;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Baidu map SDK (2.x) ItemizedOverlay: keeps its markers; nothing is drawn.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private final MapView mMapView;

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mMapView = mapView;
	}

	public void addItem(Item item) {
		mItems.add(item);
		mMapView.refresh();
	}

	public boolean removeAll() {
		mItems.clear();
		mMapView.refresh();
		return true;
	}

	public ArrayList<Item> getAllItem() {
		return mItems;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
