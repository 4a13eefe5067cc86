package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (2.x) general listener. The stand-in has no network or key check,
 * so it never calls these.
 */
public interface MKGeneralListener {

	public void onGetNetworkState(int iError);

	public void onGetPermissionState(int iError);
}
