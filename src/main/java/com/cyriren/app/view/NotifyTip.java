/*
 * A notice bar bound to a CharSequence. It shows the text when the text is non-empty, hides for
 * null or empty text, and hides on any touch.
 */
package com.cyriren.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.R;

public class NotifyTip extends MRelativeLayout<CharSequence> {

	private TextView tvNotify;

	public NotifyTip(Context context) {
		super(context);
	}

	public NotifyTip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.view_notify_tip;
	}

	@Override
	protected void onFindView() {
		tvNotify = (TextView) findViewById(R.id.tvnotify);
	}

	@Override
	protected void onBindListener() {
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setVisibility(View.GONE);
				// The bar hides on the first touch event of any action, and returning false leaves
				// the event unconsumed.
				return false;
			}
		});
	}

	@Override
	public void onApplyTheme(String theme) {
	}

	@Override
	protected void onApplyData() {
		// TextUtils.isEmpty treats both null and zero length as empty.
		if (TextUtils.isEmpty(mDataItem))
			setVisibility(View.GONE);
		else {
			setVisibility(View.VISIBLE);
			tvNotify.setText(mDataItem);
		}
	}
}
