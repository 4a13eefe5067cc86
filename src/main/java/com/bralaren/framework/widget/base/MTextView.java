/*
 * Extends TextView with the same ViewProxy binding as the other widgets, covering text, click
 * listener, background, text colour and visibility. It can also measure itself twice and report
 * both its unlimited height and its height under the current line or pixel limit. TextView has no
 * getters for these limits before Jelly Bean. On those platforms the four limit setters record the
 * last limit in mMaximum and mMaxMode, and getMaxLines and onMeasure read them back.
 */
package com.bralaren.framework.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bralaren.framework.R;
import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.fragment.IFragment;
import com.bralaren.framework.manager.ThemeHelper;
import com.bralaren.framework.utils.OSUtils;

public class MTextView extends TextView implements IDataContext, IView {
	/**
	 * originalHeight is the measured height with no line limit. collapseHeight is the height with
	 * the view's configured limit.
	 */
	public interface IMeasureListener {
		void onMeasured(int originalHeight,int collapseHeight);
	}
	
	protected ViewProxy mProxy;
	protected IMeasureListener mMeasureListener;
	/**
	 * mMaximum and mMaxMode are updated only before Jelly Bean. mMaxMode tells whether mMaximum
	 * counts lines or pixels. The default, Integer.MAX_VALUE lines, means no limit.
	 */
	protected int mMaximum = Integer.MAX_VALUE;
	protected int mMaxMode = LINES;
	protected static final int LINES = 1;
	protected static final int PIXELS = 2;
	
	public MTextView(Context context) {
		super(context);
		initializeView(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
		initializeAttr(attrs, 0);
	}

	public MTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initializeView(context);
		initializeAttr(attrs, defStyle);
	}
	
	public void setMeasureListener(IMeasureListener l)
	{
		mMeasureListener = l;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures twice: first with no line limit for the full height, then with the previous
		// limit restored for the collapsed height. E.g. five lines of text with maxLines 2 report
		// five lines' height and two lines' height. The limit is read before widening so it can be
		// put back; a limit in pixels (no line limit, -1) is put back as a height.
		if(mMeasureListener!=null)
		{
			int maxline = getMaxLines();
			int maxheight = OSUtils.hasJellyBean() ? getMaxHeight() : mMaximum;
			// On older platforms this call also overwrites mMaximum and mMaxMode. The restoring
			// call below puts the recorded limit and its mode back.
			setMaxLines(Integer.MAX_VALUE);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int originalHeight = getMeasuredHeight();
			if(maxline < 0)
				setMaxHeight(maxheight);
			else
				setMaxLines(maxline);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int collapseHeight = getMeasuredHeight();
			mMeasureListener.onMeasured(originalHeight, collapseHeight);
			// The collapsed size from the second pass is kept as the view's measured size.
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@android.view.RemotableViewMethod
	@Override
    public void setHeight(int pixels) {
		super.setHeight(pixels);
		if(!OSUtils.hasJellyBean())
		{
			mMaximum = pixels;
			mMaxMode = PIXELS;
		}
    }
	
	@android.view.RemotableViewMethod
	@Override
	public void setMaxHeight(int maxHeight) {
		super.setMaxHeight(maxHeight);
		if(!OSUtils.hasJellyBean())
		{
			mMaximum = maxHeight;
			mMaxMode = PIXELS;
		}
	}
	
	@android.view.RemotableViewMethod
	@Override
	public void setLines(int lines) {
		super.setLines(lines);
		if(!OSUtils.hasJellyBean())
		{
			mMaximum = lines;
			mMaxMode = LINES;
		}
	}
	
	@android.view.RemotableViewMethod
	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		if(!OSUtils.hasJellyBean())
		{
			mMaximum = maxlines;
			mMaxMode = LINES;
		}
	}
	
	@Override
	public int getMaxLines() {
		return OSUtils.hasJellyBean() ? super.getMaxLines() : ( mMaxMode==LINES ? mMaximum : -1 );
	}

	protected void initializeView(Context context) {
		mProxy = new ViewProxy(context, this);
		mProxy.registerView();
	}
	
	/**
	 * A text, click or background binding the proxy accepts clears the view's own value. The
	 * foreground and visibility bindings are registered without clearing, so the layout's colour
	 * and visibility apply until data arrives.
	 */
	protected void initializeAttr(AttributeSet attrs, int defStyle)
	{
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DataContext, defStyle, 0);

        String text = a.getString(R.styleable.DataContext_binding_text);
        if(mProxy.setBindingValue(R.styleable.DataContext_binding_text, text))
        {
        	setText(null);
        }
        
        String onclick = a.getString(R.styleable.DataContext_binding_onclick);
        if(mProxy.setBindingValue(R.styleable.DataContext_binding_onclick, onclick))
        {
        	setOnClickListener(null);
        }
        
        String background = a.getString(R.styleable.DataContext_binding_background);
        if(mProxy.setBindingValue(R.styleable.DataContext_binding_background, background))
        {
        	setBackgroundResource(0);
        }
        
        String forground = a.getString(R.styleable.DataContext_binding_forground);
        mProxy.setBindingValue(R.styleable.DataContext_binding_forground, forground);
        
        String visibility = a.getString(R.styleable.DataContext_binding_visibility);
        mProxy.setBindingValue(R.styleable.DataContext_binding_visibility, visibility);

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
	
	@Override
	public void setDataContext(Object data) {
		// The bound text type selects the setText overload. An Integer is taken as a string
		// resource id. A CharSequence is set as it is. Any other object goes through
		// String.valueOf, so a Long 42 shows "42" while an Integer 42 is looked up as a resource.
		// A null value clears the text.
		mProxy.setDataContext(data);
		try {
			if(mProxy.hasBindingValue(R.styleable.DataContext_binding_text))
			{
				Object objText = mProxy.getBindingValue(R.styleable.DataContext_binding_text);
				if(objText!=null)
				{
					if(objText instanceof Integer)
						setText((Integer)objText);
					else if(objText instanceof CharSequence)
						setText((CharSequence)objText);
					else
						setText(String.valueOf(objText));
				}
                else
                	setText(null);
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
			if(mProxy.hasBindingValue(R.styleable.DataContext_binding_background))
			{
				Object objbackground = mProxy.getBindingValue(R.styleable.DataContext_binding_background);
				if(objbackground!=null && objbackground instanceof Integer)
				{
					ThemeHelper.setBackgroundResourceID(this,(Integer)objbackground);
				}
				else
				{
					setBackgroundResource(0);
				}
			}	
			if(mProxy.hasBindingValue(R.styleable.DataContext_binding_forground))
			{
				Object objforground = mProxy.getBindingValue(R.styleable.DataContext_binding_forground);
				if(objforground!=null && objforground instanceof Integer)
				{
					// Unlike the other properties, a missing or non-Integer text colour leaves the
					// current colour unchanged.
					ThemeHelper.setTextColor(this,(Integer)objforground);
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
			// An exception here skips every property after the one that failed. It is only
			// printed.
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
