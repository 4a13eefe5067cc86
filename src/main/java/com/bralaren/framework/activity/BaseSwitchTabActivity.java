/*
 * Shows tabs as pages of a swipeable pager whose adapter builds each page through getTabView the
 * first time it is asked for, then keeps it in viewList. onFindView runs initializeViewList,
 * initializeViewPager and initializeTabBar in that order, so the cache exists before the adapter
 * reads it, and the first tab is selected before the bar gets its listener and pager. onTabChanged
 * moves the pager and updates the bar, and the page-change listener feeds swipes back into
 * onTabChanged. Each change sets clearTabHostFocus, and dispatchTouchEvent uses it once to drop
 * focus.
 */
package com.bralaren.framework.activity;

import android.view.MotionEvent;
import android.view.View;

import com.bralaren.framework.widget.MTabBar;
import com.bralaren.framework.widget.viewpager.PagerAdapter;
import com.bralaren.framework.widget.viewpager.ViewPager;

public abstract class BaseSwitchTabActivity extends BaseActivity implements ITabContext {
	
	protected ViewPager tabContainer;
	protected MTabBar tabBar;
	/**
	 * A null slot means the adapter has not built that page yet.
	 */
	protected View[] viewList;
	protected int curTabIndex;
	protected boolean clearTabHostFocus;
	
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
	
	protected View getCurrentView(){
		if(viewList == null 
				|| curTabIndex < 0 
				|| curTabIndex >= viewList.length){
			return null;
		}
		return viewList[curTabIndex];
	}
	
	
	protected abstract int getTabCount();
	protected abstract int getTabContainerResID();
	protected abstract int getTabBarResID();
	
	protected abstract View getTabView(int pageIndex);
	
	
	@Override
	protected void onFindView() {
		tabContainer = (ViewPager)findViewById(getTabContainerResID());
		tabBar = (MTabBar)findViewById(getTabBarResID());
		
		// Must run before initializeViewPager, because instantiateItem reads and fills viewList.
		initializeViewList();
		initializeViewPager();
		initializeTabBar();
	}

	@Override
	protected void onBindListener() {
	}
	
	protected void initializeViewList(){
		viewList = new View[getTabCount()];
	}
	
	protected void initializeViewPager(){
		tabContainer.setAdapter(new TabPagerAdapter());
		tabContainer.setOnPageChangeListener(new TabPageChangeListener());
		
		// -1 makes the first setCurrentItem run even when the first tab is 0.
		curTabIndex = -1;
		// The bar gets setTabIndex here before initializeTabBar gives it its listener and pager.
		onTabChanged(getInitializeTabIndex());
	}
	
	protected void initializeTabBar(){
		if(tabBar!=null){
			tabBar.setListener(this);
			tabBar.setViewPager(tabContainer);
		}
	}
	
	@Override    
	public boolean dispatchTouchEvent(MotionEvent ev) {
		/**
		 * 去掉当前Tab的焦点。
		 */
		if(tabBar!=null 
				&& tabContainer!=null
				&& tabContainer.getChildCount()>0
				&& clearTabHostFocus){ 
			View child = tabContainer.getChildAt(0);
			if(child!=null){
				int childLoc[] = new int[2];
				child.getLocationOnScreen(childLoc);
				// Example: child top at 100, height 800, bar height 60 gives touches with y from
				// 100 to 840 a match.
				if(ev.getY() <= childLoc[1] + child.getHeight() - tabBar.getHeight()
						&& ev.getY() >= childLoc[1]){
					clearTabHostFocus = false;
					// Making the pager GONE drops focus held inside it, and VISIBLE shows it
					// again; the flag is cleared so this happens once per tab change.
					tabContainer.setVisibility(View.GONE);
					tabContainer.setVisibility(View.VISIBLE);
				}
			}
		}   
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onTabChanged(int tabIndex) {
		// Choosing the current tab again leaves the pager alone but still updates the bar and sets
		// the flag again.
		if(curTabIndex!=tabIndex){
			tabContainer.setCurrentItem(tabIndex);
			curTabIndex = tabIndex;
		}
		if(tabBar!=null){
			tabBar.setTabIndex(tabIndex);
		}
		clearTabHostFocus = true;
	}
	
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		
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
	
	private class TabPagerAdapter extends PagerAdapter {
		 
		public TabPagerAdapter() {
			 
		}
		 
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, since instantiateItem returns the view itself.
			return view == object;
		}
		 
		@Override
		public int getCount() {
			return getTabCount();
		}
		 
		@Override
		public Object instantiateItem(View container, int position) {
			// The first request builds the page and adds it at child index 0; later requests
			// return the cached view without adding it again.
			View view = viewList[position];
			ViewPager pager = ((ViewPager) container);
			if(view == null){
				view = getTabView(position);
				viewList[position] = view;
				pager.addView(view, 0);
			}
			return view;
		}

		/**
		 * 如果重写了destroyItem及instantiateItem，那么调用adapter.notifyDataSetChanged()需要重写getItemPosition，否则列表不会被刷新
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			
		}	
	}

}
