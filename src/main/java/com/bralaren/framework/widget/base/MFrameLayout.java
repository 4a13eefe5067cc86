/*
 * FrameLayout backed by a ViewProxy whose background, visibility and click listener can be bound
 * from XML attributes. The constructors that take attributes register those bindings and clear the
 * XML values they replace. Each setDataContext then hands the data to the proxy and applies the
 * bound values. Fragment and data-context calls go straight to the proxy, which is unregistered on
 * detach.
 */
package com.bralaren.framework.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bralaren.framework.R;
import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.fragment.IFragment;
import com.bralaren.framework.manager.ThemeHelper;

/**
 * Data-context FrameLayout whose background, visibility and click listener can be bound.
 */
public class MFrameLayout extends FrameLayout implements IDataContext, IView {
	protected ViewProxy mProxy;
	protected Context mContext;

	public MFrameLayout(Context context) {
		super(context);
		initializeView(context);
	}

	public MFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
		// initializeView must run first because initializeAttr uses mProxy. The one-argument
		// constructor has no attributes, so it registers no bindings.
		initializeAttr(attrs, 0);
	}

	public MFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView(context);
		initializeAttr(attrs, defStyle);
	}

	protected void initializeView(Context context) {
		mContext = context;
		mProxy = new ViewProxy(context, this);
		mProxy.registerView();
	}

	/**
	 * Registers the background, visibility and onclick bindings of the DataContext
	 * styleable. A bound background or listener is cleared until setDataContext applies it.
	 */
	protected void initializeAttr(AttributeSet attrs, int defStyle) {
		// defStyle is passed as the default style attribute when the DataContext styleable is
		// resolved.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DataContext, defStyle, 0);
		// When the proxy reports the background binding as set, the XML background is removed. The
		// layout then shows no background until setDataContext supplies one.
		if (mProxy.setBindingValue(R.styleable.DataContext_binding_background,
				a.getString(R.styleable.DataContext_binding_background))) {
			setBackgroundResource(0);
		}
		// Visibility keeps its XML value until data arrives.
		mProxy.setBindingValue(R.styleable.DataContext_binding_visibility,
				a.getString(R.styleable.DataContext_binding_visibility));
		// A bound onclick removes any listener, just as a bound background removes the background.
		if (mProxy.setBindingValue(R.styleable.DataContext_binding_onclick,
				a.getString(R.styleable.DataContext_binding_onclick))) {
			setOnClickListener(null);
		}
		// The TypedArray goes back to the system here and must not be read after this.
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
	 * Applies the bound background, visibility and click listener; a null or wrongly typed value
	 * resets the property.
	 */
	@Override
	public void setDataContext(Object data) {
		// The data goes to the proxy first so that the getBindingValue calls below resolve against
		// it.
		mProxy.setGroupDataContext(data);
		try {
			// Only properties with a binding are touched; an unbound background, visibility or
			// listener keeps its current value.
			if (mProxy.hasBindingValue(R.styleable.DataContext_binding_background)) {
				Object bg = mProxy.getBindingValue(R.styleable.DataContext_binding_background);
				// An Integer is taken as a background resource id and applied through ThemeHelper;
				// any other value clears the background.
				if (bg instanceof Integer) {
					ThemeHelper.setBackgroundResourceID(this, (Integer) bg);
				} else {
					setBackgroundResource(0);
				}
			}
			if (mProxy.hasBindingValue(R.styleable.DataContext_binding_visibility)) {
				Object visibility = mProxy.getBindingValue(R.styleable.DataContext_binding_visibility);
				// A value that is not an Integer, null included, falls back to VISIBLE. A bound
				// View.GONE (8) hides the layout.
				setVisibility(visibility instanceof Integer ? (Integer) visibility : View.VISIBLE);
			}
			if (mProxy.hasBindingValue(R.styleable.DataContext_binding_onclick)) {
				Object onclick = mProxy.getBindingValue(R.styleable.DataContext_binding_onclick);
				// A value that is not an OnClickListener clears the listener.
				setOnClickListener(onclick instanceof OnClickListener ? (OnClickListener) onclick : null);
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
