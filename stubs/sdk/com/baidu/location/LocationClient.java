package com.baidu.location;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Baidu location SDK's LocationClient. Each requestLocation on a started client
 * delivers one result on the main looper: the newest last-known fix of the platform LocationManager
 * (GPS, network, passive), with address and city from android.location.Geocoder; when the Geocoder
 * gives nothing the address is the coordinates written out and the city is empty.
 */
public class LocationClient {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private BDLocationListener mListener;
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListener = listener;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		mStarted = true;
	}

	// A stopped client delivers nothing, not even a request still pending.
	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	// Returns 0 when a request is queued, 1 when the client is not started (as the SDK does).
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStarted && mListener != null) {
					mListener.onReceiveLocation(locate());
				}
			}
		});
		return 0;
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		for (String provider : providers) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (Exception e) {
				// no permission or no such provider
			}
		}
		if (best == null) {
			return result;
		}
		result.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TYPE_GPS : BDLocation.TYPE_NETWORK;
		result.latitude = best.getLatitude();
		result.longitude = best.getLongitude();
		if (mOption.needAddress) {
			result.addrStr = String.format(Locale.US, "%.6f,%.6f", result.latitude, result.longitude);
			result.city = "";
			try {
				List<Address> list = new Geocoder(mContext).getFromLocation(result.latitude, result.longitude, 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
						sb.append(a.getAddressLine(i));
					}
					if (sb.length() > 0) {
						result.addrStr = sb.toString();
					}
					if (!TextUtils.isEmpty(a.getLocality())) {
						result.city = a.getLocality();
					}
				}
			} catch (Exception e) {
				// no geocoder service: keep the coordinates
			}
		}
		return result;
	}
}
