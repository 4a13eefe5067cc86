/*
 * Shows a tree of items, kept as one flat list linked by parent ids, as an expandable list with
 * paging driven by scrolling. The constructors call initializeListView, which sets up the
 * load-more bar, the scroll listener and an adapter chosen by getListViewType; initializeAdapter
 * then attaches that adapter. setDataSource stores the flat list, and each notifyDataSetChanged
 * rebuilds a depth-first list of the rows whose ancestors are all expanded and hands it to the
 * adapter. A row click flips the item's isExpanded and rebuilds. mIsBusy and mIsLastPage, set by
 * onBeginLoad and onEndLoad, decide whether reaching the paging edge asks for another page.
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
import com.bralaren.framework.data.MultiExpandableData;
import com.bralaren.framework.data.adapter.DataBindingAdapter;
import com.bralaren.framework.data.adapter.ILayoutViewAdapter;
import com.bralaren.framework.data.adapter.LayoutViewAdapter;
import com.bralaren.framework.widget.IFooterBar;
import com.bralaren.framework.widget.MFooterBar;
import com.bralaren.framework.widget.base.MRelativeLayout;
import com.bralaren.framework.widget.layoutview.ILayoutView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 可展开/收缩的列表
 * 注：可以通过设置数据MultiExpandableData.isExpanded来设置哪些项是默认展开的
 * @param <T>
 */
public abstract class MMultiExpandableListView<T extends MultiExpandableData> extends com.bralaren.framework.widget.base.MListView{
	/**列表项的ListView类型，每一项用ILayoutView实现*/
	public static final int LISTVIEW_TYPE_VIEW = 0;
	/**列表项的ListView类型，每一项用IDataBindingView实现*/
	public static final int LISTVIEW_TYPE_DATABINDING = 1;
	/**加载更多模式，在列表尾部显示*/
	public static final int MODE_LOADMORE_BOTTOM = 1;
	/**加载更多模式，在列表头部显示*/
	public static final int MODE_LOADMORE_TOP = 2;
	/**底部进度条*/
	protected IFooterBar mFooterView;
	/**是否还有更多数据，为true表示没有了更多数据*/
	protected boolean mIsLastPage;
	/**标记是否正在读取数据*/
	protected boolean mIsBusy;
	
	/**列表适配器*/
	protected ILayoutViewAdapter<T> mAdapter;
	/**列表数据*/
	protected ArrayList<T> mDataSource;
	
	/**
	 * constructor
	 * @param context
	 */
	public MMultiExpandableListView(Context context) {
		this(context, null);
	}
	
