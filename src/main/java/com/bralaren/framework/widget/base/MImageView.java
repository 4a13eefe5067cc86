package com.bralaren.framework.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralaren.framework.R;
import com.bralaren.framework.cache.image.ImageFetcher;
import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.fragment.IFragment;

/**
 * Data-context ImageView. Its height can follow the width through an aspect ratio (height/width),
 * kept between a minimum and a maximum ratio; the image source (imgsrc) can be bound.
 */
public class MImageView extends ImageView implements IDataContext, IView {
	protected ViewProxy mProxy;
	protected float mAspectRatio, mMinAspectRatio, mMaxAspectRatio;

	public MImageView(Context context) {
		super(context);
		initializeView(context);
	}

	public MImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
		initializeAttr(attrs, 0);
	}

	public MImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView(context);
		initializeAttr(attrs, defStyle);
	}

	protected void initializeView(Context context) {
		mProxy = new ViewProxy(context, this);
		mProxy.registerView();
	}

	protected void initializeAttr(AttributeSet attrs, int defStyle) {
		TypedArray data = getContext().obtainStyledAttributes(attrs, R.styleable.DataContext, defStyle, 0);
		mProxy.setBindingValue(R.styleable.DataContext_binding_imgsrc,
				data.getString(R.styleable.DataContext_binding_imgsrc));
		data.recycle();

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MImageView, defStyle, 0);
		mMinAspectRatio = a.getFloat(R.styleable.MImageView_MImageView_minaspectratio, 0);
		mAspectRatio = a.getFloat(R.styleable.MImageView_MImageView_aspectratio, 0);
		mMaxAspectRatio = a.getFloat(R.styleable.MImageView_MImageView_maxaspectratio, 0);
		a.recycle();
	}

	/**
	 * Height = width * ratio; 0 turns it off.
	 */
	public void setAspectRatio(float ratio) {
		mAspectRatio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		if (width <= 0 || (mAspectRatio <= 0 && mMinAspectRatio <= 0 && mMaxAspectRatio <= 0)) {
			return;
		}
		float ratio = mAspectRatio > 0 ? mAspectRatio : (float) getMeasuredHeight() / width;
		if (mMinAspectRatio > 0 && ratio < mMinAspectRatio) {
			ratio = mMinAspectRatio;
		}
		if (mMaxAspectRatio > 0 && ratio > mMaxAspectRatio) {
			ratio = mMaxAspectRatio;
		}
		setMeasuredDimension(width, (int) (width * ratio));
	}

	@Override
	protected void onDetachedFromWindow() {
		mProxy.unregisterView();
		super.onDetachedFromWindow();
	}

	@Override
	public void setBindingValue(int property, String value) {
		mProxy.setBindingValue(property, value);
	}

	/**
	 * A bound Bitmap, Drawable or resource id is shown directly; a String or Uri is loaded as a
	 * URL; null clears the image.
	 */
	@Override
	public void setDataContext(Object data) {
		mProxy.setDataContext(data);
		try {
			if (mProxy.hasBindingValue(R.styleable.DataContext_binding_imgsrc)) {
				Object src = mProxy.getBindingValue(R.styleable.DataContext_binding_imgsrc);
				if (src instanceof Bitmap) {
					setImageBitmap((Bitmap) src);
				} else if (src instanceof Drawable) {
					setImageDrawable((Drawable) src);
				} else if (src instanceof Integer) {
					setImageResource((Integer) src);
				} else if (src instanceof String || src instanceof Uri) {
					ImageFetcher.get().loadImage(this, src.toString(), 0, 0, true, null);
				} else {
					setImageDrawable(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getDataContext() {
		return mProxy.getDataContext();
	}

	@Override
	public void setFragment(IFragment fragment) {
		mProxy.setFragment(fragment);
	}

	@Override
	public IFragment getFragment() {
		return mProxy.getFragment();
	}
}
