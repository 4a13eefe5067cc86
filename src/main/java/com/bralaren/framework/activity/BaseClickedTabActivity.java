/*
 * Shows one of several tab pages inside a container, builds each page only the first time its tab
 * is chosen, and keeps it for later. onFindView finds the container and tab bar, makes this
 * activity the bar's listener, sizes the page cache from getTabCount and selects the first tab
 * through onTabChanged. onTabChanged calls showView, which shifts or hides every cached page but
 * the chosen one and adds an unbuilt page to the container. Each tab change sets
 * clearTabHostFocus, and dispatchTouchEvent uses it once.
 */
package com.bralaren.framework.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralaren.framework.manager.WindowManager;
import com.bralaren.framework.utils.OSUtils;
import com.bralaren.framework.widget.MTabBar;

public abstract class BaseClickedTabActivity extends BaseActivity implements ITabContext {
	
	protected MTabBar tabBar;
	protected ViewGroup tabContainer;
	/**
	 * Page cache indexed by tab; a null slot means that page has not been built yet.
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
	
	protected abstract View getTabView(int index);	
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onFindView() {
		tabContainer = (ViewGroup)findViewById(getTabContainerResID());
		tabBar = (MTabBar)findViewById(getTabBarResID());
		if(tabBar!=null){
			tabBar.setListener(this);
		}
		
		viewList = new View[getTabCount()];
		
		// -1 makes the inequality in onTabChanged pass for any first index, even 0, so the first
		// page really gets built.
		curTabIndex = -1;
		onTabChanged(getInitializeTabIndex());
	}

	@Override
	protected void onBindListener() {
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
					// Making the container GONE drops focus held inside it, and VISIBLE shows it
					// again at once; the flag is cleared so this happens once per tab change.
					tabContainer.setVisibility(View.GONE);
					tabContainer.setVisibility(View.VISIBLE);
				}
			}
		}   
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onTabChanged(int tabIndex) {
		// Choosing the current tab again skips showView but still syncs the bar and sets the flag
		// again.
		if(curTabIndex!=tabIndex
				&& tabIndex<getTabCount()){
			showView(tabIndex, viewList[tabIndex]==null?getTabView(tabIndex):viewList[tabIndex]);
		}
		if(tabBar!=null){
			tabBar.setTabIndex(tabIndex);
		}
		clearTabHostFocus = true;
	}
	
	protected void showView(int index, View view){
		for(int i=0;i<viewList.length;i++){
			if(viewList[i]!=null){
				if(i==index){
					// On Honeycomb and later, pages stay VISIBLE and hidden ones are moved one
					// screen width to the right; older systems toggle visibility instead.
					if(OSUtils.hasHoneycomb()){
						viewList[i].setTranslationX(0);
					}else{
						viewList[i].setVisibility(View.VISIBLE);
					}
				}else{
					if(OSUtils.hasHoneycomb()){
						viewList[i].setTranslationX(WindowManager.get().getScreenWidth());
					}else{
						viewList[i].setVisibility(View.GONE);
					}
					
				}
			}
		}
		// A page being chosen for the first time is not cached yet, so the loop skipped it; it is
		// added here and cached.
		if(viewList[index]==null){
			tabContainer.addView(view);
			viewList[index] = view;
		}
		
		curTabIndex = index;
	}
	

}
