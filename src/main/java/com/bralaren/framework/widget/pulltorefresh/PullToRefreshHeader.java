/*
 * Inflates the header layout and switches it between three states: pull, release and refreshing.
 * The constructor picks the pull label and arrow from the mode and calls reset. Callers then move
 * through pullToRefresh, releaseToRefresh and refreshing, and call reset to return to the pull
 * state.
 */
package com.bralaren.framework.widget.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaren.framework.R;

/**
 * Header shown while pulling: an arrow and a label for "pull", "release" and "refreshing".
 * Mode 1 pulls down, any other mode pulls up.
 */
public class PullToRefreshHeader extends FrameLayout {
	protected ImageView mImage;
	protected View mProgress;
	protected TextView mText;
	protected String mPullLabel, mReleaseLabel, mRefreshingLabel;

	public PullToRefreshHeader(Context context, int mode) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, true);
		mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgress = findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		boolean down = mode == 1;
		mPullLabel = context.getString(down ? R.string.pull_to_refresh_pulldown_label : R.string.pull_to_refresh_pullup_label);
		mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		mImage.setImageResource(down ? R.drawable.widget_pulltorefresh_down_arrow : R.drawable.widget_pulltorefresh_up_arrow);
		reset();
	}

	/**
	 * Unlike pullToRefresh, this also shows the arrow again and hides the progress view. Those two
	 * are changed only by refreshing.
	 */
	public void reset() {
		mText.setText(mPullLabel);
		mImage.setRotation(0);
		mImage.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
	}

	public void pullToRefresh() {
		mText.setText(mPullLabel);
		mImage.setRotation(0);
	}

	public void releaseToRefresh() {
		mText.setText(mReleaseLabel);
		// Turning the arrow half a turn points it the other way, showing that letting go starts
		// the refresh.
		mImage.setRotation(180);
	}

	public void refreshing() {
		mText.setText(mRefreshingLabel);
		// The arrow stays hidden and the progress view shown until reset is called.
		mImage.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
	}
}
