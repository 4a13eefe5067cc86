/*
 * Adds loading through a BaseListModel to the expandable list, for data shaped as groups with
 * child lists. getCacheData, getFirstPage and getNextPage create the model on first use and hand
 * it mCallback; onFinish checks the result and routes it to onLoadSucc, onLoadBlank or onLoadError
 * with the current getPageType(). onLoadSucc splits each ExpandableData into a group key and its
 * child list and replaces, prepends or appends them according to page type, clearListOnRefreshData
 * and the load-more mode.
 */
package com.bralaren.framework.widget.adapterview.withmode;

import android.content.Context;
import android.util.AttributeSet;

import com.bralaren.framework.data.ExpandableData;
import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.data.model.PageType;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;

import java.util.ArrayList;

/**
 * @param <G>
 * @param <T>
 */
public abstract class MExpandableListView<G, T> extends com.bralaren.framework.widget.adapterview.MExpandableListView<G, T>{
	/**数据模型*/
	protected BaseListModel<ExpandableData<G, T>> mModel;
	
	/**
	 * 网络处理委托
	 */
	protected Callback<ArrayList<ExpandableData<G, T>>> mCallback = new Callback<ArrayList<ExpandableData<G, T>>>(){
		@Override
		public void onFinish(Entity<ArrayList<ExpandableData<G, T>>> entity) {
			boolean isok = true;
			//非缓存页时需要校验结果，缓存不需要
			if(getPageType() != PageType.CachePage){
				// Cache pages skip the parser's success check; every other page must pass it
				// before its data is used.
				isok = entity.getParser().getIsOk();
			}
			//如果成功
			if(isok){
				//解析数据，并处理回调
				ArrayList<ExpandableData<G, T>> datas = entity.getParsedData();
				//如果数据不为空
				if(datas != null){
					//如果没有数据
					if(datas.size() < 1){
						// An empty page goes to onLoadBlank, while a null result or a failed check
						// falls through to onLoadError.
						onLoadBlank(entity, getPageType());
					}
					//如果有数据
					else{
						onLoadSucc(entity, datas, getPageType());
					}
					return;
				}
			}
			//如果到此说明出错
			onLoadError(entity, getPageType());
		}
		@Override
		public void onError(Entity<ArrayList<ExpandableData<G, T>>> entity) {
			onLoadError(entity, getPageType());
		}
	};
	
	/**
	 * constructor
	 * @param context
	 */
	public MExpandableListView(Context context) {
		this(context, null);
	}

	/**
	 * constructor
	 * @param context
	 * @param attrs
	 */
	public MExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 建立数据模型
	 * @return
	 */
	protected abstract BaseListModel<ExpandableData<G, T>> createMode();
	
	/**
	 * 当加载数据成功后，会执行此方法
	 * @param entity
	 * @param datas
	 * @param pagetype 类型
	 */
	protected void onLoadSucc(Entity<ArrayList<ExpandableData<G, T>>> entity, ArrayList<ExpandableData<G, T>> datas, PageType pagetype){
		//结束读取数据
		if(pagetype != PageType.CachePage){
			// Cache results never call onEndLoad, so the load state is left as it was.
			onEndLoad(false);
		}
		//显示缓存
		if(pagetype == PageType.CachePage){
			// Groups and child lists are built side by side, so index i of listchild holds the
			// children of group i.
			ArrayList<G> listgroup = new ArrayList<G>();
			ArrayList<ArrayList<T>> listchild = new ArrayList<ArrayList<T>>();
			for(int i = 0; i < datas.size(); i++){
				listgroup.add(datas.get(i).key);
				listchild.add(datas.get(i).child);
			}
			setDataSource(listgroup, listchild);
			if(scrollToEdgeOnGetCacheData() == true){
				//如果加载更多模式在底部，列表滚动到顶部
				if(getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
					scrollToTop();
				}
				//否则滚动到底部
				else{
					scrollToBottom();
				}
			}
		}
		//刷新数据
		else if(pagetype == PageType.FirstPage){
			if(clearListOnRefreshData() == true){
				ArrayList<G> listgroup = new ArrayList<G>();
				ArrayList<ArrayList<T>> listchild = new ArrayList<ArrayList<T>>();
				for(int i = 0; i < datas.size(); i++){
					listgroup.add(datas.get(i).key);
					listchild.add(datas.get(i).child);
				}
				setDataSource(listgroup, listchild);
			}else{
				ArrayList<G> listgroup = getGroupDataSource();
				if(listgroup == null) listgroup = new ArrayList<G>();
				ArrayList<ArrayList<T>> listchild = getChildrenDataSource();
				if(listchild == null) listchild = new ArrayList<ArrayList<T>>();
				//如果加载更多模式在底部，刷新数据时需要把数据加入到当前列表顶部
				if(getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
					// Reverse insertion at index 0 keeps the page's order: with current groups [X,
					// Y] and new [A, B], inserting B then A gives [A, B, X, Y].
					for(int i = datas.size() - 1; i >= 0; i--){
						listgroup.add(0, datas.get(i).key);
						listchild.add(0, datas.get(i).child);
					}
				}
				//如果加载更多模式在顶部，刷新数据时需要把数据加入到当前列表底部
				else{
					for(int i = 0; i < datas.size(); i++){
						listgroup.add(datas.get(i).key);
						listchild.add(datas.get(i).child);
					}
				}
				setDataSource(listgroup, listchild);
			}
			if(scrollToEdgeOnGetFirstPage() == true){
				//如果加载更多模式在底部，列表滚动到顶部
				if(getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
					scrollToTop();
				}
				//否则滚动到底部
				else{
					scrollToBottom();
				}
			}
		}
		//加载下一页
		else{
			ArrayList<G> listgroup = getGroupDataSource();
			if(listgroup == null) listgroup = new ArrayList<G>();
			ArrayList<ArrayList<T>> listchild = getChildrenDataSource();
			if(listchild == null) listchild = new ArrayList<ArrayList<T>>();
			//如果加载更多模式在底部，加载下一页是应该把本页数据追加到数据后面
			if(getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
				for(int i = 0; i < datas.size(); i++){
					listgroup.add(datas.get(i).key);
					listchild.add(datas.get(i).child);
				}
			}
			//如果加载更多模式在顶部，加载下一页是应该把本页数据追加到数据前面
			else{
				for(int i = datas.size() - 1; i >= 0; i--){
					listgroup.add(0, datas.get(i).key);
					listchild.add(0, datas.get(i).child);
				}
			}
			setDataSource(listgroup, listchild);
			//加载更多模式在顶部时，跳过新插入的数据，保持原来的可见位置
			if(getLoadMoreMode() != MODE_LOADMORE_BOTTOM){
				setSelection(datas.size());
			}
		}
	}
	
