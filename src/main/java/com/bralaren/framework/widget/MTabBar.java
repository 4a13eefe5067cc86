package com.bralaren.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bralaren.framework.activity.ITabContext;
import com.bralaren.framework.widget.base.MLinearLayout;
import com.bralaren.framework.widget.viewpager.ViewPager;

/**
 * Tab bar whose children are the tabs. A click on child i reports tab i to the listener (or, with
 * no listener, moves the view pager to page i); setTabIndex marks child i as selected.
 */
public class MTabBar extends MLinearLayout {
	protected ITabContext mListener;
	protected ViewPager mViewPager;

	public MTabBar(Context context) {
		super(context);
	}

	public MTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindTabs();
	}

	public void setListener(ITabContext listener) {
		mListener = listener;
		bindTabs();
	}

	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
	}

	public void setTabIndex(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	protected void bindTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onTabChanged(index);
					} else if (mViewPager != null) {
						mViewPager.setCurrentItem(index);
					}
				}
			});
		}
	}
}
