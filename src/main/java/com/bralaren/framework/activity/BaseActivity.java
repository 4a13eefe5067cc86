package com.bralaren.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralaren.framework.manager.ITheme;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.ITaskContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the framework's activities. The intent is read in onCreate, the views are looked up and
 * bound after each setContentView, and the tasks still running are cancelled in onDestroy.
 */
public abstract class BaseActivity extends Activity implements ITaskContext, ITheme {

	private final Set<ITask> mTasks = new LinkedHashSet<ITask>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the subclass sets its content, so onFindView can use the arguments.
		onQueryArguments(getIntent());
	}

	/**
	 * Reads the arguments of the intent that started this activity.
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

	public void showToastMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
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
