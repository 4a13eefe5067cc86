package com.baidu.mapapi.search;

import java.util.List;
import java.util.Locale;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK (2.x) MKSearch: reverseGeocode answers on the main looper with the
 * address from android.location.Geocoder, or the coordinates written out when it gives nothing.
 */
public class MKSearch {

	private BMapManager mManager;
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mManager = manager;
		mListener = listener;
		return true;
	}

	// Returns 0 when the request is queued, -1 without init (as the SDK does).
	public int reverseGeocode(final GeoPoint point) {
		if (mManager == null || mListener == null) {
			return -1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				double lat = point.getLatitudeE6() / 1E6;
				double lng = point.getLongitudeE6() / 1E6;
				MKAddrInfo info = new MKAddrInfo();
				info.strAddr = String.format(Locale.US, "%.6f,%.6f", lat, lng);
				try {
					List<Address> list = new Geocoder(mManager.getContext()).getFromLocation(lat, lng, 1);
					if (list != null && !list.isEmpty()) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i <= list.get(0).getMaxAddressLineIndex(); i++) {
							sb.append(list.get(0).getAddressLine(i));
						}
						if (sb.length() > 0) {
							info.strAddr = sb.toString();
						}
					}
				} catch (Exception e) {
					// no geocoder service: keep the coordinates
				}
				mListener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
