/*
 * Gives the base multi-level expandable list a data model that loads pages and routes each result
 * through one shared callback. The three fetch methods create the model lazily via createMode()
 * and pass it mCallback. onFinish sorts each result into success, blank or error by the parser
 * flag and the list size. onLoadSucc merges the rows into the data source by page type and
 * load-more mode, and the overridable hooks decide whether a refresh clears the list and whether
 * loads scroll.
 */
package com.bralaren.framework.widget.adapterview.withmode;

import android.content.Context;
import android.util.AttributeSet;

import com.bralaren.framework.data.MultiExpandableData;
import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.data.model.PageType;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;

import java.util.ArrayList;

public abstract class MMultiExpandableListView<T extends MultiExpandableData>  extends com.bralaren.framework.widget.adapterview.MMultiExpandableListView<T>{

	/**
	 * Stays null until a fetch method first calls createMode(), and is reused after that.
	 */
	protected BaseListModel<T> mModel;
	
	public MMultiExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MMultiExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MMultiExpandableListView(Context context) {
		this(context, null);
	}
	
	protected Callback<ArrayList<T>> mCallback = new Callback<ArrayList<T>>(){

		@Override
		public void onFinish(Entity<ArrayList<T>> entity){
			// Only non-cache pages consult the parser's ok flag; a cache page passes on any
			// non-null data.
			boolean isok = true;
			if (getPageType() != PageType.CachePage) {
				 isok = entity.getParser().getIsOk();
			}
			
			if (isok) {
				ArrayList<T> data = entity.getParsedData();
				if (data != null) {
					// An empty list means blank, not error; only null data or a failed parse
					// reaches onLoadError.
					if (data.size() < 1) {
						onLoadBlank(entity, getPageType());
					}else{
						onLoadSucc(entity, data, getPageType());
					}
					return;
				}
			}
			onLoadError(entity, getPageType());
		}

		@Override
		public void onError(Entity<ArrayList<T>> entity) {
			onLoadError(entity, getPageType());
		}
	};
	
	protected void onLoadSucc(Entity<ArrayList<T>> entity, ArrayList<T> data, PageType pagetype){
		
		if (pagetype != PageType.CachePage){
			onEndLoad(false);
		}

		if(pagetype == PageType.CachePage){
			// Cache data goes through the two-argument setDataSource with true, while the other
			// page types use the one-argument form.
			setDataSource(data, true);
			// When enabled, this scrolls away from the load-more end: to the top in bottom mode
			// and to the bottom otherwise.
			if (scrollToEdgeOnGetCacheData()) {
				if (getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
					scrollToTop();
				}else{
					scrollToBottom();
				}
			}
			
		}else if(pagetype == PageType.FirstPage){
			if (clearListOnRefreshData()) {
				setDataSource(data);
			}else{
				ArrayList<T> olddatas = getDataSource();
				// Starts from an empty list if nothing is shown yet, so merging still works.
				if (olddatas == null) {
					olddatas = new ArrayList<T>();
				}
				// In MODE_LOADMORE_BOTTOM a refreshed first page goes in front of the kept rows,
				// otherwise after them.
				if(getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
					olddatas.addAll(0, data);
				}else{
					olddatas.addAll(data);
				}
				setDataSource(olddatas);
			}
			if (scrollToEdgeOnGetFirstPage()) {
				if (getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
					scrollToTop();
				}else{
					scrollToBottom();
				}
			}
		}else{
			ArrayList<T> olddatas = getDataSource();
			if (olddatas == null) {
				olddatas = new ArrayList<T>();
			}
			
			// MODE_LOADMORE_BOTTOM appends later pages at the end. Other modes put them in front.
			if(getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
				olddatas.addAll(data);
			}else{
				olddatas.addAll(0, data);
			}
			setDataSource(olddatas);
			
			// Inserting at the front shifts old rows down by data.size(); selecting that index
			// keeps the previously first row in view, for example position 5 after 5 new rows.
			if(getLoadMoreMode() != MODE_LOADMORE_BOTTOM){
				setSelection(data.size());
			}
		}
		
	}
	
	protected void onLoadBlank(Entity<ArrayList<T>> entity, PageType pagetype){
		if (pagetype != PageType.CachePage){
			// true is passed only for an empty non-cache result; the success and error paths pass
			// false.
			onEndLoad(true);
		}
		
		// With clearing turned off, an empty first page leaves the current rows in place.
		if(pagetype == PageType.FirstPage  && clearListOnRefreshData()){
			setDataSource(new ArrayList<T>());
		}
	}
	
	protected void onLoadError(Entity<ArrayList<T>> entity, PageType pagetype){
		if (pagetype != PageType.CachePage){
			onEndLoad(false);
		}
	}
	
	public void getCacheData(){
		// The model is created lazily here as in the other fetch methods.
		if (mModel == null) {
			mModel = createMode();
		}
		mModel.getCacheData(mCallback);
	}
	
	@Override
	public void getFirstPage(){
		getFirstPage(true);
	}
	
	public void getFirstPage(boolean loadcache){
		if (mModel == null) {
			mModel = createMode();
		}
		
		if (mModel == null) {
			throw new RuntimeException("mModel is null");
		}
		
		// onBeginLoad(true) runs only when the model's getFirstPage returns true.
		if (mModel.getFirstPage(loadcache, mCallback)) {
			onBeginLoad(true);
		}
	}
	
	@Override
	public void getNextPage(){
		// The superclass next-page handling runs first, and then the model request.
		super.getNextPage();
		
		if (mModel == null) {
			mModel = createMode();
		}
		
		if (mModel == null) {
			throw new RuntimeException("mModel is null");
		}
		
		mModel.getNextPage(mCallback);
	}
	
	protected abstract BaseListModel<T> createMode();
	
	/**
	 * Hook defaults: clear the list on refresh, scroll on a first page, and do not scroll on cache
	 * data.
	 */
	protected boolean clearListOnRefreshData(){
		return true;
	}
	
	protected boolean scrollToEdgeOnGetFirstPage(){
		return true;
	}
	
	protected boolean scrollToEdgeOnGetCacheData(){
		return false;
	}
	
	public BaseListModel<T> getModel(){
		return mModel;
	}
}
