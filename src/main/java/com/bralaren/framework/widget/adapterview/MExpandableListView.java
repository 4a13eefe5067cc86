/*
 * Abstract expandable list that owns a grouped-data adapter and loads data page by page. During
 * construction, initializeListView chooses a LayoutViewExpandableListAdapter or a
 * DataBindingExpandableListAdapter from getListViewType, and every layout and view request is
 * forwarded back to this class's overridable hooks. It also adds the footer bar at the bottom or
 * top and installs a scroll listener; initializeAdapter then sets the adapter. The scroll listener
 * calls getNextPage when the list stops at its loading edge, while mIsBusy and mIsLastPage, set by
 * onBeginLoad and onEndLoad, block repeat requests. The data helpers edit the adapter's group and
 * children lists in place and then refresh the adapter.
 */
package com.bralaren.framework.widget.adapterview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.bralaren.framework.cache.image.ImageFetcher;
import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.data.adapter.DataBindingExpandableListAdapter;
import com.bralaren.framework.data.adapter.ILayoutViewExpandableListAdapter;
import com.bralaren.framework.data.adapter.LayoutViewExpandableListAdapter;
import com.bralaren.framework.widget.IFooterBar;
import com.bralaren.framework.widget.MFooterBar;
import com.bralaren.framework.widget.base.MRelativeLayout;
import com.bralaren.framework.widget.layoutview.ILayoutView;

import java.util.ArrayList;

public abstract class MExpandableListView<G, T> extends com.bralaren.framework.widget.base.MExpandableListView {

	/**
	 * The only values accepted from getListViewType; any other value goes to onInvalidParam.
	 */
	public static final int LISTVIEW_TYPE_VIEW = 0;
    public static final int LISTVIEW_TYPE_DATABINDING = 1;

    /**
     * MODE_LOADMORE_TOP stacks the list from the bottom, adds the footer bar at the top as a
     * header, and loads when the first row is visible.
     */
    public static final int MODE_LOADMORE_BOTTOM = 1;
	public static final int MODE_LOADMORE_TOP = 2;

    protected abstract int getListViewType();

    protected void setIsBusy(boolean value){
    	mIsBusy = value;
    }
	
    /**
     * By default this throws, so an unknown list type stops construction; an override that returns
     * normally leaves mAdapter null.
     */
    protected void onInvalidParam(String msg){
    	throw new RuntimeException(msg);
    }
    
    /**
     * mIsBusy blocks scroll-triggered loads while one is running; mIsLastPage blocks them after
     * the final page until a first-page load resets it.
     */
    protected boolean mIsBusy;
    protected boolean mIsLastPage;
    protected ILayoutViewExpandableListAdapter<G, T> mAdapter;
    protected IFooterBar mFooterView;
    
    public MExpandableListView(Context context) {
        // Delegates to the two-argument constructor, so every constructor runs initializeListView
        // before initializeAdapter.
        this(context, null);
    }

