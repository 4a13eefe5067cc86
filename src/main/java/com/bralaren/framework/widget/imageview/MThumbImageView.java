package com.bralaren.framework.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bralaren.framework.R;
import com.bralaren.framework.cache.image.ImageFetcher;
import com.bralaren.framework.manager.ThemeHelper;

/**
 * Thumbnail loaded from a URL through ImageFetcher, with loading and error placeholders taken
 * from the MImageView attributes (loading, loadErr); the aspect ratio comes from MImageView.
 */
public class MThumbImageView extends MRecycleImageView {
	protected int mLoadingResID, mLoadErrResID;

	public MThumbImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MThumbImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MImageView, defStyle, 0);
		mLoadingResID = a.getResourceId(R.styleable.MImageView_MImageView_loading, R.drawable.default_loading);
		mLoadErrResID = a.getResourceId(R.styleable.MImageView_MImageView_loadErr, R.drawable.default_error);
		a.recycle();
	}

	/**
	 * An empty URL shows the loading placeholder and loads nothing.
	 */
	public void setImageUrl(String url) {
		int loading = ThemeHelper.getResourceID(mLoadingResID);
		if (TextUtils.isEmpty(url)) {
			setImageResource(loading);
		} else {
			ImageFetcher.get().loadImage(this, url, loading, ThemeHelper.getResourceID(mLoadErrResID), true, null);
		}
	}
}