	/**
	 * constructor
	 * @param context
	 * @param attrs
	 */
	public MMultiExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Order matters: initializeListView creates mAdapter and initializeAdapter attaches it.
		// Both run during construction, so subclass overrides such as getListViewType or
		// getLoadMoreMode are called before the subclass's own fields are initialized and must not
		// rely on them.
		initializeListView();
		initializeAdapter();
	}
	
	/**
	 * constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MMultiExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initializeListView();
		initializeAdapter();
	}
	
	/**
	 * 初始化ListView
	 */
	protected void initializeListView(){
		//去除拖动列表时的背景为黑色的问题
		setCacheColorHint(Color.TRANSPARENT);
		//去除点击列表项时的背景为黄色的问题
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		//如果是加载更多是从上面拉出
		if(getLoadMoreMode() == MODE_LOADMORE_TOP){
			setStackFromBottom(true);
		}
		//如果允许加载下一页时
		if(enabledLoadNextPage()){
			mFooterView = getFooterView();
			mFooterView.setVisibility(View.GONE);
			setFooterDividersEnabled(false);
			//如果需要把FooterView加载到父类中
			if(specialFooterView()){
				// The list row here is the wrapper, so later visibility calls act on the inner bar only.
				MRelativeLayout footerview = new MRelativeLayout(getContext());
				footerview.addView((View)mFooterView,
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
				if(getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
					addFooterView(footerview);
				}else{
					addHeaderView(footerview);
				}
			}else{
				if(getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
					addFooterView((View)mFooterView);
				}else{
					addHeaderView((View)mFooterView);
				}
			}
		}
		//滚动监听
		setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView listView, int scrollState) {
						//如果在甩动状态
						if (scrollState == SCROLL_STATE_FLING) {
							// Image loading is paused only while the list flings, and resumes on
							// any other scroll state, touch scrolling included.
							ImageFetcher.get().setPauseWork(true);
						} else {
							ImageFetcher.get().setPauseWork(false);
						}
						//如果列表停止滚动
						if (scrollState == SCROLL_STATE_IDLE && enabledLoadNextPage() &&
								(mIsBusy == false) && mIsLastPage == false) {
							// getCount includes header and footer rows, so in bottom mode with 20
							// data rows plus the footer row the check passes when position 20, the
							// footer row, is visible; in top mode it passes when position 0, the
							// header row, is visible.
							boolean isedge = false;
							if(getLoadMoreMode() == MODE_LOADMORE_BOTTOM){
								isedge = listView.getLastVisiblePosition() == listView.getCount() - 1;
							}else{
								isedge = listView.getFirstVisiblePosition() == 0;
							}
							//如果滚动到加载更多的一端
							if(isedge) {
								// The base getNextPage sets mIsBusy through onBeginLoad, so
								// further idle events do not ask again until onEndLoad clears it.
								getNextPage();
							}
						}
					}
					
					@Override
					public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
		});
		//如果是LayoutView
		if(getListViewType() == LISTVIEW_TYPE_VIEW){
			mAdapter = new LayoutViewAdapter<T>(mContext){
				@Override
				public int getViewTypeCount(){
					return MMultiExpandableListView.this.getViewTypeCount();
				}
				
				@Override
				protected int getLayoutResId(int position, T t,
						int layoutviewtype) {
					return MMultiExpandableListView.this.getLayoutResId(position, t, layoutviewtype);
				}

				@Override
				protected ILayoutView<T> getLayoutView(int position, T t,
						int layoutviewtype) {
					return MMultiExpandableListView.this.getLayoutView(position, t, layoutviewtype);
				}
				
				@Override
				protected void onCreatedLayoutView(
						int position,
						View layoutView,
						final T t,
						int layoutviewtype) {
					super.onCreatedLayoutView(position,
							layoutView,
							t,
							layoutviewtype);
					// Only items that have children toggle; isExpandable is set for each shown
					// item during the last rebuild in getOrderedChildList.
					layoutView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if(t.isExpandable == true){
								toogleListItemExpanded(t);
							}
						}
					});
				}
			};
		}
		//如果是DataBindingView
		else if(getListViewType() == LISTVIEW_TYPE_DATABINDING){
			mAdapter = new DataBindingAdapter<T>(mContext){
				@Override
				public int getViewTypeCount(){
					return MMultiExpandableListView.this.getViewTypeCount();
				}
				
				@Override
				protected int getLayoutResId(int position, T t, int layoutviewtype) {
					return MMultiExpandableListView.this.getLayoutResId(position, t, layoutviewtype);
				}

				@Override
				protected IDataContext getDatabindingView(int position, T t, int layoutviewtype) {
					return MMultiExpandableListView.this.getDatabindingView(position, t, layoutviewtype);
				}
				
				@Override
				protected void onCreatedLayoutView(
						int position,
						View layoutView,
						final T t,
						int layoutviewtype) {
					super.onCreatedLayoutView(position,
							layoutView,
							t,
							layoutviewtype);
					layoutView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if(t.isExpandable == true){
								toogleListItemExpanded(t);
							}
						}
					});
				}
			};
		}
		//否则抛出异常
		else{
			// Any other type throws by default; if onInvalidParam is overridden not to throw,
			// mAdapter stays null, null is attached as the adapter and notifyDataSetChanged does
			// nothing.
			onInvalidParam("getListViewType() return invalid value");
		}
	}
	
	/**
	 * 初始化Adapter
	 */
	protected void initializeAdapter(){
		setAdapter(mAdapter);
	}
	
	/**
	 * 加载更多模式
	 * @return
	 */
	protected int getLoadMoreMode(){
		return MODE_LOADMORE_BOTTOM;
	}
	
	/**
	 * 获取列表的类型
	 * @return
	 */
	protected abstract int getListViewType();
	
	/**
	 * 设置是否正在忙，无法进行刷新或加载下一页操作
	 * @param isBusy
	 */
	protected void setIsBusy(boolean isBusy){
		mIsBusy = isBusy;
	}
	
	/**
	 * 当有错误参数时调用此方法，抛出运行时异常
	 */
	protected void onInvalidParam(String message){
		throw new RuntimeException(message);
	}
	
	/**
	 * 获取列表项的布局项数量，如果无需使用布局项请返回1
	 * @return
	 */
	protected int getViewTypeCount(){
		return 1;
	}
	/**
	 * 获取某一项ListView项的布局Id
	 * @param position
	 * @param data
	 * @param layoutviewtype
	 * @return
	 */
	protected int getLayoutResId(int position, T data, int layoutviewtype){
		return 0;
	}
	
	/**
	 * 获取某一项ListView项的LayoutView
	 * @param position
	 * @return
	 */
	protected ILayoutView<T> getLayoutView(int position, T data, int layoutviewtype){
		return null;
	}
	
	/**
	 * 获取某一项ListView项的DataBindingView
	 * @param position
	 * @return
	 */
	protected IDataContext getDatabindingView(int position, T data, int layoutviewtype){
		return null;
	}
	
	/**
	 * 是否启用逐步加载功能，有些列表只需要一次加载即可，无需逐步加载，如热门搜索
	 * @return
	 */
	protected boolean enabledLoadNextPage(){
		// Returning false skips creating the bar, leaves mFooterView null so showFooterView and
		// hideFooterView do nothing, and keeps the scroll listener from paging.
		return true;
	}
	
	/**
	 * 是否需要特殊的FooterView，FooterView会自动加入到父类中
	 * @return
	 */
	protected boolean specialFooterView(){
		return false;
	}
	
	/**
	 * 获取FooterView，负责处理进度条显示隐藏等
	 * @return
	 */
	protected IFooterBar getFooterView(){
		return new MFooterBar(mContext);
	}
	
	/**
	 * 显示底部进度条
	 */
	protected void showFooterView(boolean showProgressbar) {
		if (mFooterView != null) {
			mFooterView.setVisibility(View.VISIBLE);
			// true shows the loading state while a page is in progress; false shows the load-all
			// state after the last page.
			if(showProgressbar == true){
				mFooterView.showLoading();
			}else{
				mFooterView.showLoadAll();
			}
		}
	}

	/**
	 * 隐藏底部进度条
	 */
	protected void hideFooterView() {
		if (mFooterView != null) {
			mFooterView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 当开始读取数据时
	 * @param isFirstPage
	 */
	protected void onBeginLoad(boolean isFirstPage) {
		mIsBusy = true;
		if(isFirstPage){
			// A new first page clears the last-page flag, so paging can resume after a reload.
			mIsLastPage = false;
			//读取第一页时隐藏FooterView
			hideFooterView();
		}else{
			setFooterDividersEnabled(true);
			showFooterView(true);
		}
	}
	
	/**
	 * 当读取完毕时
	 * @param isLastPage
	 */
	protected void onEndLoad(boolean isLastPage) {
		mIsBusy = false;
		if(isLastPage){
			// Once set, the scroll listener stops calling getNextPage until the next first-page
			// load.
			mIsLastPage = true;
			//显示“加载完毕”
			showFooterView(false);
			setFooterDividersEnabled(true);
		}else{
			//隐藏FooterView
			hideFooterView();
			// Passing false hides the bar without marking the last page, so reaching the edge
			// again asks for another page.
			setFooterDividersEnabled(false);
		}
	}
	
	/**
	 * 获取第一页数据
	 */
	public void getFirstPage() {
		onBeginLoad(true);
	}
	
	/**
	 * 获取下一页数据
	 */
	public void getNextPage() {
		onBeginLoad(false);
	}

	/**
	 * 设置列表数据源
	 * @param dataSource 新的数据源
	 * @param keepExpanded 是否需要按id保留原有的展开状态
	 */
	public void setDataSource(ArrayList<T> dataSource, boolean keepExpanded) {
		// Expansion flags are carried over by id. Example: the old list has id "a" expanded and
		// the new list brings "a" with isExpanded false plus a new "b"; afterwards "a" is expanded
		// and "b" keeps its own flag. With duplicate ids in the old list the last one's flag wins,
		// since each put replaces the earlier value.
		HashMap<String, Boolean> expandtags = new HashMap<String, Boolean>();
		int i;
		//先保持原有展开状态的标签
		if(keepExpanded == true && mDataSource != null){
			for(i = 0; i < mDataSource.size(); i++){
				T o = mDataSource.get(i);
				expandtags.put(o.id, o.isExpanded);
			}
		}
		//然后设置新的数据
		mDataSource = dataSource;
		//再判断新的数据中那些项需要保持原有的展开状态
		if(keepExpanded == true && mDataSource != null){
			// The given list itself is now mDataSource, so restored flags are written into the
			// caller's items.
			for(i = 0; i < mDataSource.size(); i++){
				T o = mDataSource.get(i);
				if(expandtags.containsKey(o.id)){
					o.isExpanded = expandtags.get(o.id);
				}
			}
		}
		//通知刷新数据
		notifyDataSetChanged();
	}
	
	/**
	 * 获取有序的MultiExpandableListItem数据源
	 * @return
	 */
	protected ArrayList<T> getOrderedDataSource(){
		ArrayList<T> dataSource = new ArrayList<T>();
		if(mDataSource != null){
			//从根节点开始添加，空字符串表示根节点的父id，level为0表示第一层
			getOrderedChildList(dataSource, "", 0);
		}
		// Never null: with no data source the adapter gets an empty list.
		return dataSource;
	}
	
	/**
	 * 获取子节点，用于递归调用
	 * @param datas 子节点数据
	 * @param parendId 父节点数据id
	 * @param level 层级，0表示第一层，1表示第二层
	 */
	protected void getOrderedChildList(ArrayList<T> datas, String parendId, int level) {
		//数据源或父节点id为空时直接返回
		if(mDataSource == null || parendId == null) return;
		// Each call scans the whole flat list, keeps sibling order as stored, and recurses into an
		// expanded item right after adding it, giving depth-first order. Example: A and C have
		// parent id "" and B has parent A; with A expanded the result is A (level 0), B (level 1),
		// C (level 0), and with A collapsed it is A, C.
		for(int i = 0; i < mDataSource.size(); i++){
			T t = mDataSource.get(i);
			//查找所有parendId相同的项，并设定其所在层级，然后进一步查找子节点
			if(parendId.equals(t.parendId)){
				t.level = level;
				// Expandability is recomputed on every rebuild, and an item with no children is
				// forced collapsed, so a leftover flag does not keep it open after its children
				// are removed.
				t.isExpandable = getIsExpandable(t);
				if(t.isExpandable == false){
					t.isExpanded = false;
				}
				datas.add(mDataSource.get(i));
				if(t.isExpanded == true){
					// Children of a collapsed item are not visited, so their level and
					// isExpandable keep the values from the last time they were shown.
					getOrderedChildList(datas, t.id, level + 1);
				}
			}
		}
	}
	
	/**
	 * 判断某一项是否可展开
	 * @param o
	 * @return
	 */
	protected boolean getIsExpandable(T o){
		// An item is expandable when some item in the full flat list names its id as parent; the
		// scan stops at the first match. It runs once per shown item, so a rebuild costs about
		// shown rows times list size comparisons.
		boolean res = false;
		for(int i = 0; i < mDataSource.size(); i++){
			if(mDataSource.get(i).parendId.equals(o.id)){
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * 点击某一项的叫实现展开/收起效果的触发
	 * @param data
	 */
	protected void toogleListItemExpanded(T data){
		if(mDataSource == null) return;
		int i;
		for(i = 0; i < mDataSource.size(); i++){
			// Items are matched by id, so the clicked object need not be the one stored in
			// mDataSource; only the first item with that id is flipped, and the rows are rebuilt
			// at once.
			if(mDataSource.get(i).id.equals(data.id)){
				mDataSource.get(i).isExpanded = !mDataSource.get(i).isExpanded;
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 设置列表数据源
	 * @param datas
	 */
	public void setDataSource(ArrayList<T> datas) {
		setDataSource(datas, false);
	}
	
	/**
	 * 获取列表数据源
	 * @return
	 */
	public ArrayList<T> getDataSource(){
		return mDataSource;
	}
	
	/**
	 * 数据变动了，通知刷新列表项
	 */
	public void notifyDataSetChanged() {
		if(mAdapter != null){
			// The adapter holds only the rebuilt visible rows, so adapter positions do not match
			// indexes in mDataSource.
			ArrayList<T> orderedDataSource = getOrderedDataSource();
			mAdapter.setDataSource(orderedDataSource);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取ListView的实际数据量
	 * @return
	 */
	public int getAdapterCount() {
		int count = 0;
		ListAdapter adapter = getAdapter();
		if (null != adapter) {
			// Once header or footer rows are added the list wraps the adapter in a
			// HeaderViewListAdapter; unwrapping counts only data rows, not the load-more row.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
			}
			count = adapter.getCount();
		}
		return count;
	}
}
