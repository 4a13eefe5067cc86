package com.bralaren.framework.fragment;

import android.view.KeyEvent;

import com.bralaren.framework.activity.BaseActivity;

import java.util.List;

/**
 * Base of the framework's fragment activities: BaseActivity plus the fragment manager and key
 * events offered to the current fragment first.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

	// Made with the activity, so getSupportFragmentManager also works in a subclass constructor.
	private final FragmentManager mFragmentManager = new FragmentManager(this);

	public FragmentManager getSupportFragmentManager() {
		return mFragmentManager;
	}

	/**
	 * The fragment that gets keys first. By default the last added fragment that is not hidden.
	 */
	public Fragment getCurrentFragment() {
		List<android.app.Fragment> fragments = getFragmentManager().getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			android.app.Fragment fragment = fragments.get(i);
			if (fragment instanceof Fragment && fragment.isAdded() && !fragment.isHidden()) {
				return (Fragment) fragment;
			}
		}
		return null;
	}

	/**
	 * Offers the key to the current fragment. Returns true when the fragment used it.
	 */
	protected boolean onKeyDownChild(int keyCode, KeyEvent event) {
		Fragment fragment = getCurrentFragment();
		return fragment instanceof BaseFragment && ((BaseFragment) fragment).onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onKeyDownChild(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Pops the fragment back stack first, as the support FragmentActivity did.
		android.app.FragmentManager fm = getFragmentManager();
		if (fm.isStateSaved() || !fm.popBackStackImmediate()) {
			super.onBackPressed();
		}
	}
}
