/*
 * Forwards each call to the platform transaction it wraps. It also records which containers got an
 * add, which fragments were removed and whether the transaction goes on the back stack. At commit,
 * this only has an effect when both the back stack flag and the manager's hide option are set.
 * Then each fragment that sits in one of those containers, is shown and is not being removed is
 * hidden in the same transaction. Popping the transaction undoes the hide.
 */
package com.bralaren.framework.fragment;

import java.util.ArrayList;

/**
 * Wraps a platform fragment transaction. See FragmentManager.hideFragmentInBackStack for the one
 * addition.
 */
public class FragmentTransaction {

	private final FragmentManager mManager;
	private final android.app.FragmentTransaction mTransaction;
	/**
	 * Holds the container ids of add calls only; replace is not recorded, so replace never
	 * triggers the hiding.
	 */
	private final ArrayList<Integer> mAddContainers = new ArrayList<Integer>();
	private final ArrayList<Fragment> mRemoved = new ArrayList<Fragment>();
	private boolean mAddToBackStack;

	FragmentTransaction(FragmentManager manager, android.app.FragmentTransaction transaction) {
		mManager = manager;
		mTransaction = transaction;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
		mTransaction.add(containerViewId, fragment, tag);
		mAddContainers.add(containerViewId);
		return this;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
		mTransaction.replace(containerViewId, fragment, tag);
		return this;
	}

	public FragmentTransaction remove(Fragment fragment) {
		mTransaction.remove(fragment);
		mRemoved.add(fragment);
		return this;
	}

	public FragmentTransaction show(Fragment fragment) {
		mTransaction.show(fragment);
		return this;
	}

	public FragmentTransaction hide(Fragment fragment) {
		mTransaction.hide(fragment);
		return this;
	}

	public FragmentTransaction addToBackStack(String name) {
		mTransaction.addToBackStack(name);
		mAddToBackStack = true;
		return this;
	}

	public int commit() {
		hideShownFragments();
		return mTransaction.commit();
	}

	public int commitAllowingStateLoss() {
		hideShownFragments();
		return mTransaction.commitAllowingStateLoss();
	}

	/**
	 * Hides the fragments shown in the containers this transaction adds to, so that they stay out of
	 * sight under the new one until the back stack is popped.
	 */
	private void hideShownFragments() {
		// The manager's option is read at commit time, so its value then is what counts.
		if (!mAddToBackStack || !mManager.isHideFragmentInBackStack()) {
			return;
		}
		for (android.app.Fragment fragment : mManager.getPlatformManager().getFragments()) {
			// getId is the container a fragment was added to. Adding to container A hides a shown
			// fragment in A but leaves one in container B alone.
			if (mAddContainers.contains(fragment.getId()) && !fragment.isHidden() && !mRemoved.contains(fragment)) {
				mTransaction.hide(fragment);
			}
		}
	}
}
