/*
 * Base class for the app's loading layouts. It supplies the app's loading, error and blank views
 * to MLoadingLayout and makes a tap on the blank view call onApplyData, which loads again.
 * setLoadingDesc and setErrorDesc cast the inherited LoadingView and ErrorView fields, so they
 * rely on those fields holding the view types built here.
 */
package com.cyriren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bralaren.framework.widget.MLoadingLayout;

public abstract class LoadingLayout extends MLoadingLayout {
	public LoadingLayout(Context context) {
		super(context);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();
		// Guarded because BlankView may be null.
		if (BlankView != null) {
			BlankView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onApplyData();
				}
			});
		}
	}

	@Override
	protected View getLoadingView() {
		LoadingView loadingView = new LoadingView(mContext);
		// getLoadingText returns null by default, and LoadingView then falls back to its default
		// description.
		loadingView.setDataSource(getLoadingText());
		return loadingView;
	}
	
	@Override
	protected View getErrorView() {
		return new ErrorView(getContext());
	}

	@Override
	protected View getBlankView() {
		return new BlankView(getContext());
	}

	@Override
	public void onApplyTheme(String currentTheme) {

	}

	protected String getLoadingText() {
		return null;
	}

	public void setLoadingDesc(String desc) {
		((LoadingView) LoadingView).setDataSource(desc);
	}
	
	public void setErrorDesc(String desc) {
		((ErrorView) ErrorView).setErrorDesc(desc);
	}
}
