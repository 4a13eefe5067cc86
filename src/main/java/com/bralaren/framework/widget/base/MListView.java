package com.bralaren.framework.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.fragment.IFragment;

public class MListView extends ListView implements IDataContext, IView {
	protected ViewProxy mProxy;
	protected Context mContext;

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	public MListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView(context);
	}
	
	protected void initializeView(Context context) {
		mContext = context;
		mProxy = new ViewProxy(context, this);
		mProxy.registerView();
	}
	
    /**
     * Unregisters from the proxy before the framework detach. An IllegalArgumentException from the
     * superclass is printed and swallowed, so detaching still completes.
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
	 * The flag always ends false and always changes at least once. If it was false, it is set true
	 * first and then cleared, so the list ends stacked from the top.
	 */
	public void scrollToTop()
	{
		if(!isStackFromBottom())
		{
			setStackFromBottom(true);
		}
		setStackFromBottom(false);
	}
	
	public void scrollToBottom()
	{
		if(getAdapter()!=null)
		{
			setSelection(getAdapter().getCount()-1);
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
