/*
 * Supplies fragment pages to a pager through one platform transaction. That transaction collects
 * the attaches, adds and detaches made between pager callbacks and is committed in finishUpdate.
 * Each page is tagged from its container id and position. A page that was detached is therefore
 * found by its tag and attached again, instead of getItem being asked for a new fragment.
 * setPrimaryItem keeps the menu visibility and the user-visible hint on for the current page only.
 */
package com.bralaren.framework.fragment;

import android.view.View;

import com.bralaren.framework.widget.viewpager.PagerAdapter;

/**
 * Pager adapter whose pages are fragments. A page that leaves the pager is detached, not removed,
 * so its fragment is found again by tag and re-attached.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	/**
	 * Opened lazily by instantiateItem or destroyItem and set back to null once finishUpdate
	 * commits it.
	 */
	private android.app.FragmentTransaction mCurTransaction;
	private android.app.Fragment mCurrentPrimaryItem;

	public FragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/**
	 * Returns the fragment of the page at position.
	 */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(View container, int position) {
		android.app.FragmentManager fm = mFragmentManager.getPlatformManager();
		if (mCurTransaction == null) {
			mCurTransaction = fm.beginTransaction();
		}
		// For example, container id 5 and position 2 give the tag android:switcher:5:2, so a
		// different container id never matches earlier pages.
		String name = "android:switcher:" + container.getId() + ":" + position;
		android.app.Fragment fragment = fm.findFragmentByTag(name);
		if (fragment != null) {
			mCurTransaction.attach(fragment);
		} else {
			fragment = getItem(position);
			mCurTransaction.add(container.getId(), fragment, name);
		}
		// New or re-attached pages start with the menu and the hint off, unless they are already
		// the primary page.
		if (fragment != mCurrentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.getPlatformManager().beginTransaction();
		}
		mCurTransaction.detach((android.app.Fragment) object);
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		android.app.Fragment fragment = (android.app.Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(View container) {
		if (mCurTransaction != null) {
			// The commit allows state loss, and pending transactions run at once, so the added
			// fragments' views exist before the pager next calls isViewFromObject.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.getPlatformManager().executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((android.app.Fragment) object).getView() == view;
	}
}
