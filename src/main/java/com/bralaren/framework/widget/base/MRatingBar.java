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

/**
 * Rating bar whose rating, star count, step size, listeners, background and visibility can be
 * bound and then applied from the data context.
 */
public class MRatingBar extends RatingBar implements IDataContext, IView {
	protected ViewProxy mProxy;
	
	/**
	 * Only this constructor skips initializeAttr, so a bar built in code starts with no bindings
	 * from XML.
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
	 * Each attribute index of the DataContext styleable is registered under the same property id.
	 * When setBindingValue returns true, the matching static setting is reset and stays cleared
	 * until setDataContext applies the bound value.
	 */
	protected void initializeAttr(AttributeSet attrs, int defStyle)
	{
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DataContext, defStyle, 0);

        String value = a.getString(6);
        if(mProxy.setBindingValue(6, value))
        {
        	setRating(0);
        }

        String maxval = a.getString(8);
        if(mProxy.setBindingValue(8, maxval))
        {
        	setNumStars(0);
        }

        String perval = a.getString(7);
        if(mProxy.setBindingValue(7, perval))
        {
        	setStepSize(0);
        }
        
        String onclick = a.getString(10);
        if(mProxy.setBindingValue(10, onclick))
        {
        	setOnClickListener(null);
        }
        
        String onchanged = a.getString(11);
        if(mProxy.setBindingValue(11, onchanged))
        {
        	setOnRatingBarChangeListener(null);
        }
        
        String background = a.getString(0);
        if(mProxy.setBindingValue(0, background))
        {
        	setBackgroundResource(0);
        }
        
        String visibility = a.getString(9);
        // Visibility has no static value to reset.
        mProxy.setBindingValue(9, visibility);
        
        // The TypedArray must be recycled once read.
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
	 * Every bound property is applied again on each data context change. A null or wrongly typed
	 * value resets it: rating, star count and step size to 0, listeners to null, background to
	 * none, visibility to VISIBLE. Types must match exactly, so a Double rating of 3.5 falls back
	 * to 0.
	 */
	@Override
	public void setDataContext(Object data) {
		mProxy.setDataContext(data);
		try {
			if(mProxy.hasBindingValue(8))
			{
				Object objMaxval = mProxy.getBindingValue(8);
				if(objMaxval!=null && objMaxval instanceof Integer)
				{
					setNumStars((Integer) objMaxval);
				}
				else
				{
					setNumStars(0);
				}
			}
			if(mProxy.hasBindingValue(7))
			{
				Object objPerval =  mProxy.getBindingValue(7);
				if(objPerval!=null && objPerval instanceof Float)
				{
					setStepSize((Float) objPerval);
				}
				else
				{
					setStepSize(0);
				}
			}
			// The rating goes after the star count and step size, which rescale the progress.
			if(mProxy.hasBindingValue(6))
			{
				Object objValue = mProxy.getBindingValue(6);
				if(objValue!=null && objValue instanceof Float)
				{
					setRating((Float) objValue);
				}
				else
				{
					setRating(0);
				}
			}
			if(mProxy.hasBindingValue(10))
			{
				Object objonclick = mProxy.getBindingValue(10);
				if(objonclick!=null && objonclick instanceof OnClickListener)
				{
					setOnClickListener((OnClickListener)objonclick);
				}
				else
				{
					setOnClickListener(null);
				}
			}
			if(mProxy.hasBindingValue(11))
			{
				Object objOnchanged =  mProxy.getBindingValue(11);
				if(objOnchanged!=null && objOnchanged instanceof OnRatingBarChangeListener)
				{
					setOnRatingBarChangeListener((OnRatingBarChangeListener)objOnchanged);
				}
				else
				{
					setOnRatingBarChangeListener(null);
				}
			}
			if(mProxy.hasBindingValue(0))
			{
				Object objbackground = mProxy.getBindingValue(0);
				if(objbackground!=null && objbackground instanceof Integer)
				{
					ThemeHelper.setBackgroundResourceID(this,(Integer)objbackground);
				}
				else
				{
					setBackgroundResource(0);
				}
			}	
			if(mProxy.hasBindingValue(9))
			{
				Object objvisibility = mProxy.getBindingValue(9);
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
			// Any exception stops the remaining properties from being applied; it is only printed.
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
