package com.bralaren.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bralaren.framework.manager.ITheme;
import com.bralaren.framework.manager.ThemeManager;
import com.bralaren.framework.widget.base.MRelativeLayout;

/**
 * View twin of activity.LoadingActivity: the content view from getLayoutResId (when positive) or
 * getLayoutView, covered by blank, error and loading overlays. The first attach to a window starts
 * onApplyData; a tap on the error view starts it again.
 * It is not an ILayoutView: subclasses such as the app's LoadingGridView declare their own
 * getDataSource().
 */
public class MLoadingLayout extends MRelativeLayout implements ITheme {

	public static final int NOTSET = 0;
	public static final int INITIALIZED = 1;
	public static final int LOADING = 2;
	public static final int SUCCESSFUL = 4;
	public static final int ERROR = 5;

	protected int mStatus = NOTSET;

	protected Context mContext;

	protected View ContentView;
	protected View BlankView;
	protected View LoadingView;
	protected View ErrorView;

	/**
	 * Set once the first attach has started the automatic load.
	 */
	protected boolean mAutoLoaded;

	private AlphaAnimation hideAnim;

	public MLoadingLayout(Context context) {
		super(context);
		initializeLayout(context);
	}

	public MLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeLayout(context);
	}

	public MLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeLayout(context);
	}

	/**
	 * Runs from the constructors, before subclass field initializers; nothing is loaded here.
	 */
	protected void initializeLayout(Context context) {
		mContext = context;
		seContentView();
		onBindListener();
		mProxy.onChangeTheme(ThemeManager.get().getTheme());
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Builds the content and the overlays; a resource id of 0 is never inflated.
	 */
	protected void seContentView() {
		int layoutResId = getLayoutResId();
		ContentView = layoutResId > 0 ? inflateView(layoutResId) : getLayoutView();
		if (ContentView != null) {
			addView(ContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// The resource id wins over the factory method. Overlays go blank, error, then loading, so
		// the loading view is drawn on top.
		int blankResId = getBlankResId();
		BlankView = blankResId != 0 ? inflateView(blankResId) : getBlankView();
		addOverlay(BlankView);

		int errResId = getErrorResId();
		ErrorView = errResId != 0 ? inflateView(errResId) : getErrorView();
		addOverlay(ErrorView);

		int loadingResId = getLoadingResId();
		// Optional here, unlike LoadingActivity: AlbumView and BucketView supply none.
		LoadingView = loadingResId != 0 ? inflateView(loadingResId) : getLoadingView();
		addOverlay(LoadingView);

		mStatus = INITIALIZED;
	}

	private View inflateView(int resId) {
		return LayoutInflater.from(mContext).inflate(resId, this, false);
	}

	private void addOverlay(View view) {
		if (view != null) {
			addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mAutoLoaded) {
			mAutoLoaded = true;
			if (mStatus == INITIALIZED || mStatus == ERROR) {
				onApplyData();
			}
		}
	}

	protected int getLayoutResId() {
		return 0;
	}

	/**
	 * Content factory, used when getLayoutResId returns 0.
	 */
	protected View getLayoutView() {
		return null;
	}

	protected void onBindListener() {
		if (ErrorView != null) {
			ErrorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clicking the error view retries the load.
					onApplyData();
				}
			});
		}
	}

	/**
	 * Only switches to the loading state; overrides start the real load and end in another state.
	 */
	public void onApplyData() {
		gotoLoading();
	}

	@Override
	public void onApplyTheme(String theme) {
	}

	protected boolean hideContentOnAction() {
		return true;
	}

	protected void hideViewInAnim(final View view) {
		if (view != null) {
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
	}

	public void gotoBlank() {
		if (LoadingView != null) LoadingView.setVisibility(View.GONE);
		if (ContentView != null) ContentView.setVisibility(View.GONE);
		if (ErrorView != null) ErrorView.setVisibility(View.GONE);
		if (BlankView != null) BlankView.setVisibility(View.VISIBLE);
		mStatus = SUCCESSFUL;
	}

	public void gotoLoading() {
		if (mStatus == LOADING)
			return;
		if (ContentView != null) ContentView.setVisibility(hideContentOnAction() ? View.GONE : View.VISIBLE);
		if (BlankView != null) BlankView.setVisibility(View.GONE);
		if (ErrorView != null) ErrorView.setVisibility(View.GONE);
		// A fade still running from the last state would hide the loading view when it ends.
		if (LoadingView != null) LoadingView.clearAnimation();
		if (LoadingView != null) LoadingView.setVisibility(View.VISIBLE);
		mStatus = LOADING;
	}

	public void gotoError() {
		if (mStatus == ERROR)
			return;
		hideViewInAnim(LoadingView);
		if (ContentView != null) ContentView.setVisibility(View.GONE);
		if (BlankView != null) BlankView.setVisibility(View.GONE);
		if (ErrorView != null) ErrorView.setVisibility(View.VISIBLE);
		mStatus = ERROR;
	}

	public void gotoSuccessful() {
		// The fade runs only when coming from another state.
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
