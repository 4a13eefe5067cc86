/*
 * Like LoadingView, this is a progress indicator with a description bound to a String item, but it
 * uses its own layout and background colour. It has no fallback text: the item is shown exactly as
 * given. It also consumes every touch event, so taps on it are not passed to the views behind it.
 * onFindView must run before onApplyTheme and onApplyData, which use the fields it sets.
 */
package com.cyriren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralaren.framework.manager.ThemeHelper;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.R;

public class LoadingView2 extends MRelativeLayout<String> {
	private ProgressBar mProgressBar;
	private TextView tvDesc;

	public LoadingView2(Context context) {
		super(context);
	}

	public LoadingView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.widget_loadingview2;
	}

	@Override
	protected void initializeLayout(Context context) {
		super.initializeLayout(context);
		// The base initialisation runs first; the background colour is applied after it.
		setBackgroundResource(R.color.widget_loadingview2_bg);
	}
	
	@Override
	protected void onFindView() {
		mProgressBar = (ProgressBar) findViewById(R.id.loadingview_prg);
		tvDesc = (TextView) findViewById(R.id.loadingview_desc);
	}

	@Override
	public void onApplyTheme(String currentTheme) {
		ThemeHelper.setTextColor(tvDesc, R.color.widget_errorview_desc);
		ThemeHelper.setBackgroundResourceID(mProgressBar, R.drawable.widget_loadingview_prg_bg);
		ThemeHelper.setIndeterminateDrawable(mProgressBar, R.drawable.widget_loadingview_prg_overly);
	}

	@Override
	protected void onBindListener() {
		
	}

	@Override
	protected void onApplyData() {
		// A null item sets empty text on the TextView, because no default text is substituted
		// here.
		tvDesc.setText(mDataItem);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event consumes all touches on this view.
		return true;
	}
}
