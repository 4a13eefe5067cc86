/*
 * A LoadingLayout variant that uses LoadingView2 as its loading view and returns false from
 * hideContentOnAction.
 */
package com.cyriren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class LoadingLayout2 extends LoadingLayout {

	public LoadingLayout2(Context context) {
		super(context);
	}

	public LoadingLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingLayout2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View getLoadingView() {
		// LoadingView2 consumes every touch event it receives.
		return new LoadingView2(getContext());
	}
	
	@Override
	protected boolean hideContentOnAction() {
		return false;
	}
}
