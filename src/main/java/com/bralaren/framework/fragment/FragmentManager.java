package com.bralaren.framework.fragment;

import android.app.Activity;

/**
 * Wraps the platform fragment manager of an activity. The platform manager is fetched on each use,
 * so this object can be made in the activity's constructor.
 */
public class FragmentManager {

	private final Activity mActivity;
	private boolean mHideFragmentInBackStack;

	FragmentManager(Activity activity) {
		mActivity = activity;
	}

	android.app.FragmentManager getPlatformManager() {
		return mActivity.getFragmentManager();
	}

	boolean isHideFragmentInBackStack() {
		return mHideFragmentInBackStack;
	}

	/**
	 * When true, a transaction that adds a fragment and is put on the back stack hides the fragments
	 * shown in the same container. Popping it shows them again.
	 */
	public void hideFragmentInBackStack(boolean hide) {
		mHideFragmentInBackStack = hide;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this, getPlatformManager().beginTransaction());
	}

	public Fragment findFragmentByTag(String tag) {
		android.app.Fragment fragment = getPlatformManager().findFragmentByTag(tag);
		return fragment instanceof Fragment ? (Fragment) fragment : null;
	}

	public int getBackStackEntryCount() {
		return getPlatformManager().getBackStackEntryCount();
	}

	public void popBackStack() {
		getPlatformManager().popBackStack();
	}
}
