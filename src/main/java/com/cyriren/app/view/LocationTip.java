/*
 * A small banner that shows the current address from AppLocation whenever its data is applied. It
 * hides itself 6000 ms later through a handler message, or at once when touched. Each apply
 * cancels any pending hide, so the timer starts again.
 */
package com.cyriren.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.AppLocation;
import com.cyriren.R;

public class LocationTip extends MRelativeLayout<Void> {

	private static final int WHAT_HIDE = 0;
	/**
	 * This value is a delay in milliseconds, not a message code.
	 */
	private static final int WHAT_DELAY = 6000;

	private TextView tvAddr;

	public LocationTip(Context context) {
		super(context);
	}

	public LocationTip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.view_location_tip;
	}

	@Override
	protected void onFindView() {
		tvAddr = (TextView) findViewById(R.id.tvaddr);
	}

	@Override
	protected void onBindListener() {
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pending hide is cancelled so a stale message does not fire later. Returning
				// true consumes the touch.
				mHandler.removeMessages(WHAT_HIDE);
				setVisibility(View.GONE);
				return true;
			}
		});
	}

	@Override
	public void onApplyTheme(String theme) {
	}

	@Override
	protected void onApplyData() {
		setVisibility(View.VISIBLE);
		tvAddr.setText(AppLocation.get().getAddrStr());
		// Removing before sending keeps hides from stacking: an apply at 0 s and another at 4 s
		// hide the banner at 10 s.
		mHandler.removeMessages(WHAT_HIDE);
		mHandler.sendEmptyMessageDelayed(WHAT_HIDE, WHAT_DELAY);
	}

	/**
	 * new Handler() binds to the Looper of the thread that creates the view.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case WHAT_HIDE:
					setVisibility(View.GONE);
					break;
			}
		}
	};
}
