package com.cyriren.fragment;

import android.os.Bundle;

import com.bralaren.framework.activity.slidemenu.SlidingActivityHelper;
import com.bralaren.framework.activity.slidemenu.SlidingActivityBase;
import com.bralaren.framework.fragment.BaseFragment;
import com.bralaren.framework.widget.slidemenu.SlidingMenu;
import com.cyriren.R;

/**
 * Fragment activity whose content slides over a menu. The subclass sets both the content and the
 * menu; addFragment and replaceFragment use R.id.home.
 */
public class SlidingFragmentActivity extends BaseFragmentActivity implements SlidingActivityBase {

	protected SlidingActivityHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new SlidingActivityHelper(this);
	}

	/**
	 * No root fragment: the subclass adds its own.
	 */
	@Override
	protected BaseFragment getRootFragment() {
		return null;
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.home;
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		mHelper.setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mHelper.getSlidingMenu();
	}

	@Override
	public void toggle() {
		mHelper.toggle();
	}

	@Override
	public void showContent() {
		mHelper.showContent();
	}
}
