/*
 * Wraps a grid with paged loading, on top of an adapter that this view builds and owns. Each
 * constructor runs initializeGridView, which sets up the footer bar, the scroll listener and the
 * adapter, and then initializeAdapter, which installs that adapter. Both steps call overridable
 * hooks, so subclass overrides run before the subclass's own field initializers and must not rely
 * on them. Stopping a scroll at the chosen edge calls getNextPage, which marks the view busy
 * through onBeginLoad; mIsBusy and mIsLastPage then block further requests until onEndLoad clears
 * the busy flag. Data edits change the adapter's list in place and then refresh the grid.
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
import com.bralaren.framework.data.adapter.DataBindingAdapter;
import com.bralaren.framework.data.adapter.ILayoutViewAdapter;
import com.bralaren.framework.data.adapter.LayoutViewAdapter;
import com.bralaren.framework.widget.IFooterBar;
import com.bralaren.framework.widget.MFooterBar;
import com.bralaren.framework.widget.base.MRelativeLayout;
import com.bralaren.framework.widget.layoutview.ILayoutView;

import java.util.ArrayList;

/**
 * 作用：封装Gridview
 * 描述：用于列表分页显示
 * 
 */
public abstract class MGridView<T> extends com.bralaren.framework.widget.base.MGridView {
    
    /**
     * Direction returned by getLoadMoreMode: bottom watches the last visible position, while top
     * watches the first visible position and also stacks items from the bottom.
     */
    public static final int MODE_LOADMORE_BOTTOM = 1;
    public static final int MODE_LOADMORE_TOP = 2;
    
    /**
     * Values expected from getListViewType: 0 selects a layout-view adapter, 1 a data-binding
     * adapter, and any other value reaches onInvalidParam.
     */
    public static final int GRIDVIEW_TYPE_VIEW = 0;
    public static final int GRIDVIEW_TYPE_DATABINDING = 1;
    
    protected ILayoutViewAdapter<T> mAdapter;
    /**
     * Set from onBeginLoad until onEndLoad or setIsBusy(false) clears it; while it is set, idle
     * scrolls do not request another page.
     */
    protected boolean mIsBusy;
    /**
     * Set only by onEndLoad(true) and cleared only by onBeginLoad(true), so once the last page is
     * reported, only a first-page load turns paging back on.
     */
    protected boolean mIsLastPage;
    /**
     * Created only when enabledLoadNextPage() is true during construction; otherwise it stays
     * null, which the show and hide helpers check for.
     */
    protected IFooterBar mFooterView;
    
    public MGridView(Context context) {
        this(context, null);
    }

