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

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Return false to load by hand instead of in onResume.
	 */
	protected boolean getAutoLoading() {
		return true;
	}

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
	 * MATCH_PARENT and hidden. A non-zero resource id wins over the get*View hook. The loading view
	 * is required.
	 */
	private View getContentView(View view) {
		MRelativeLayout root = new MRelativeLayout(getActivity());
		// A view made again (after the fragment was detached) gets new overlays.
		BlankView = ErrorView = LoadingView = null;
		ContentView = view;
		root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		int blankResId = getBlankResId();
		if (blankResId != 0) BlankView = LayoutInflater.from(getActivity()).inflate(blankResId, null, false);
		if (BlankView == null) BlankView = getBlankView();
		if (BlankView != null) {
			root.addView(BlankView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			BlankView.setVisibility(View.GONE);
		}

		int errResId = getErrorResId();
		if (errResId != 0) ErrorView = LayoutInflater.from(getActivity()).inflate(errResId, null, false);
		if (ErrorView == null) ErrorView = getErrorView();
		if (ErrorView != null) {
			root.addView(ErrorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ErrorView.setVisibility(View.GONE);
		}

		int loadingResId = getLoadingResId();
		if (loadingResId != 0) LoadingView = LayoutInflater.from(getActivity()).inflate(loadingResId, null, false);
		if (LoadingView == null) LoadingView = getLoadingView();
		if (LoadingView == null) throw new IllegalStateException("you should override getLoadingResId or getLoadingView method");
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
		if (getAutoLoading() && (mStatus == INITIALIZED || mStatus == ERROR)) {
			onApplyData();
		}
	}

	private AlphaAnimation hideAnim;

	/**
	 * Fades a view out over 1000 ms and then sets it GONE.
	 */
	protected void hideViewInAnim(final View view, final Animation.AnimationListener l) {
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
				if (l != null) l.onAnimationStart(animation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (l != null) l.onAnimationRepeat(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				if (l != null) l.onAnimationEnd(animation);
			}
		});
		view.startAnimation(hideAnim);
	}

	protected boolean useAnimation() {
		return true;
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
		gotoError(null);
	}

	public void gotoError(Animation.AnimationListener l) {
		if (mStatus == ERROR) {
			return;
		}
		if (useAnimation()) {
			hideViewInAnim(LoadingView, l);
		} else if (LoadingView != null) {
			LoadingView.setVisibility(View.GONE);
		}
		if (ContentView != null) ContentView.setVisibility(View.GONE);
		if (BlankView != null) BlankView.setVisibility(View.GONE);
		if (ErrorView != null) ErrorView.setVisibility(View.VISIBLE);
		mStatus = ERROR;
	}

	public void gotoSuccessful() {
		gotoSuccessful(null);
	}

	public void gotoSuccessful(Animation.AnimationListener l) {
		// The fade runs only on a real transition.
		if (useAnimation() && mStatus != SUCCESSFUL) {
			hideViewInAnim(LoadingView, l);
		} else if (LoadingView != null) {
			LoadingView.setVisibility(View.GONE);
		}
		if (BlankView != null) BlankView.setVisibility(View.GONE);
		if (ErrorView != null) ErrorView.setVisibility(View.GONE);
		if (ContentView != null) ContentView.setVisibility(View.VISIBLE);
		mStatus = SUCCESSFUL;
	}

	/**
	 * Loads the data. Called on resume (see getAutoLoading) and when the error view is tapped. An
	 * override must end in another state, or mStatus stays LOADING.
	 */
	public void onApplyData() {
		gotoLoading();
	}

	protected int getLoadingResId() {
		return 0;
	}

	protected View getLoadingView() {
		return null;
	}

	protected int getErrorResId() {
		return 0;
	}

	protected View getErrorView() {
		return null;
	}

	protected int getBlankResId() {
		return 0;
	}

	protected View getBlankView() {
		return null;
	}
}
