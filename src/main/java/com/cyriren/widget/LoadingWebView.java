/*
 * Loads web content through a model and shows it in a WebView inside the loading layout.
 * getWebViewData creates the model lazily and shows the loading screen. When the model calls back,
 * it shows the content, blank or error screen and passes the parsed data to the optional
 * ICallback. destroy sets mWebView to null, and both callbacks check for that, so a response that
 * arrives after destroy does nothing. Activity results and key presses are forwarded to the
 * WebView.
 */
package com.cyriren.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bralaren.framework.data.model.PageType;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.utils.OSUtils;
import com.cyriren.Application;
import com.cyriren.R;
import com.cyriren.app.entity.IWebViewEntity;
import com.cyriren.app.model.BaseWebViewModel;

public abstract class LoadingWebView<T extends IWebViewEntity> extends LoadingLayout {

	public static abstract interface ICallback {
		public void onFinish(IWebViewEntity entity);
	}

	/**
	 * No WebView is imported, so this type resolves to this package. It is null before
	 * getLayoutView runs and after destroy.
	 */
	protected WebView mWebView;
	protected BaseWebViewModel<T> mModel;
	protected ICallback mCallback;
	
	public void setCallback(ICallback callback) {
		mCallback = callback;
	}

	public LoadingWebView(Context context) {
		super(context);
	}
	
	public LoadingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called lazily by getWebViewData; a null result there throws a RuntimeException.
	 */
	protected abstract BaseWebViewModel<T> createModel();

	@Override
	protected View getLayoutView() {
		mWebView = new WebView(mContext);
		return mWebView;
	}

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	public void onApplyData() {
		super.onApplyData();
		getWebViewData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mWebView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mWebView.onKeyDown(keyCode, event);
	}

	protected int getLoadErrResId() {
		return R.string.get_data_err;
	}

	public void destroy() {
		// Removes the child views before destroying the WebView.
		removeAllViews();
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
	}

	public void getWebViewData() {
		// The model is created once and reused on later calls.
		if (mModel == null) {
			mModel = createModel();
		}
		if (mModel == null) {
			throw new RuntimeException("mModel is null");
		}
		// The soft keyboard is hidden before the loading screen is shown.
		OSUtils.hideSoftInput(getContext());
		gotoLoading();
		mModel.getWebViewData(new Callback<IWebViewEntity>() {
			@Override
			public void onFinish(Entity<IWebViewEntity> entity) {
				// Nothing to show once destroy has run while the request was under way.
				if (mWebView == null)
					return;
				boolean isok = true;
				// A result whose getPageType() is CachePage skips the parser's ok check and is
				// treated as a success.
				if (getPageType() != PageType.CachePage) {
					isok = entity.getParser().getIsOk();
				}
				if (isok) {
					final IWebViewEntity data = entity.getParsedData();
					// The callback gets the data before the screen changes, even when the content
					// turns out to be empty.
					if (mCallback != null)
						mCallback.onFinish(data);
					// Null or empty content shows the blank screen instead of loading the WebView.
					if (!TextUtils.isEmpty(data.getContent())) {
						gotoSuccessful();
						mWebView.loadData(data.getContent());
					} else {
						gotoBlank();
					}
				} else {
					// The error screen appears only if nothing has loaded yet. Otherwise the
					// current page is shown again and a toast appears when the resource id is above 0.
					if (!mWebView.getIsLoaded()) {
						gotoError();
					} else {
						gotoSuccessful();
						final int resId = getLoadErrResId();
						if (resId > 0) {
							Toast.makeText(Application.get(), resId, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onError(Entity<IWebViewEntity> entity) {
				if (mWebView == null)
					return;
				if (!mWebView.getIsLoaded()) {
					gotoError();
				} else {
					gotoSuccessful();
					final int resId = getLoadErrResId();
					// Unlike the failure branch in onFinish, this branch also skips the toast when
					// the entity status is NETINVALID.
					if (resId > 0 && entity.getEntityStatus() != Entity.NETINVALID) {
						Toast.makeText(Application.get(), resId, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
