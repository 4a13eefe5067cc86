/*
 * Extends ExpandableListView so a ViewProxy handles data binding and fragment tracking, and adds
 * scroll helpers. Each constructor builds the proxy and registers the view with it. Detaching
 * unregisters it. The binding and fragment methods pass straight through to the proxy. The scroll
 * helpers read only the list's own layout state: visible positions, child views and the adapter
 * count.
 */
package com.bralaren.framework.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.fragment.IFragment;
import com.bralaren.framework.utils.OSUtils;

public class MExpandableListView extends ExpandableListView implements IDataContext, IView {
	protected ViewProxy mProxy;
	protected Context mContext;

	public MExpandableListView(Context context) {
		super(context);
		initializeView(context);
	}

	public MExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	public MExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView(context);
	}
	
	/**
	 * Every constructor ends here, so mProxy exists before any binding or fragment call uses it.
	 */
	protected void initializeView(Context context) {
		mContext = context;
		mProxy = new ViewProxy(context, this);
		mProxy.registerView();
	}
	
    /**
     * The proxy is unregistered before the call to super. If super.onDetachedFromWindow() throws
     * IllegalArgumentException, the view is already unregistered and the exception is only
     * printed.
     */
    @Override
    protected void onDetachedFromWindow() {
    	mProxy.unregisterView();
    	try {
    		super.onDetachedFromWindow();
		} catch(IllegalArgumentException e)  {
			e.printStackTrace();
		}
    } 

	@Override
	public void setBindingValue(int property, String value) {
		mProxy.setBindingValue(property, value);
	}

	@Override
	public void setDataContext(Object data) {
		mProxy.setDataContext(data);
	}

	@Override
	public Object getDataContext() {
		return mProxy.getDataContext();
	}
	
	/**
	 * setStackFromBottom acts only when the value changes. Forcing it to true first means the
	 * final setStackFromBottom(false) is always a real change and re-lays the list from the top.
	 */
	public void scrollToTop()
	{
		if(!isStackFromBottom())
		{
			setStackFromBottom(true);
		}
		setStackFromBottom(false);
	}
	
	/**
	 * getAdapter() returns the flattened list adapter of group and child rows. With 5 visible rows
	 * this selects position 4.
	 */
	public void scrollToBottom()
	{
		if(getAdapter()!=null)
		{
			setSelection(getAdapter().getCount()-1);
		}
	}
	
	/**
	 * An empty list counts as being at the top. Otherwise position 0 must be the first visible row
	 * and its top edge must not be clipped (top >= 0). If no child is laid out yet, the result is
	 * false.
	 */
	public boolean isScrollAtTop()
	{
		boolean scrolltop = true;
		int count = getCount();
		if (count != 0)
		{
			scrolltop = (getFirstVisiblePosition() == 0);
			if(scrolltop){
		        View child = getChildAt(0);
		        if (child != null) {
		        	scrolltop = (child.getTop() >= 0);
		        } else {
		        	scrolltop = false;
		        }
			}
		}
		return scrolltop;
	}
	
	/**
	 * The last row's child index is relative to the first visible position. For example, with
	 * first visible 3, last visible 9 and count 10, child 6 must end at or above getHeight().
	 */
	public boolean isScrollAtBottom()
	{
		boolean scrollbottom = true;
		int count = getCount();
		int lastVisiblePosition = getLastVisiblePosition();
		if (count != 0)
		{
			scrollbottom = (lastVisiblePosition == count - 1);
			if(scrollbottom){
		        View child = getChildAt(lastVisiblePosition - getFirstVisiblePosition());
		        if (child != null) {
		        	scrollbottom = (child.getBottom() <= getHeight());
		        } else {
		        	scrollbottom = false;
		        }
			}
		}
		return scrollbottom;
	}
	
	/**
	 * A zero fading-edge length removes the fade. Where OSUtils.hasGingerbread() is true, the
	 * overscroll glow is turned off as well.
	 */
	public void hideFadingEdge()
	{
		setFadingEdgeLength(0);
		if (OSUtils.hasGingerbread()) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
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
