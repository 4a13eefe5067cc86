/*
 * Wraps whatever content view a subclass sets in a relative layout, with optional blank and error
 * overlays and a required loading overlay stacked on top. It switches among them as a small state
 * machine kept in mStatus. Each setContentView overload goes through getContentView, which builds
 * the overlays, hides them and sets the status to INITIALIZED. onResume calls onApplyData when
 * auto-loading is on and the status is INITIALIZED or ERROR, and a click on the error overlay
 * calls it again. onApplyData itself only shows the loading overlay, and the goto methods move
 * between states, optionally fading the loading overlay out.
 */
package com.bralaren.framework.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bralaren.framework.widget.base.MRelativeLayout;

public abstract class LoadingActivity extends BaseActivity{

	/*************************************状态*********************************************/
	/**
	 * 未设置
	 */
	public static final int NOTSET = 0;
	/**
	 * 初始化完成
	 */
	public static final int INITIALIZED = 1;
	/**
	 * 加载中
	 */
	public static final int LOADING = 2;
	/**
	 * 加载成功
	 */
	public static final int SUCCESSFUL = 4;
	/**
	 * 加载失败
	 */
	public static final int ERROR = 5;
	
	/**
	 * Starts at NOTSET; gotoBlank also records SUCCESSFUL, so a blank screen is not reloaded on
	 * resume.
	 */
	protected int mStatus = NOTSET;
	
	public int getStatus(){
		return mStatus;
	}
	
	/************************************基本View********************************************/

	protected View ContentView;
	/**
	 * Any overlay may be null except LoadingView, which getContentView always sets or else throws.
	 */
	protected View BlankView;
	protected View LoadingView;
	protected View ErrorView;
	/**********************************************************************************/
	
	/**
	 * 子类如果需要手动加载数据，可重写该方法，使这里不自动加载数据
	 * @return
	 */
	protected boolean getAutoLoading(){
		return true;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent, so the wrapper supplies the match_parent size when it adds the
		// view.
		View view = inflater.inflate(layoutResID, null, false);
		super.setContentView(getContentView(view));
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(getContentView(view));	
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(getContentView(view), params);
	}
	
