package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (locSDK 4.x) listener; the real jar is not available here.
 */
public interface BDLocationListener {

	public void onReceiveLocation(BDLocation location);

	public void onReceivePoi(BDLocation location);
}
