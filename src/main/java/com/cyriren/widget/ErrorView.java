/*
 * Error placeholder view that inflates widget_errorview and themes its description, reload text
 * and network-settings button. Callers can change the description. The button opens the device's
 * network settings through OSUtils, while the reload text gets no listener here.
 */
package com.cyriren.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralaren.framework.manager.ThemeHelper;
import com.bralaren.framework.utils.OSUtils;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.R;

public class ErrorView extends MRelativeLayout<Void> {

	private TextView mErrorDesc;
	private TextView mErrorReload;
	private Button mErrorGotoNetSet;

	public ErrorView(Context context) {
        super(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_errorview;
    }

    @Override
    protected void onFindView() {
        mErrorDesc = (TextView) findViewById(R.id.errorview_desc);
        mErrorReload = (TextView) findViewById(R.id.errorview_clickreload);
        mErrorGotoNetSet = (Button) findViewById(R.id.errorview_gotonetset);
    }

    /**
     * Relies on the fields set in onFindView. The button takes its own colour resource.
     */
    @Override
    public void onApplyTheme(String theme) {
        ThemeHelper.setTextColor(mErrorDesc, R.color.widget_errorview_desc);
        ThemeHelper.setTextColor(mErrorReload, R.color.widget_errorview_desc);
        ThemeHelper.setTextColor(mErrorGotoNetSet, R.color.widget_errorview_gotonetset);
	}

	@Override
	protected void onBindListener() {
		mErrorGotoNetSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OSUtils.gotoNetSetting(getContext());
			}
		});
	}

	@Override
	protected void onApplyData() {

	}
	
	/**
	 * A null or empty description restores the default widget_errorview_desc text, so passing an
	 * empty string resets a custom message.
	 */
	public void setErrorDesc(String desc) {
		if (!TextUtils.isEmpty(desc)) {
			mErrorDesc.setText(desc);
		} else {
			mErrorDesc.setText(R.string.widget_errorview_desc);
		}
	}
	
}
