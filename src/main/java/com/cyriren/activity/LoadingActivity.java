/*
 * Extends the framework loading activity to report resume and pause to MobclickAgent and to supply
 * the app's own loading, error and blank views. A click on the blank view reruns onApplyData, so
 * an empty page acts as a retry. Subclasses set the loading caption through getLoadingText.
 */
package com.cyriren.activity;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.cyriren.widget.BlankView;
import com.cyriren.widget.ErrorView;
import com.cyriren.widget.LoadingView;

/**
 * 通用加载页/错误页/空白页 基类
 */
public class LoadingActivity extends com.bralaren.framework.activity.LoadingActivity {
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 设置显示加载页面 
	 */
	@Override
	protected View getLoadingView() {
		LoadingView vw = new LoadingView(this);
		vw.setDataSource(getLoadingText());
		return vw;
	}
	
	/**
	 * 设置显示错误页面 
	 */
	@Override
	protected View getErrorView() {
		return new ErrorView(this);
	}
	
	/**
	 * 设置显示空白页面 
	 */
	@Override
	protected View getBlankView() {
		return new BlankView(this);
	}
	

	@Override
	protected void onBindListener() {
		super.onBindListener();
		// The listener is attached only when the blank view field is already set.
		if (BlankView != null) {
			BlankView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onApplyData();
				}
			});
		}
	}
	
	@Override
	public void onApplyTheme(String theme) {
		super.onApplyTheme(theme);
	}
	
	/**
	 * Null by default, handed to LoadingView as its data source.
	 */
	protected String getLoadingText() {
		return null;
	}
	
}
