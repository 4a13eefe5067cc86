/*
 * Lays out a progress bar and its percent text from widget_loadingbar and hands both out through
 * getters, so the caller sets the progress and text itself. It carries no data, so its bind and
 * apply hooks are empty.
 */
package com.cyriren.widget;

import android.content.Context;

import com.bralaren.framework.manager.ThemeHelper;
import com.bralaren.framework.widget.base.MProgressBar;
import com.bralaren.framework.widget.base.MTextView;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.R;

/**
 * Download progress bar with a percent text, shown over an image while it loads.
 */
public class LoadingBar extends MRelativeLayout<Void> {

	/**
	 * Both views are null until onFindView runs.
	 */
	private MProgressBar mProgressBar;
	private MTextView mProgressText;

	public LoadingBar(Context context) {
		super(context);
	}

	public MProgressBar getProgressBar() {
		return mProgressBar;
	}

	public MTextView getProgressText() {
		return mProgressText;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.widget_loadingbar;
	}

	@Override
	protected void onFindView() {
		mProgressBar = (MProgressBar) findViewById(R.id.loadingbar_prg);
		mProgressText = (MTextView) findViewById(R.id.loadingbar_txt);
	}

	@Override
	protected void onBindListener() {

	}

	@Override
	protected void onApplyData() {

	}

	@Override
	public void onApplyTheme(String theme) {
		// The theme name is not used; the percent text always gets the colour resource.
		ThemeHelper.setTextColor(mProgressText, R.color.widget_loadingbar_percent);
	}
}