	private View getContentView(View view){
		// 以MRelativeLayout包裹内容View，并在其上叠加空白、错误及加载View
		MRelativeLayout root = new MRelativeLayout(getBaseContext());
		ContentView = view;
		// Content goes in first, so the overlays added after it draw above it.
		root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Each wrapper gets its own overlays; those of an earlier one still sit in it.
		BlankView = ErrorView = LoadingView = null;
		
		int blankResId = getBlankResId();
		// A non-zero resource id wins; the getter is used only when the id is 0 or inflation gives
		// null.
		if(blankResId != 0) BlankView = LayoutInflater.from(this).inflate(blankResId, null, false);
		if(BlankView == null) BlankView = getBlankView();
		if(BlankView != null){
			root.addView(BlankView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			BlankView.setVisibility(View.GONE);
		}
		
		int errResId = getErrorResId();
		if(errResId != 0) ErrorView = LayoutInflater.from(this).inflate(errResId, null, false);
		if(ErrorView == null) ErrorView = getErrorView(); 
		if(ErrorView != null){
			root.addView(ErrorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ErrorView.setVisibility(View.GONE);
		}

		int loadingResId = getLoadingResId();
		if (loadingResId != 0) LoadingView = LayoutInflater.from(this).inflate(loadingResId, null, false);
		if (LoadingView == null) LoadingView = getLoadingView();
		// The loading overlay is required, so this is thrown from setContentView when neither way
		// gives one.
		if (LoadingView == null) throw new IllegalStateException("you should override getLoadingResId or getLoadingView method");
		root.addView(LoadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LoadingView.setVisibility(View.GONE);

		// Calling setContentView again resets the status, so the next onResume loads again.
		mStatus = INITIALIZED;
		
		return root;
	}
	
	@Override
	protected void onBindListener() {
		super.onBindListener();
		
		// A click listener is set only if setContentView has already built the error overlay.
		if(ErrorView!=null){
			ErrorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onApplyData();
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Example: the first resume after setContentView sees INITIALIZED and loads; after
		// gotoSuccessful or gotoBlank no reload happens; after gotoError every resume loads again.
		if(getAutoLoading() 
				&& (mStatus == INITIALIZED || mStatus == ERROR)){
			onApplyData();
		}
	}
	
	/**
	 * 是否使用动画，子类可重写此方法以禁用动画
	 * @return
	 */
	protected boolean useAnimation(){
		return true;
	}
	
	protected boolean hideContentOnAction(){
		return true;
	}
	
	/**
	 * Built once and reused; each call sets a new listener bound to that call's view.
	 */
	private AlphaAnimation hideAnim;
	
	protected void hideViewInAnim(final View view, final Animation.AnimationListener l){
		if(view != null){
			if(hideAnim == null){
				hideAnim = new AlphaAnimation(1f, 0f);
				// Fades from fully opaque to transparent over 1000 ms.
				hideAnim.setDuration(1000);
			}
			hideAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation){
					if(l != null)
						l.onAnimationStart(animation);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					if(l != null)
						l.onAnimationRepeat(animation);
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The view stays visible while it fades and is set GONE only at the end,
					// before the caller's listener hears of it.
					view.setVisibility(View.GONE);
					if(l != null)
						l.onAnimationEnd(animation);
				}
			});
			view.startAnimation(hideAnim);
		}
	}
	
	public void gotoBlank(){
		if(LoadingView != null) LoadingView.setVisibility(View.GONE);
		if(ContentView != null) ContentView.setVisibility(View.GONE);
		if(ErrorView != null) ErrorView.setVisibility(View.GONE);
		if(BlankView != null) BlankView.setVisibility(View.VISIBLE);
		
		mStatus = SUCCESSFUL;
	}
	
	public void gotoLoading(){
		// 动作的过程当中不能再触发动作
		if(mStatus == LOADING)
			return;
		
		// When hideContentOnAction returns false, the content stays visible under the loading
		// overlay.
		if(ContentView != null) ContentView.setVisibility(hideContentOnAction()?View.GONE:View.VISIBLE);
		if(BlankView != null) BlankView.setVisibility(View.GONE);
		if(ErrorView != null) ErrorView.setVisibility(View.GONE);
		// A fade still running from the last state would hide the loading view when it ends.
		if(LoadingView != null) LoadingView.clearAnimation();
		if(LoadingView != null) LoadingView.setVisibility(View.VISIBLE);
		
		mStatus = LOADING;
	}

	public void gotoError(){
		gotoError(null);
	}
	
	public void gotoError(Animation.AnimationListener l){
		// 动作的过程当中不能再触发动作
		if(mStatus == ERROR)
			return;
		
		// The error overlay appears at once, while the loading overlay, added last and so drawn on
		// top, fades over it for a second.
		if(useAnimation()){
			hideViewInAnim(LoadingView, l);
		}else{
			if(LoadingView != null) LoadingView.setVisibility(View.GONE);
		}
		if(ContentView != null) ContentView.setVisibility(View.GONE);
		if(BlankView != null) BlankView.setVisibility(View.GONE);
		if(ErrorView != null) ErrorView.setVisibility(View.VISIBLE);
		
		mStatus = ERROR;
	}
	
	public void gotoSuccessful(){
		gotoSuccessful(null);
	}
	
	public void gotoSuccessful(final Animation.AnimationListener l){
		// If the status is already SUCCESSFUL, or animation is off, the loading overlay is hidden
		// at once, and l is then never called.
		if(useAnimation() && mStatus != SUCCESSFUL){
			hideViewInAnim(LoadingView, l);
		}else{
			if(LoadingView != null) LoadingView.setVisibility(View.GONE);
		}
		if(BlankView != null) BlankView.setVisibility(View.GONE);
		if(ErrorView != null) ErrorView.setVisibility(View.GONE);
		if(ContentView != null) ContentView.setVisibility(View.VISIBLE);
		
		mStatus = SUCCESSFUL;
	}
	
	/**
	 * 加载数据主体
	 */
	public void onApplyData(){
		// Only enters the loading state; the goto methods move out of it.
		gotoLoading();
	}
	
	/**
	 * 加载状态，进度条View
	 */
	protected int getLoadingResId(){return 0;}
	/**
	 * With both defaults left as they are, getContentView throws, so one of them must give a view.
	 */
	protected View getLoadingView(){return null;}
	
	/**
	 * 错误状态，点击重新加载View
	 */
	protected int getErrorResId(){return 0;}
	/**
	 * A null result with a zero id means no error overlay, so there is nothing to click to retry.
	 */
	protected View getErrorView(){return null;}

	/**
	 * 空白界面View
	 * @return
	 */
	protected int getBlankResId() {
		return 0;
	}
	/**
	 * A null result with a zero id means no blank overlay; gotoBlank then shows nothing over the
	 * hidden content.
	 */
	protected View getBlankView() {
		return null;
	}
}
