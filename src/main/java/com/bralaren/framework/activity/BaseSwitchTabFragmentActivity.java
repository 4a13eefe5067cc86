/*
 * Shows fragment tabs as pages of a swipeable pager. The array from getFragmentList backs a
 * FragmentPagerAdapter, and a page-change listener feeds swipes into onTabChanged, which moves the
 * pager and updates the tab bar. onFindView runs initializeViewPager before initializeTabBar, so
 * the first tab is selected before the bar gets its listener and pager. No touch handling or focus
 * flag is kept here.
 */
package com.bralaren.framework.activity;

import android.view.KeyEvent;

import com.bralaren.framework.fragment.BaseFragmentActivity;
import com.bralaren.framework.fragment.Fragment;
import com.bralaren.framework.fragment.FragmentManager;
import com.bralaren.framework.fragment.FragmentPagerAdapter;
import com.bralaren.framework.widget.MTabBar;
import com.bralaren.framework.widget.viewpager.ViewPager;

public abstract class BaseSwitchTabFragmentActivity extends BaseFragmentActivity implements ITabContext {
	
	protected ViewPager tabContainer;
	protected MTabBar tabBar;
	protected int curTabIndex;
	/**
	 * Set in initializeViewPager; its length is the page count and its order is the page order.
	 */
	protected Fragment[] fragmentList;
	
	/**
	 * 子类可以通过重载此方法来来替换默认的tab，默认为第一个tab
	 * @return 指定在初始化时需要显示的tab
	 */
	protected int getInitializeTabIndex(){
		return 0;
	}
	
	protected int getCurrentTabIndex(){
		return curTabIndex;
	}
	
	@Override
	public Fragment getCurrentFragment(){
		if(fragmentList == null 
				|| curTabIndex < 0 
				|| curTabIndex >= fragmentList.length){
			return null;
		}
		return fragmentList[curTabIndex];
	}
	

	protected abstract int getTabContainerResID();
	protected abstract int getTabBarResID();
	protected abstract Fragment[] getFragmentList();
	
	
	@Override
	protected void onFindView() {
		tabContainer = (ViewPager)findViewById(getTabContainerResID());
		tabBar = (MTabBar)findViewById(getTabBarResID());
		
		initializeViewPager();
		initializeTabBar();
	}

	protected void initializeViewPager(){
		// Must come before setAdapter, because the adapter's getCount reads fragmentList.
		fragmentList = getFragmentList();
		
		tabContainer.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
		tabContainer.setOnPageChangeListener(new FragmentPageChangeListener());
		
		// -1 makes the first setCurrentItem run even when the first tab is 0.
		curTabIndex = -1;
		onTabChanged(getInitializeTabIndex());
	}
	
	protected void initializeTabBar(){
		if(tabBar!=null){
			tabBar.setListener(this);
			tabBar.setViewPager(tabContainer);
		}
	}
	
	@Override
	public void onTabChanged(int tabIndex) {
		// Choosing the current page again leaves the pager alone but still updates the bar.
		if(curTabIndex!=tabIndex){
			tabContainer.setCurrentItem(tabIndex);
			curTabIndex = tabIndex;
		}
		if(tabBar!=null){
			tabBar.setTabIndex(tabIndex);
		}
	}
	
	private class FragmentPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageSelected(int position) {
			// Swipes take the same path as tab bar clicks, so the bar and curTabIndex follow the
			// pager.
			onTabChanged(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm); 
        }
        
        @Override
        public int getCount() {
            // The page count comes straight from the array, so its length fixes how many pages
            // exist.
            return fragmentList.length;
        }

        @Override
        public Fragment getItem(int index) {
            // Returns the same instance on every call; index must lie within the array.
            return fragmentList[index];
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Hands the call on unchanged.
            return super.getItemPosition(object);
        }
        
    }

}
