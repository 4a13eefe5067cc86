package com.cyriren.fragment;

import android.os.Bundle;

import com.bralaren.framework.fragment.BaseFragment;
import com.bralaren.framework.fragment.FragmentManager;
import com.bralaren.framework.fragment.FragmentTransaction;
import com.cyriren.R;

/**
 * Hosts fragments created from their class. When getRootFragment returns one, the content is
 * fragment_base and the fragment goes into R.id.container under the tag "root".
 */
public abstract class BaseFragmentActivity extends com.bralaren.framework.fragment.BaseFragmentActivity implements IFragmentActivity {

	public BaseFragmentActivity() {
		// A fragment added on the back stack hides the ones it covers until it is popped.
		super.getSupportFragmentManager().hideFragmentInBackStack(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after onQueryArguments, so the root fragment can use the intent's extras.
		BaseFragment fragment = getRootFragment();
		if (fragment != null) {
			setContentView(R.layout.fragment_base);
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager.findFragmentByTag("root") == null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(R.id.container, fragment, "root");
				ft.commit();
			}
		}
	}

	/**
	 * Return null to set the content and add fragments yourself.
	 */
	protected abstract BaseFragment getRootFragment();

	/**
	 * The container that addFragment and replaceFragment use.
	 */
	protected int getFragmentContainerId() {
		return R.id.container;
	}

	@Override
	public <T extends BaseFragment> T addFragment(Class<T> fragmentClass, String tag) {
		return addFragment(fragmentClass, tag, false, false, true, false);
	}

	@Override
	public <T extends BaseFragment> T addFragment(Class<T> fragmentClass, String tag, boolean removePrevFragment, boolean allowingStateLoss, boolean addToBack, boolean animation) {
		return commitFragment(false, fragmentClass, tag, removePrevFragment, allowingStateLoss, addToBack);
	}

	@Override
	public <T extends BaseFragment> T replaceFragment(Class<T> fragmentClass, String tag) {
		return replaceFragment(fragmentClass, tag, false, false, false, false);
	}

	@Override
	public <T extends BaseFragment> T replaceFragment(Class<T> fragmentClass, String tag, boolean removePrevFragment, boolean allowingStateLoss, boolean addToBack, boolean animation) {
		return commitFragment(true, fragmentClass, tag, removePrevFragment, allowingStateLoss, addToBack);
	}

	/**
	 * Creates the fragment with its public no-arg constructor. removePrevFragment first removes the
	 * fragment already held under tag. The animation flag has no effect: the fragment transaction
	 * offers no animations.
	 */
	private <T extends BaseFragment> T commitFragment(boolean replace, Class<T> fragmentClass, String tag, boolean removePrevFragment, boolean allowingStateLoss, boolean addToBack) {
		T fragment;
		try {
			fragment = fragmentClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + fragmentClass.getName(), e);
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		BaseFragment prevFragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
		if (removePrevFragment && prevFragment != null) {
			ft.remove(prevFragment);
		}
		if (replace) {
			ft.replace(getFragmentContainerId(), fragment, tag);
		} else {
			ft.add(getFragmentContainerId(), fragment, tag);
		}
		if (addToBack) {
			ft.addToBackStack(tag);
		}
		if (allowingStateLoss) {
			ft.commitAllowingStateLoss();
		} else {
			ft.commit();
		}
		return fragment;
	}
}
