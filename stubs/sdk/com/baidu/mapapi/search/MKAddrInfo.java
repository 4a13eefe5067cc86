package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK (2.x) MKAddrInfo: the reverse-geocoded address.
 */
public class MKAddrInfo {

	public String strAddr;
}
