package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (2.x) Overlay: base type of what MapView.getOverlays() holds.
 */
public class Overlay {
}
