package com.bralaren.framework.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bralaren.framework.widget.base.MRelativeLayout;

/**
 * Fragment form of LoadingFragmentActivity: the content view is wrapped with blank, error and
 * loading overlays, and mStatus records which state is shown.
 */
public abstract class LoadingFragment extends BaseFragment {

	public static final int NOTSET = 0;
	public static final int INITIALIZED = 1;
	public static final int LOADING = 2;
	public static final int SUCCESSFUL = 4;
	public static final int ERROR = 5;

	/**
	 * INITIALIZED once onCreateView has built the overlays. onResume auto-loads only from
	 * INITIALIZED or ERROR.
	 */
	protected int mStatus = NOTSET;

	protected View ContentView;
	protected View BlankView;
	protected View LoadingView;
	protected View ErrorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getContentResId(), container, false);
		View root = getContentView(view);
		onFindView(view);
		onBindListener();
		return root;
	}

	/**
	 * Wraps the content in a relative layout with the blank, error and loading views on top, all
	 * MATCH_PARENT and hidden. The loading view is required.
	 */
	private View getContentView(View view) {
		MRelativeLayout root = new MRelativeLayout(getActivity());
		ContentView = view;
		root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		BlankView = getBlankView();
		if (BlankView != null) {
			root.addView(BlankView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			BlankView.setVisibility(View.GONE);
		}

		ErrorView = getErrorView();
		if (ErrorView != null) {
			root.addView(ErrorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ErrorView.setVisibility(View.GONE);
		}

		LoadingView = getLoadingView();
		if (LoadingView == null) throw new IllegalStateException("you should override getLoadingView method");
		root.addView(LoadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LoadingView.setVisibility(View.GONE);

		mStatus = INITIALIZED;
		return root;
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();
		if (ErrorView != null) {
			ErrorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the error view retries the load.
					onApplyData();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mStatus == INITIALIZED || mStatus == ERROR) {
			onApplyData();
		}
	}

	private AlphaAnimation hideAnim;

	/**
	 * Fades a view out over 1000 ms and then sets it GONE.
	 */
	protected void hideViewInAnim(final View view) {
		if (view == null) {
			return;
		}
		if (hideAnim == null) {
			hideAnim = new AlphaAnimation(1f, 0f);
			hideAnim.setDuration(1000);
		}
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(hideAnim);
	}

	/**
	 * Return false to keep the content visible under the loading view.
	 */
	protected boolean hideContentOnAction() {
		return true;
	}

	/**
	 * Blank counts as SUCCESSFUL, so onResume does not reload an empty result.
	 */
	public void gotoBlank() {
		if (LoadingView != null) LoadingView.setVisibility(View.GONE);
		if (ContentView != null) ContentView.setVisibility(View.GONE);
		if (ErrorView != null) ErrorView.setVisibility(View.GONE);
		if (BlankView != null) BlankView.setVisibility(View.VISIBLE);
		mStatus = SUCCESSFUL;
	}

	public void gotoLoading() {
		if (mStatus == LOADING) {
			return;
		}
		if (ContentView != null) ContentView.setVisibility(hideContentOnAction() ? View.GONE : View.VISIBLE);
		if (BlankView != null) BlankView.setVisibility(View.GONE);
		if (ErrorView != null) ErrorView.setVisibility(View.GONE);
		// A fade still running from the last state would hide the loading view when it ends.
		if (LoadingView != null) LoadingView.clearAnimation();
		if (LoadingView != null) LoadingView.setVisibility(View.VISIBLE);
		mStatus = LOADING;
	}

	public void gotoError() {
		if (mStatus == ERROR) {
			return;
		}
		hideViewInAnim(LoadingView);
		if (ContentView != null) ContentView.setVisibility(View.GONE);
		if (BlankView != null) BlankView.setVisibility(View.GONE);
		if (ErrorView != null) ErrorView.setVisibility(View.VISIBLE);
		mStatus = ERROR;
	}

	public void gotoSuccessful() {
		// The fade runs only on a real transition.
		if (mStatus != SUCCESSFUL) {
			hideViewInAnim(LoadingView);
		} else if (LoadingView != null) {
			LoadingView.setVisibility(View.GONE);
		}
		if (BlankView != null) BlankView.setVisibility(View.GONE);
		if (ErrorView != null) ErrorView.setVisibility(View.GONE);
		if (ContentView != null) ContentView.setVisibility(View.VISIBLE);
		mStatus = SUCCESSFUL;
	}

	/**
	 * Loads the data. Called on resume and when the error view is tapped. An override must end in
	 * another state, or mStatus stays LOADING.
	 */
	public void onApplyData() {
		gotoLoading();
	}

	protected View getLoadingView() {
		return null;
	}

	protected View getErrorView() {
		return null;
	}

	protected View getBlankView() {
		return null;
	}
}
