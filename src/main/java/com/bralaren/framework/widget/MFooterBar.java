/*
 * Paged-list footer that inflates widget_footerbar through its MRelativeLayout base. It switches
 * between two states: the spinner with the loading label, or the all-loaded text. showLoading,
 * showLoadAll and setLoadAllDesc use the three fields filled in onFindView.
 */
package com.bralaren.framework.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bralaren.framework.R;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;

/**
 * Default list footer: a spinner with the "loading" label, or the "all loaded" text.
 */
public class MFooterBar extends MRelativeLayout<Void> implements IFooterBar {
	protected View mProgress;
	protected TextView mLoadingText, mLoadAllText;

	public MFooterBar(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.widget_footerbar;
	}

	@Override
	protected void onFindView() {
		mProgress = findViewById(R.id.pull_to_refresh_progress);
		mLoadingText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mLoadAllText = (TextView) findViewById(R.id.pull_to_refresh_loadall);
	}

	/**
	 * Nothing is bound, loaded or themed here; the footer is driven only through IFooterBar calls
	 * and setLoadAllDesc.
	 */
	@Override
	protected void onBindListener() {
	}

	@Override
	protected void onApplyData() {
	}

	@Override
	public void onApplyTheme(String theme) {
	}

	@Override
	public void showLoading() {
		// Either show call sets all three views, so exactly one state is visible afterwards
		// whatever the previous state was.
		mProgress.setVisibility(View.VISIBLE);
		mLoadingText.setVisibility(View.VISIBLE);
		mLoadAllText.setVisibility(View.GONE);
	}

	@Override
	public void showLoadAll() {
		mProgress.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
		mLoadAllText.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the "all loaded" text.
	 */
	public void setLoadAllDesc(String desc) {
		// Changes only the text. The view stays hidden until showLoadAll makes it visible.
		mLoadAllText.setText(desc);
	}
}
