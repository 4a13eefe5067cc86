package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK (2.x) MKDrivingRouteResult: named by MKSearchListener only; the stand-in never
 * produces one.
 */
public class MKDrivingRouteResult {
}
