/*
 * Each tab is a fragment taken from getFragmentList, and switching tabs runs one fragment
 * transaction. That transaction shows the chosen fragment, hides the others the manager already
 * holds, and adds the chosen one under its own tag if the manager lacks it. onFindView wires the
 * tab bar, takes the fragment array and selects the first tab; curTabIndex starts at -1 so that
 * first selection always reaches showView. Each tab change sets clearTabHostFocus, and the first
 * touch inside the container above the bar then hides and reshows the container to drop focus.
 */
package com.bralaren.framework.activity;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralaren.framework.fragment.BaseFragmentActivity;
import com.bralaren.framework.fragment.Fragment;
import com.bralaren.framework.fragment.FragmentManager;
import com.bralaren.framework.fragment.FragmentTransaction;
import com.bralaren.framework.widget.MTabBar;

public abstract class BaseClickedTabFragmentActivity extends BaseFragmentActivity implements ITabContext {

	protected MTabBar tabBar;
	protected ViewGroup tabContainer;
	protected int curTabIndex;
	protected boolean clearTabHostFocus;
	/**
	 * Its length is the tab count; showView replaces entries with the instances found in the
	 * manager by tag.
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
	
	/**
	 * 获取需要显示的Fragment
	 * @return
	 */
	protected abstract Fragment[] getFragmentList();
	protected abstract int getTabContainerResID();
	protected abstract int getTabBarResID();
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onFindView() {
		tabContainer = (ViewGroup)findViewById(getTabContainerResID());
		tabBar = (MTabBar)findViewById(getTabBarResID());
		if(tabBar!=null){
			tabBar.setListener(this);
		}
		fragmentList = getFragmentList();
		
		// -1 so that onTabChanged builds the first tab even when it is index 0.
		curTabIndex = -1;
		onTabChanged(getInitializeTabIndex());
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
					tabContainer.setVisibility(View.GONE);
					tabContainer.setVisibility(View.VISIBLE);
				}
			}
		}   
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onTabChanged(int tabIndex) {
		// showView indexes fragmentList directly, so tabIndex must lie in 0 to length minus 1.
		if(curTabIndex!=tabIndex){
			showView(tabIndex);
		}
		if(tabBar!=null){
			tabBar.setTabIndex(tabIndex);
		}
		clearTabHostFocus = true;
	}
	
	protected void showView(int index){
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for(int i=0;i < fragmentList.length;i++){
        	// A fragment already held under this index's tag replaces the array entry, so
        	// getCurrentFragment returns the instance the manager holds.
        	Fragment f = fm.findFragmentByTag(makeFragmentTag(i));
        	if(f!=null){
        		fragmentList[i] = f;
        		if(i == index){
                	ft.show(f);
                } else {
                	ft.hide(f);
                }
        	}else{
        		if(i == index){
        			// Only the chosen tab is added when missing; other unadded tabs stay out until
        			// they are selected.
        			ft.add(getTabContainerResID(), fragmentList[index],makeFragmentTag(index));
        		}
        	}
        	
        }
        ft.commitAllowingStateLoss();
        
        // Set after the transaction is committed, so getCurrentFragment follows the new tab.
        curTabIndex = index;
	}
	
	protected String makeFragmentTag(int index){
		// Example: index 2 gives "ClickedTabFragmentActivity_2"; the tag must stay the same for
		// each index, since showView finds earlier fragments by it.
		return "ClickedTabFragmentActivity_" + String.valueOf(index);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

}
