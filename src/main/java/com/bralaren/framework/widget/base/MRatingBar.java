/*
 * Extends RatingBar so a ViewProxy fills it from a bound data object. Layout attributes in the
 * DataContext styleable are registered with the proxy when the view is inflated. Each binding the
 * proxy accepts clears the matching RatingBar setting. Later, setDataContext hands the data to the
 * proxy and copies each bound property back onto the stars, step, rating, listeners, background
 * and visibility. Values of the wrong type fall back to defaults.
 */
package com.bralaren.framework.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

import com.bralaren.framework.R;
import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.fragment.IFragment;
import com.bralaren.framework.manager.ThemeHelper;

public class MRatingBar extends RatingBar implements IDataContext, IView {
	protected ViewProxy mProxy;
	
	/**
	 * Only the constructors that take an AttributeSet read binding attributes. A view built in
	 * code gets bindings only through setBindingValue.
	 */
	public MRatingBar(Context context) {
		super(context);
		initializeView(context);
	}

	public MRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
		initializeAttr(attrs, 0);
	}

	public MRatingBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initializeView(context);
		initializeAttr(attrs, defStyle);
	}

	protected void initializeView(Context context) {
		mProxy = new ViewProxy(context, this);
		mProxy.registerView();
	}
	
	/**
	 * Each binding attribute is read as a string and handed to the proxy. When
	 * mProxy.setBindingValue returns true, the widget's own value for that property is reset to
	 * zero or null. It stays there until setDataContext supplies the bound value.
	 */
	protected void initializeAttr(AttributeSet attrs, int defStyle)
	{
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DataContext, defStyle, 0);

        String value = a.getString(R.styleable.DataContext_binding_value);
        if(mProxy.setBindingValue(R.styleable.DataContext_binding_value, value))
        {
        	setRating(0);
        }

        String maxval = a.getString(R.styleable.DataContext_binding_maxval);
        if(mProxy.setBindingValue(R.styleable.DataContext_binding_maxval, maxval))
        {
        	setNumStars(0);
        }

        String perval = a.getString(R.styleable.DataContext_binding_perval);
        if(mProxy.setBindingValue(R.styleable.DataContext_binding_perval, perval))
        {
        	setStepSize(0);
        }
        
        String onclick = a.getString(R.styleable.DataContext_binding_onclick);
        if(mProxy.setBindingValue(R.styleable.DataContext_binding_onclick, onclick))
        {
        	setOnClickListener(null);
        }
        
        String onchanged = a.getString(R.styleable.DataContext_binding_onchanged);
        if(mProxy.setBindingValue(R.styleable.DataContext_binding_onchanged, onchanged))
        {
        	setOnRatingBarChangeListener(null);
        }
        
        String background = a.getString(R.styleable.DataContext_binding_background);
        if(mProxy.setBindingValue(R.styleable.DataContext_binding_background, background))
        {
        	setBackgroundResource(0);
        }
        
        // The visibility binding is registered without resetting anything, so the layout's own
        // visibility stays in effect until data arrives.
        String visibility = a.getString(R.styleable.DataContext_binding_visibility);
        mProxy.setBindingValue(R.styleable.DataContext_binding_visibility, visibility);
        
        // recycle() must come after the last read, because the TypedArray cannot be used once it
        // is returned.
        a.recycle();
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
	 * Only properties with a binding are touched. For each one, a null value or a value of the
	 * wrong type sets a default: 0 stars, step 0, rating 0, no listener, no background resource,
	 * or VISIBLE. The types must match exactly. For example, a Double rating is not a Float, so it
	 * gives 0.
	 */
	@Override
	public void setDataContext(Object data) {
		mProxy.setDataContext(data);
		try {
			if(mProxy.hasBindingValue(R.styleable.DataContext_binding_maxval))
			{
				Object objMaxval = mProxy.getBindingValue(R.styleable.DataContext_binding_maxval);
				if(objMaxval!=null && objMaxval instanceof Integer)
				{
					// The star count must come as an Integer. A Long or a String falls through to
					// setNumStars(0).
					setNumStars((Integer) objMaxval);
				}
				else
				{
					setNumStars(0);
				}
			}
			if(mProxy.hasBindingValue(R.styleable.DataContext_binding_perval))
			{
				Object objPerval =  mProxy.getBindingValue(R.styleable.DataContext_binding_perval);
				if(objPerval!=null && objPerval instanceof Float)
				{
					// The step size must come as a Float, like the rating below.
					setStepSize((Float) objPerval);
				}
				else
				{
					setStepSize(0);
				}
			}
			// The rating goes after the star count and step size, which rescale the progress.
			if(mProxy.hasBindingValue(R.styleable.DataContext_binding_value))
			{
				Object objValue = mProxy.getBindingValue(R.styleable.DataContext_binding_value);
				if(objValue!=null && objValue instanceof Float)
				{
					setRating((Float) objValue);
				}
				else
				{
					setRating(0);
				}
			}
			if(mProxy.hasBindingValue(R.styleable.DataContext_binding_onclick))
			{
				Object objonclick = mProxy.getBindingValue(R.styleable.DataContext_binding_onclick);
				if(objonclick!=null && objonclick instanceof OnClickListener)
				{
					setOnClickListener((OnClickListener)objonclick);
				}
				else
				{
					setOnClickListener(null);
				}
			}
			if(mProxy.hasBindingValue(R.styleable.DataContext_binding_onchanged))
			{
				Object objOnchanged =  mProxy.getBindingValue(R.styleable.DataContext_binding_onchanged);
				if(objOnchanged!=null && objOnchanged instanceof OnRatingBarChangeListener)
				{
					setOnRatingBarChangeListener((OnRatingBarChangeListener)objOnchanged);
				}
				else
				{
					setOnRatingBarChangeListener(null);
				}
			}
			if(mProxy.hasBindingValue(R.styleable.DataContext_binding_background))
			{
				Object objbackground = mProxy.getBindingValue(R.styleable.DataContext_binding_background);
				if(objbackground!=null && objbackground instanceof Integer)
				{
					// An Integer background is treated as a resource id and applied through
					// ThemeHelper instead of setBackgroundResource.
					ThemeHelper.setBackgroundResourceID(this,(Integer)objbackground);
				}
				else
				{
					setBackgroundResource(0);
				}
			}	
			if(mProxy.hasBindingValue(R.styleable.DataContext_binding_visibility))
			{
				Object objvisibility = mProxy.getBindingValue(R.styleable.DataContext_binding_visibility);
				if(objvisibility!=null && objvisibility instanceof Integer)
				{
					setVisibility((Integer)objvisibility);
				}
				else
				{
					setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// Any exception is printed and ends the method, so properties after the failing one
			// keep their previous values.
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
