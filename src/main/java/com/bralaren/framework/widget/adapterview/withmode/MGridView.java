/*
 * Adds loading through a BaseListModel to the grid of flat items. getCacheData, getFirstPage and
 * getNextPage create the model on first use and give it mCallback, whose onFinish routes the
 * parsed list to onLoadSucc, onLoadBlank or onLoadError by the current getPageType(). onLoadSucc
 * replaces, prepends or appends the page depending on page type, clearListOnRefreshData and the
 * load-more mode.
 */
package com.bralaren.framework.widget.adapterview.withmode;

import android.content.Context;
import android.util.AttributeSet;

import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.data.model.PageType;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;

import java.util.ArrayList;

/**
 * @param <T>
 */
public abstract class MGridView<T> extends com.bralaren.framework.widget.adapterview.MGridView<T>{
	/**数据模型*/
	protected BaseListModel<T> mModel;
	/**
	 * 网络处理委托
	 */
	protected Callback<ArrayList<T>> mCallback = new Callback<ArrayList<T>>() {
		@Override
		public void onFinish(Entity<ArrayList<T>> entity) {
			boolean isok = true;
			//非缓存页时需要校验结果，缓存不需要
			if(getPageType() != PageType.CachePage){
				// Cache pages skip the parser's success check; other pages must pass it.
				isok = entity.getParser().getIsOk();
			}
			//如果成功
			if(isok){
				//解析数据，并处理回调
				ArrayList<T> datas = entity.getParsedData();
				//如果数据不为空
				if(datas != null){
					//如果没有数据
					if(datas.size() < 1){
						// Empty pages go to onLoadBlank; a null result or failed check falls
						// through to onLoadError.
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
		public void onError(Entity<ArrayList<T>> entity) {
			onLoadError(entity, getPageType());
		}
	};
	/**
	 * constructor
	 * @param context
	 */
	public MGridView(Context context) {
		this(context, null);
	}
	
	/**
	 * constructor
	 * @param context
	 * @param attrs
	 */
	public MGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 建立数据模型
	 * @return
	 */
	protected abstract BaseListModel<T> createMode();
	
	/**
	 * 当加载数据成功后，会执行此方法
	 * @param entity
	 * @param datas
	 * @param pagetype 类型
	 */
	protected void onLoadSucc(Entity<ArrayList<T>> entity, ArrayList<T> datas, PageType pagetype){
		//结束读取数据
		if(pagetype != PageType.CachePage){
			// Cache results never call onEndLoad, so the load state is left as it was.
			onEndLoad(false);
		}
		//显示缓存
		if(pagetype == PageType.CachePage){
			setDataSource(datas);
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
				setDataSource(datas);
			}else{
				// Without clearing, the list from getDataSource is extended in place and passed
				// back to setDataSource.
				ArrayList<T> olddatas = getDataSource();
				if(olddatas == null) olddatas = new ArrayList<T>();
				//如果加载更多模式在底部，刷新数据时需要把数据加入到当前列表顶部
				if(getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
					// addAll at index 0 keeps the page's order: current [X, Y] plus new [A, B]
					// gives [A, B, X, Y].
					olddatas.addAll(0, datas);
				}
				//如果加载更多模式在顶部，刷新数据时需要把数据加入到当前列表底部
				else{
					olddatas.addAll(datas);
				}
				setDataSource(olddatas);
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
			ArrayList<T> olddatas = getDataSource();
			if(olddatas == null) olddatas = new ArrayList<T>();
			//如果加载更多模式在底部，加载下一页是应该把本页数据追加到数据后面
			if(getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
				olddatas.addAll(datas);
			}
			//如果加载更多模式在顶部，加载下一页是应该把本页数据追加到数据前面
			else{
				// In top mode older pages go in front, in their own order, ahead of the items
				// already shown.
				olddatas.addAll(0, datas);
			}
			setDataSource(olddatas);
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
	protected void onLoadBlank(Entity<ArrayList<T>> entity, PageType pagetype){
		//结束读取数据
		if(pagetype != PageType.CachePage){
			// An empty non-cache page passes true to onEndLoad, unlike a page with data; an empty
			// cache page changes nothing.
			onEndLoad(true);
		}
		//如果清除列表数据，则清空列表
		if(pagetype == PageType.FirstPage){
			if(clearListOnRefreshData() == true){
				setDataSource(new ArrayList<T>());
			}
		}
	}
	
	/**
	 * 当加载数据出错时，会执行此方法
	 * @param entity
	 * @param pagetype 类型
	 */
	protected void onLoadError(Entity<ArrayList<T>> entity, PageType pagetype){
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
		// The model is created lazily and reused; every request reports to the shared mCallback.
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
		if(res == true){
			// onBeginLoad runs only when the model accepts the request.
			onBeginLoad(true);
		}
	}
	
	/**
	 * 获取下一页
	 */
	@Override
	public void getNextPage(){
		// The inherited page handling runs before the request is sent, and the model's return
		// value is not checked.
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
	public BaseListModel<T> getModel(){
		return mModel;
	}
}
