package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one result built by the stand-in LocationClient.
 * Without a fix it keeps the SDK's failure values (locType 167, coordinates 4.9E-324, no address).
 */
public class BDLocation {

	static final int TYPE_GPS = 61;
	static final int TYPE_NETWORK = 161;
	static final int TYPE_SERVER_ERROR = 167;

	int locType = TYPE_SERVER_ERROR;
	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	String addrStr;
	String city;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