    public MGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeGridView();
        initializeAdapter();
    }

    public MGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeGridView();
        initializeAdapter();
    }
    
    /**
     * 功能:配置gridview
     */
    @SuppressWarnings("deprecation")
    protected void initializeGridView() {
        // A transparent cache hint and a transparent selector remove the default colour behind
        // items and the default highlight on touch.
        setCacheColorHint(Color.TRANSPARENT);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        if (getLoadMoreMode() == MODE_LOADMORE_TOP) {
            setStackFromBottom(true);
        }
        // This hook is read once here for the footer, so a later change in its result creates no
        // footer; the scroll listener, however, checks it again on every idle event.
        if (enabledLoadNextPage()) {
            // mFooterView stays the object that showFooterView and hideFooterView act on, whether
            // or not it is wrapped below.
            mFooterView = getFooterView();
            mFooterView.setVisibility(View.GONE);
            if (specialFooterView()) {
                MRelativeLayout footerview = new MRelativeLayout(getContext());
                // The cast requires getFooterView to return a View, otherwise a ClassCastException
                // is thrown; the wrapper gives the bar full width and its own height.
                footerview.addView((View)mFooterView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                if (getLoadMoreMode() == MODE_LOADMORE_BOTTOM) {
                    // GridView has no header or footer support, so the view is not attached
                }
                else {
                    // GridView has no header or footer support, so the view is not attached
                }
            }
            else {
                if (getLoadMoreMode() == MODE_LOADMORE_BOTTOM) {
                    // GridView has no header or footer support, so the view is not attached
                }
                else {
                    // GridView has no header or footer support, so the view is not attached
                }
            }
        }
        setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image work pauses only during a fling; touch scrolling and idle both resume it.
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    ImageFetcher.get().setPauseWork(true);
                }
                else {
                    ImageFetcher.get().setPauseWork(false);
                }
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Example in bottom mode: with 30 rows, a last visible position of 29 equals
                    // count minus 1, so the next page is requested; at 28 nothing happens.
                    if (enabledLoadNextPage() && !mIsBusy && !mIsLastPage) {
                        boolean toedge = false;
                        if (getLoadMoreMode() == MODE_LOADMORE_BOTTOM) {
                            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                toedge = true;
                            }
                        }
                        else {
                            if (view.getFirstVisiblePosition() == 0) {
                                toedge = true;
                            }
                        }
                        if (toedge) {
                            // getNextPage sets mIsBusy through onBeginLoad, so later idle events
                            // at the same edge do not request again until onEndLoad runs.
                            getNextPage();
                        }
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                
            }
        });
        // The anonymous adapters pass their hooks back to this view, so subclasses supply layouts
        // by overriding getViewTypeCount, getLayoutResId and getLayoutView or getDatabindingView,
        // not by subclassing the adapter.
        if (getListViewType() == GRIDVIEW_TYPE_VIEW) {
            mAdapter = new LayoutViewAdapter<T>(mContext) {

                @Override
                public int getViewTypeCount() {
                    return MGridView.this.getViewTypeCount();
                }

                @Override
                protected int getLayoutResId(int position, T entity, int viewType) {
                    return MGridView.this.getLayoutResId(position, entity, viewType);
                }

                @Override
                protected ILayoutView<T> getLayoutView(int position, T entity,
                        int viewType) {
                    return MGridView.this.getLayoutView(position, entity, viewType);
                }
            };
        }
        else if (getListViewType() == GRIDVIEW_TYPE_DATABINDING) {
            mAdapter = new DataBindingAdapter<T>(mContext) {

                @Override
                public int getViewTypeCount() {
                    return MGridView.this.getViewTypeCount();
                }

                @Override
                protected int getLayoutResId(int position, T entity, int viewType) {
                    return MGridView.this.getLayoutResId(position, entity, viewType);
                }

                @Override
                protected IDataContext getDatabindingView(int position, T entity,
                        int viewType) {
                    return MGridView.this.getDatabindingView(position, entity, viewType);
                }
                
            };
        }
        else {
            // The default onInvalidParam throws, so construction stops here; an override that
            // returns leaves mAdapter null.
            onInvalidParam("getListViewType() return invalid value");
        }
    }
    
    /**
     * 功能:配置适配器
     */
    protected void initializeAdapter() {
        // Runs after initializeGridView in both constructors, so mAdapter has already been built.
        setAdapter(mAdapter);
    }
    
    /**
     * 功能:设置是否正忙
     * @param value
     */
    protected void setIsBusy(boolean value) {
        mIsBusy = value;
    }
    
    /**
     * 功能:参数无效提示信息
     * @param msg
     */
    protected void onInvalidParam(String msg) {
        // The exception is unchecked and passes out of the constructor.
        throw new RuntimeException(msg);
    }
    
    /**
     * 功能:获取当前所处的模式
     * @return 模式
     */
    protected int getLoadMoreMode() {
        // Defaults to bottom loading; an override should always return the same value, because it
        // is read during setup and again on each idle scroll.
        return MODE_LOADMORE_BOTTOM;
    }
    
    /**
     * 功能:获取列表种类
     * @return 列表种类
     */
    protected abstract int getListViewType();
    
    /**
     * 功能:显示页脚
     * @param isloading 是否显示加载
     */
    protected void showFooterView(boolean isloading) {
        // The bar becomes visible in both cases; isloading true shows the loading state, false
        // shows the all-loaded state.
        if (mFooterView != null) {
            mFooterView.setVisibility(View.VISIBLE);
            if (isloading) {
                mFooterView.showLoading();
            } else {
                mFooterView.showLoadAll();
            }
        }
    }
    
    /**
     * 功能:隐藏页脚  
     */
    protected void hideFooterView() {
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * 功能:[重载]加载数据源开始切面
     * @param isFirstPage 是否第一页
     */
    protected void onBeginLoad(boolean isFirstPage) {
        // A first-page load resets mIsLastPage, so paging works again after a reload, and hides
        // the bar; later pages show it in the loading state.
        mIsBusy = true;
        if (isFirstPage) {
            mIsLastPage = false;
            hideFooterView();
        } else {
            showFooterView(true);
        }
    }

    /**
     * 功能：加载数据源结束切面
     * @param isLastPage 是否最后一页
     */
    protected void onEndLoad(boolean isLastPage) {
        // On the last page the bar stays visible in the all-loaded state; otherwise it is hidden
        // until the next request.
        mIsBusy = false;
        if (isLastPage) {
            mIsLastPage = true;
            showFooterView(false);
        } else {
            hideFooterView();
        }
    }
    
    /**
     * 功能:获取布局类型数量
     * @return 默认返回1种布局
     */
    protected int getViewTypeCount() {
        return 1;
    }
    
    /**
     * 功能:是否启用加载下页功能
     * @return 默认返回启用
     */
    protected boolean enabledLoadNextPage() {
        return true;
    }
    
    /**
     * 功能:指定页脚样式
     * @return 
     */
    protected boolean specialFooterView() {
        return false;
    }
    
    /**
     * 功能:[重载]获取指定的页脚视图
     * @return 页脚视图
     */
    protected IFooterBar getFooterView() {
        return new MFooterBar(mContext);
    }
    
    /**
     * 功能:获取首页
     */
    public void getFirstPage() {
        // Only marks the load as started; the fetch itself has to come from an override that later
        // calls onEndLoad, or mIsBusy stays true.
        onBeginLoad(true);
    }
    
    /**
     * 功能:获取次页
     */
    public void getNextPage() {
        onBeginLoad(false);
    }
    
    /**
     * 功能:设置数据源
     * @param data 数据源
     */
    public void setDataSource(ArrayList<T> data) {
        // Needs a non-null mAdapter, since unlike getDataSource this has no null check.
        mAdapter.setDataSource(data);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * 功能:获取数据源
     * @return 当前数据源
     */
    public ArrayList<T> getDataSource() {
        return mAdapter != null ? mAdapter.getDataSource() : null;
    }
    
    /**
     * 功能:[重载]数据源变化通知
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 功能:获取实际列表适配器容量
     * @return 实际列表适配器容量
     */
    public int getAdapterCount() {
        // Unwraps a HeaderViewListAdapter, so only data items are counted.
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
            }
            return adapter.getCount();
        }
        return 0;
    }
    
    /**
     * 功能:在数据源尾部插入一条数据
     * @param t 插入项
     * @return true插入成功, false插入失败
     */
    public boolean addData(T t) {
        // Edits the adapter's own list in place and sets it again so the grid refreshes; returns
        // false and changes nothing when the adapter has no list.
        ArrayList<T> datas = getDataSource();
        if (datas != null) {
            datas.add(t);
            setDataSource(datas);
            return true;
        }
        return false;
    }
    
    /**
     * 功能:在指定位置插入一条数据
     * @param index 插入位置
     * @param t 插入项
     * @return true插入成功, false插入失败
     */
    public boolean addData(int index, T t) {
        ArrayList<T> datas = getDataSource();
        if (datas != null) {
            // ArrayList throws IndexOutOfBoundsException for an index below 0 or above the current
            // size.
            datas.add(index, t);
            setDataSource(datas);
            return true;
        }
        return false;
    }
    
    /**
     * 功能:从数据源移除一条数据
     * @param t 移除项
     * @return true移除成功, false移除失败
     */
    public boolean removeData(T t) {
        ArrayList<T> datas = getDataSource();
        if (datas != null) {
            // Removes only the first element equal to t; the grid is refreshed even when nothing
            // matched.
            boolean isremove = datas.remove(t);
            setDataSource(datas);
            return isremove;
        }
        return false;
    }
    
    /**
     * 功能:在指定位置移除一条数据
     * @param index 移除位置
     * @return 移除项
     */
    public T removeData(int index) {
        ArrayList<T> datas = getDataSource();
        if (datas != null) {
            // Throws for an index outside 0 to size minus 1; a null result can also mean that the
            // adapter has no list.
            T ret = datas.remove(index);
            setDataSource(datas);
            return ret;
        }
        return null;
    }
    
    /**
     * 功能:清空数据源
     * @return true 清空成功, false 清空失败
     */
    public boolean clearData() {
        ArrayList<T> datas = getDataSource();
        if (datas != null) {
            // The same list object is emptied, not replaced, so any caller that holds it also sees
            // it empty.
            datas.clear();
            setDataSource(datas);
            return true;
        }
        return false;
    }
    
    /**
     * 功能:获取布局Id
     * @param position 位置
     * @param data 数据
     * @param viewType 布局类型
     * @return 布局Id
     */
    protected int getLayoutResId(int position, T data, int viewType) {
        // Both adapter kinds ask this hook for each item's layout, so subclasses override it.
        return 0;
    }

    /**
     * 功能:获取布局视图
     * @param position 位置
     * @param data 数据
     * @param viewType 布局类型
     * @return 布局视图
     */
    protected ILayoutView<T> getLayoutView(int position, T data, int viewType) {
        // Only the layout-view adapter calls this hook.
        return null;
    }
    
    /**
     * 功能:获取数据绑定视图
     * @param position 位置
     * @param data 数据
     * @param viewType 布局类型
     * @return 数据绑定视图
     */
    protected IDataContext getDatabindingView(int position, T data, int viewType) {
        // Only the data-binding adapter calls this hook.
        return null;
    }
}
