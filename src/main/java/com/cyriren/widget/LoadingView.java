/*
 * A progress indicator with one description line, bound to a String item: the item is the text,
 * and a null or empty item shows the default loading string. The layout comes from
 * widget_loadingview. onFindView fills the fields that onApplyTheme and onApplyData use, so it
 * must run before either of them.
 */
package com.cyriren.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralaren.framework.manager.ThemeHelper;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.R;

public class LoadingView extends MRelativeLayout<String> {
	private ProgressBar mProgressBar;
	private TextView tvDesc;

	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.widget_loadingview;
	}

	@Override
	protected void onFindView() {
		mProgressBar = (ProgressBar) findViewById(R.id.loadingview_prg);
		tvDesc = (TextView) findViewById(R.id.loadingview_desc);

	}

	@Override
	public void onApplyTheme(String currentTheme) {
		// Uses the error view's description colour for this text.
		ThemeHelper.setTextColor(tvDesc, R.color.widget_errorview_desc);
		ThemeHelper.setBackgroundResourceID(mProgressBar, R.drawable.widget_loadingview_prg_bg);
		ThemeHelper.setIndeterminateDrawable(mProgressBar, R.drawable.widget_loadingview_prg_overly);
	}

	@Override
	protected void onBindListener() {

	}

	@Override
	protected void onApplyData() {
		// TextUtils.isEmpty treats both null and "" as empty, so either case shows
		// widget_loadingview_desc.
		if (!TextUtils.isEmpty(mDataItem)) {
			tvDesc.setText(mDataItem);
		} else {
			tvDesc.setText(R.string.widget_loadingview_desc);
		}
	}
}
