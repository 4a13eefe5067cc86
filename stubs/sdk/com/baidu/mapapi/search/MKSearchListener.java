package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK (2.x) MKSearchListener. The stand-in MKSearch only ever calls
 * onGetAddrResult.
 */
public interface MKSearchListener {

	public void onGetAddrResult(MKAddrInfo result, int iError);

	public void onGetBusDetailResult(MKBusLineResult result, int iError);

	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	public void onGetPoiDetailSearchResult(int type, int iError);

	public void onGetPoiResult(MKPoiResult result, int type, int iError);

	public void onGetShareUrlResult(MKShareUrlResult result, int type, int iError);

	public void onGetSuggestionResult(MKSuggestionResult result, int iError);

	public void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);
}
