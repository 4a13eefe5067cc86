package com.umeng.update;

/**
 * Stand-in for Umeng Update's UpdateResponse: what an update check found.
 */
public class UpdateResponse {

	public String version;
}
