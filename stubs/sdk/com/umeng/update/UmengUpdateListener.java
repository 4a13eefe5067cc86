package com.umeng.update;

/**
 * Stand-in for Umeng Update's listener. Status 0 = update, 1 = none, other = failed.
 */
public interface UmengUpdateListener {

	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
