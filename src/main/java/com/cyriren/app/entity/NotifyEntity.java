package com.cyriren.app.entity;

/**
 * Counts of new posts nearby and from zhiyin.
 */
public class NotifyEntity {

	public int nearby;
	public int zhiyin;
}
