package com.bralaren.framework.activity;

/**
 * Receives the index of the tab chosen on an MTabBar.
 */
public interface ITabContext {
	void onTabChanged(int index);
}
