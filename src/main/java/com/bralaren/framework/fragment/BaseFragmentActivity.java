package com.bralaren.framework.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralaren.framework.manager.ITheme;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.ITaskContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the framework's fragment activities. Same hooks as BaseActivity, plus the fragment
 * manager and key events offered to the current fragment first.
 */
public abstract class BaseFragmentActivity extends Activity implements ITaskContext, ITheme {

	// Made with the activity, so getSupportFragmentManager also works in a subclass constructor.
	private final FragmentManager mFragmentManager = new FragmentManager(this);
	private final Set<ITask> mTasks = new LinkedHashSet<ITask>();

	public FragmentManager getSupportFragmentManager() {
		return mFragmentManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onQueryArguments(getIntent());
	}

	/**
	 * Reads the arguments of the intent that started this activity, before the content is set.
	 */
	protected void onQueryArguments(Intent intent) {
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onFindView();
		onBindListener();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onFindView();
		onBindListener();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onFindView();
		onBindListener();
	}

	protected void onFindView() {
	}

	protected void onBindListener() {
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

	@Override
	public void onApplyTheme(String theme) {
	}

	@Override
	public void registTask(ITask task) {
		synchronized (mTasks) {
			mTasks.add(task);
		}
	}

	@Override
	public void unregistTask(ITask task) {
		synchronized (mTasks) {
			mTasks.remove(task);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled task may unregister itself, so the set is copied first.
		ArrayList<ITask> tasks;
		synchronized (mTasks) {
			tasks = new ArrayList<ITask>(mTasks);
			mTasks.clear();
		}
		for (ITask task : tasks) {
			task.cancel();
		}
	}
}
