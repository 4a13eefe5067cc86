/*
 * Uses LoadingView2 as the loading view and returns false from hideContentOnAction, leaving all
 * else to its parent.
 */
package com.cyriren.activity;

import android.view.View;

import com.cyriren.widget.LoadingView2;

public class LoadingActivity2 extends com.cyriren.activity.LoadingActivity {

	@Override
	protected View getLoadingView() {
		return new LoadingView2(this);
	}
	
	@Override
	protected boolean hideContentOnAction() {
		return false;
	}
}