    public MExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs inside the constructor, so subclass overrides of getListViewType, getLoadMoreMode
        // and the other hooks are called before the subclass's own field initializers have run.
        initializeListView();
        initializeAdapter();
    }

    public MExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initializeListView();
        initializeAdapter();
    }
    
    protected int getLoadMoreMode(){
    	return MODE_LOADMORE_BOTTOM;
    }
    
    protected void initializeListView(){
    	// The transparent cache hint and selector remove the default row highlight, and the null
    	// group indicator hides the expand indicator.
    	setCacheColorHint(Color.TRANSPARENT);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setGroupIndicator(null);

        if(getLoadMoreMode()==MODE_LOADMORE_TOP)
        	setStackFromBottom(true);
        
        if(enabledLoadNextPage()){
        	// The footer bar starts hidden and without a divider; onBeginLoad and onEndLoad show
        	// it later.
        	mFooterView = getFooterView();
    		mFooterView.setVisibility(View.GONE);
    		setFooterDividersEnabled(false);
    		// When specialFooterView is true, the bar is first wrapped in an MRelativeLayout at
    		// full width, and that wrapper is added instead.
    		if(specialFooterView()){
    			MRelativeLayout footerview = new MRelativeLayout(getContext());
    			footerview.addView((View)mFooterView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    			
    			if(getLoadMoreMode()==MODE_LOADMORE_BOTTOM)
    				addFooterView(footerview);
    			else
    				addHeaderView(footerview);
    		}
    		else{
    			if(getLoadMoreMode()==MODE_LOADMORE_BOTTOM)
    				addFooterView((View)mFooterView);
    			else
    				addHeaderView((View)mFooterView);
    		}
        }
    	
    	setOnScrollListener(new OnScrollListener(){
    	
    		@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			// Image loading pauses only during a fling and resumes for touch scrolling or
    			// idle.
    			if(scrollState==SCROLL_STATE_FLING){
    				ImageFetcher.get().setPauseWork(true);
    			}else{
    				ImageFetcher.get().setPauseWork(false);
    			}
    			
    			// The edge check runs only when scrolling comes to rest, so a single fling past
    			// the edge asks for one page.
    			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && enabledLoadNextPage() && !mIsBusy && !mIsLastPage)
	        	{
	        		boolean toedge = false;
	        		
	        		if(getLoadMoreMode()==MODE_LOADMORE_BOTTOM){
	        			// getCount includes header and footer views: with 20 rows plus the footer
	        			// bar the count is 21, so the check fires when position 20, the footer bar
	        			// itself, is visible.
	        			if(view.getLastVisiblePosition() == view.getCount() - 1)
	        				toedge = true;
	        		}
	        		else{
	        			// In top mode the footer bar is a header at position 0, so seeing position
	        			// 0 means the top has been reached.
	        			if(view.getFirstVisiblePosition()==0)
	        				toedge = true;
	        		}
	        		
	        		if(toedge){
	        			getNextPage();
	        		}
	            }
    		}
    	
    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem,
    				int visibleItemCount, int totalItemCount) {
    			
    		}
    	});
        
        // Both adapter variants forward their type counts and layout requests to this class, so
        // subclasses override the hooks below, not the adapter.
        if(getListViewType() == LISTVIEW_TYPE_VIEW){
        	mAdapter = new LayoutViewExpandableListAdapter<G, T>(mContext){

        		@Override
				public int getGroupTypeCount(){
        			return MExpandableListView.this.getGroupTypeCount();
        		}
        		
        		@Override
				public int getChildTypeCount(){
        			return MExpandableListView.this.getChildTypeCount();
        		}
        		
				@Override
				protected int getGroupLayoutResId(int groupPosition, G entity,
						int groupType) {
					return MExpandableListView.this.getGroupLayoutResId(groupPosition, entity, groupType);
				}
				
				@Override
				protected int getChildrenLayoutResId(int groupPosition, int childPosition, G groupEntity, T childrenEntity, int childType) {
					return MExpandableListView.this.getChildrenLayoutResId(groupPosition, childPosition, groupEntity, childrenEntity, childType);
				}
				
				@Override
				protected ILayoutView<G> getGroupLayoutView(int groupPosition, G entity, int groupType){
					return MExpandableListView.this.getGroupLayoutView(groupPosition, entity, groupType);
				}
				
				@Override
				protected ILayoutView<T> getChildrenLayoutView(int groupPosition, int childPosition, G groupEntity, T entity, int childType){
					return MExpandableListView.this.getChildrenLayoutView(groupPosition, childPosition, groupEntity, entity, childType);
				}
        	};
        }
        else if(getListViewType() == LISTVIEW_TYPE_DATABINDING){
        	// The data-binding variant forwards the same type and layout requests, but its views
        	// come from getDatabindingGroupView and getDatabindingChildrenView as IDataContext.
        	mAdapter = new DataBindingExpandableListAdapter<G, T>(mContext){

        		@Override
				public int getGroupTypeCount(){
        			return MExpandableListView.this.getGroupTypeCount();
        		}
        		
        		@Override
				public int getChildTypeCount(){
        			return MExpandableListView.this.getChildTypeCount();
        		}
        		
				@Override
				protected int getGroupLayoutResId(int groupPosition, G entity,
						int groupType) {
					return MExpandableListView.this.getGroupLayoutResId(groupPosition, entity, groupType);
				}
				
				@Override
				protected int getChildrenLayoutResId(int groupPosition, int childPosition, G groupEntity, T childrenEntity, int childType) {
					return MExpandableListView.this.getChildrenLayoutResId(groupPosition, childPosition, groupEntity, childrenEntity, childType);
				}
				
				@Override
				protected IDataContext getDatabindingGroupView(int groupPosition, G entity, int groupType) {
					return MExpandableListView.this.getDatabindingGroupView(groupPosition, entity, groupType);
				}

				@Override
				protected IDataContext getDatabindingChildrenView(int groupPosition, int childPosition, G groupEntity, T entity, int childType){
					return MExpandableListView.this.getDatabindingChildrenView(groupPosition, childPosition, groupEntity, entity, childType);
				}
        	};
        }
        else{
        	onInvalidParam("getListViewType() return invalid value");
        }
    }
   
    /**
     * Runs after initializeListView, so header and footer views are already added when the adapter
     * is set.
     */
    protected void initializeAdapter(){
    	setAdapter(mAdapter);
    }
    
    /**
     * The adapter hooks default to one group type, one child type, layout id 0 and no view, so a
     * subclass overrides the ones its list type uses.
     */
    protected int getGroupTypeCount(){
    	return 1;
    }
    
    protected int getChildTypeCount(){
    	return 1;
    }
    
    protected int getGroupLayoutResId(int groupPosition, G entity, int groupType){
    	return 0;
    }
    
    protected int getChildrenLayoutResId(int groupPosition, int childPosition, G groupEntity, T childrenEntity, int childType){
    	return 0;
    }

    protected ILayoutView<G> getGroupLayoutView(int groupPosition, G entity, int groupType){
    	return null;
    }
    
    protected ILayoutView<T> getChildrenLayoutView(int groupPosition, int childPosition, G groupEntity, T childrenEntity, int childType){
    	return null;
    }
    
    protected IDataContext getDatabindingGroupView(int groupPosition, G entity, int groupType){
    	return null;
    }

    protected IDataContext getDatabindingChildrenView(int groupPosition, int childPosition, G groupEntity, T childrenEntity, int childType){
    	return null;
    }

    /**
     * Returning false skips creating the footer bar and the edge check, so scrolling never
     * requests a page.
     */
    protected boolean enabledLoadNextPage(){
    	return true;
	}
    
    protected boolean specialFooterView(){
    	return false;
    }
    
    protected IFooterBar getFooterView(){
    	return new MFooterBar(mContext);
    }
    
    /**
     * isloading true puts the bar in its showLoading state, and false in its showLoadAll state;
     * nothing happens when no footer bar was created.
     */
    protected void showFooterView(boolean isloading){
    	if(mFooterView!=null){
	    	mFooterView.setVisibility(View.VISIBLE);
	    	if(isloading)
	    		mFooterView.showLoading();
	    	else {
	    		mFooterView.showLoadAll();
			}
    	}
    }
    
    protected void hideFooterView(){
    	if(mFooterView!=null)
    		mFooterView.setVisibility(View.GONE);
    }
    
    /**
     * A first-page load clears mIsLastPage, so scrolling can page again, and hides the bar; later
     * pages show the bar in its loading state.
     */
    protected void onBeginLoad(boolean isFirstPage){
    	mIsBusy = true;
    	if(isFirstPage){
    		mIsLastPage = false;
	    	hideFooterView();
    	} else {
    		setFooterDividersEnabled(true);
	    	showFooterView(true);
	    }
    }
    
    /**
     * Must follow every onBeginLoad, because only this method or setIsBusy clears mIsBusy.
     * isLastPage true leaves the bar showing the all-loaded state and stops further scroll loads.
     */
    protected void onEndLoad(boolean isLastPage){
		mIsBusy = false;
		if(isLastPage){
			mIsLastPage = true;
	    	showFooterView(false);
	    	setFooterDividersEnabled(true);
		} else{
			hideFooterView();
			setFooterDividersEnabled(false);
		}
    }
    
    /**
     * Both page methods only call onBeginLoad; fetching data and calling onEndLoad are left to
     * overrides or callers.
     */
    public void getFirstPage(){
    	onBeginLoad(true);
    }
    
    public void getNextPage(){
    	onBeginLoad(false);
    }
    
    /**
	 * set the data source of the listview
	 */
    public void setDataSource(ArrayList<G> group, ArrayList<ArrayList<T>> children){
    	// Both lists are assigned first, so a single notify covers them.
    	mAdapter.setGroupDataSource(group);
    	mAdapter.setChildrenDataSource(children);
    	mAdapter.notifyDataSetChanged();
    }
    
    public void setGroupDataSource(ArrayList<G> group){
    	mAdapter.setGroupDataSource(group);
    	mAdapter.notifyDataSetChanged();
    }
    
    public void setChildrenDataSource(ArrayList<ArrayList<T>> children){
    	mAdapter.setChildrenDataSource(children);
    	mAdapter.notifyDataSetChanged();
    }
    
    public ArrayList<G> getGroupDataSource(){
    	// Returns null when construction ended without an adapter; otherwise returns the list the
    	// adapter holds, which the helpers below edit in place.
    	return mAdapter!=null?mAdapter.getGroupDataSource():null;
    }
    
    public ArrayList<ArrayList<T>> getChildrenDataSource(){
    	return mAdapter!=null?mAdapter.getChildrenDataSource():null;
    }
    
    /*
     * notify the data had been changed
     * */
    public void notifyDataSetChanged(){
    	if(mAdapter!=null)
    		mAdapter.notifyDataSetChanged();
    }
    
    public int getAdapterCount(){
    	int count = 0;
    	
    	// When header or footer views were added, getAdapter can return a HeaderViewListAdapter
    	// wrapper; unwrapping it counts only the wrapped adapter's rows.
    	ListAdapter adapter = getAdapter();
    	if(adapter!=null){
    		if(adapter instanceof HeaderViewListAdapter)
                adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
    		count = adapter.getCount();
    	}
    	
    	return count;
    }
	
	/*
	 * Add an object to the end of the data source
	 * @param entity:The object to add
	 * */
	public boolean addGroupData(G entity){
		boolean result = false;
		
		ArrayList<G> group = getGroupDataSource();
		if(group!=null){
			// The adapter's own list is edited and then reassigned so notifyDataSetChanged
			// follows; the method returns false only when no group list is set.
			group.add(entity);
			setGroupDataSource(group);
			result = true;
		}
		
		return result;
	}
	
	/*
	 * Add an object to the data source
	 * @param index:The designated position
	 * @param entity:The object to add
	 * */
	public boolean addGroupData(int index, G entity){
		boolean result = false;
		
		ArrayList<G> group = getGroupDataSource();
		if(group!=null){
			// index must lie in 0..size, or ArrayList throws IndexOutOfBoundsException.
			group.add(index, entity);
			setGroupDataSource(group);
			result = true;
		}
		
		return result;
	}
	
	/*
	 * Remove an object from the data source
	 * @param entity:The object to remove
	 * */
	public boolean removeGroupData(G entity){
		boolean result = false;
		ArrayList<G> group = getGroupDataSource();
		if(group!=null){
			// Only the group list changes; the children list is left as it is. The adapter is
			// refreshed even when nothing was removed. If G is Integer, a call with an int
			// argument resolves to removeGroupData(int) instead.
			result = group.remove(entity);
			setGroupDataSource(group);
		}
		
		return result;
	}
	
	/*
	 * Remove an object from the designated position
	 * @param index:The designated position
	 * @return the specific object
	 * */
	public G removeGroupData(int index){
		G entity = null;
		ArrayList<G> group = getGroupDataSource();
		if(group!=null){
			// When a group list exists, an index outside 0..size-1 throws
			// IndexOutOfBoundsException.
			entity = group.remove(index);
			setGroupDataSource(group);
		}
		return entity;
	}
	
	/*
	 * Add child object to the specific position of the group
	 * @param groupIndex:The designated position of group
	 * @param childEntity:The child object to add
	 * 
	 * @return true if succeed, otherwise return false
	 * */
	public boolean addChildrenData(int groupIndex, T childEntity){
		boolean result = false;
		
		ArrayList<ArrayList<T>> chilren = getChildrenDataSource();
		// A groupIndex at or beyond the size of the children list, or a null list for that group,
		// returns false without a refresh.
		if(chilren!=null && groupIndex<chilren.size()){
			ArrayList<T> child = chilren.get(groupIndex);
			if(child!=null){
				child.add(childEntity);
				setChildrenDataSource(chilren);
				result = true;
			}
		}
		
		return result;
	}
	
	/*
	 * Add child object to the specific position of the group
	 * @param groupIndex:The designated position of group
	 * @param childindex:The designated position of group's child
	 * @param childEntity:The child object to add
	 * 
	 * @return true if succeed, otherwise return false
	 * */
	public boolean addChildrenData(int groupIndex, int childindex, T childEntity){
		boolean result = false;
		
		ArrayList<ArrayList<T>> chilren = getChildrenDataSource();
		if(chilren!=null && groupIndex<chilren.size()){
			ArrayList<T> chil = chilren.get(groupIndex);
			if(chil!=null){
				// childindex must lie in 0..size of that group's list, or ArrayList throws.
				chil.add(childindex, childEntity);
				setChildrenDataSource(chilren);
				result = true;
			}
		}
		
		return result;
	}
	
	/*
	 * Remove the child object at specific position of the group
	 * @param groupIndex:The designated position of the group
	 * @param childEntity:The object which want to remove
	 * 
	 * @return true if succeed, otherwise return false
	 * */
	public boolean removeChildrenData(int groupIndex, T childEntity){
		boolean result = false;
		
		ArrayList<ArrayList<T>> chilren = getChildrenDataSource();
		if(chilren!=null && groupIndex<chilren.size()){
			ArrayList<T> child = chilren.get(groupIndex);
			if(child!=null){
				// remove compares with equals and removes only the first matching child; the
				// adapter is refreshed even when nothing matched.
				result = child.remove(childEntity);
				setChildrenDataSource(chilren);
			}
		}
		
		return result;
	}
	
	/*
	 * Remove the child object at specific position of the group
	 * @param groupIndex:The designated position of the group
	 * @param childIndex:The designated position of the child which want to remove
	 * 
	 * @return the removed object, or null if the group was not found
	 * */
	public T removeChildrenData(int groupIndex, int childIndex){
		T t = null;
		
		ArrayList<ArrayList<T>> chilren = getChildrenDataSource();
		if(chilren!=null && groupIndex<chilren.size()){
			ArrayList<T> child = chilren.get(groupIndex);
			if(child!=null){
				// A childIndex outside the group's list throws; null is returned only when the
				// group check fails.
				t = child.remove(childIndex);
				setChildrenDataSource(chilren);
			}
		}
		
		return t;
	}
	
	/*
	 * Clear the List data source
	 * @return true if succeed, otherwise return false
	 * */
	public boolean clearData(){
		boolean result = false;
		ArrayList<G> group = getGroupDataSource();
		ArrayList<ArrayList<T>> children = getChildrenDataSource();
		// Both lists must exist. They are emptied in place and then refreshed once through
		// setDataSource.
		if(group!=null && children!=null){
			group.clear();
			children.clear();
			setDataSource(group, children);
			result = true;
		}
		
		return result;
	}
}