	/**
	 * 当刷新时是否清除之前的ListView数据
	 * @return
	 */
	protected boolean clearListOnRefreshData(){
		return true;
	}
	
	/**
	 * 当加载数据成功并且数据为空时，会执行此方法
	 * @param entity
	 * @param pagetype 类型
	 */
	protected void onLoadBlank(Entity<ArrayList<ExpandableData<G, T>>> entity, PageType pagetype){
		//结束读取数据
		if(pagetype != PageType.CachePage){
			// An empty non-cache page passes true to onEndLoad, unlike a page with data; an empty
			// cache page changes nothing.
			onEndLoad(true);
		}
		//如果清除列表数据，则清空列表
		if(pagetype == PageType.FirstPage){
			if(clearListOnRefreshData() == true){
				setDataSource(new ArrayList<G>(), new ArrayList<ArrayList<T>>());
			}
		}
	}
	
	/**
	 * 当加载数据出错时，会执行此方法
	 * @param entity
	 * @param pagetype 类型
	 */
	protected void onLoadError(Entity<ArrayList<ExpandableData<G, T>>> entity, PageType pagetype){
		//结束读取数据
		if(pagetype != PageType.CachePage){
			// Errors pass false to onEndLoad, the same as a page that has more data.
			onEndLoad(false);
		}
	}
	
	/**
	 * 获取缓存数据
	 */
	public void getCacheData(){
		// The model is created lazily by whichever load method runs first and reused afterwards;
		// every request reports to the shared mCallback.
		if(mModel == null) mModel = createMode();
		mModel.getCacheData(mCallback);
	}
	
	/**
	 * 获取第一页
	 */
	@Override
	public void getFirstPage(){
		getFirstPage(true);
	}
	
	/**
	 * 获取第一页
	 * @param bShowCatches 是否显示缓存
	 */
	public void getFirstPage(boolean bShowCatches){
		if(mModel == null) mModel = createMode();
		if(mModel == null) throw new RuntimeException("mModel is null");
		boolean res = mModel.getFirstPage(bShowCatches, mCallback);
		// onBeginLoad runs only when the model accepts the request, so a refused request changes
		// no load state here.
		if(res == true){
			onBeginLoad(true);
		}
	}
	
	/**
	 * 获取下一页
	 */
	@Override
	public void getNextPage(){
		// The inherited page handling runs before the request is sent, and the model's return
		// value is not checked here.
		super.getNextPage();
		if(mModel == null) mModel = createMode();
		if(mModel == null) throw new RuntimeException("mModel is null");
		mModel.getNextPage(mCallback);
	}
	
	/**
	 * 当读缓存数据时ListView是否需要滚动到顶部或底部
	 * @return
	 */
	protected boolean scrollToEdgeOnGetCacheData() {
		return false;
	}
	
	/**
	 * 当读第一页的数据时ListView是否需要滚动到顶部或底部
	 * @return
	 */
	protected boolean scrollToEdgeOnGetFirstPage() {
		return true;
	}
	
	/**
	 * 获取MModel
	 * @return
	 */
	public BaseListModel<ExpandableData<G, T>> getModel(){
		// Null until one of the load methods has created the model.
		return mModel;
	}
}
