/*
 * Wraps a horizontal list that builds and installs its own adapter, without paging or a footer.
 * The constructor runs initializeListView, which picks a layout-view or data-binding adapter from
 * getListViewType, and then initializeAdapter, which installs it. Both call overridable hooks
 * before subclass fields are initialized. The adapter passes its layout questions back to the
 * hooks on this view, and the data helpers edit the adapter's list in place and then refresh the
 * list.
 */
package com.bralaren.framework.widget.adapterview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.data.adapter.DataBindingAdapter;
import com.bralaren.framework.data.adapter.ILayoutViewAdapter;
import com.bralaren.framework.data.adapter.LayoutViewAdapter;
import com.bralaren.framework.widget.layoutview.ILayoutView;

import java.util.ArrayList;

/**
 * 作用：封装横向Listview
 * 描述：用于列表显示
 * 
 */
public abstract class MHorizontalListView<T> extends com.bralaren.framework.widget.base.MHorizontalListView {
    
    /**
     * Values accepted from getListViewType; any other value reaches onInvalidParam.
     */
    public static final int LISTVIEW_TYPE_VIEW = 0;
    public static final int LISTVIEW_TYPE_DATABINDING = 1;
    
    /**
     * Built once in initializeListView; it stays null only if onInvalidParam is overridden so that
     * it returns.
     */
    protected ILayoutViewAdapter<T> mAdapter;
    
    public MHorizontalListView(Context context) {
        // Only this constructor and the two-argument one exist, so no default style can be passed.
        this(context, null);
    }

    public MHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeListView();
        initializeAdapter();
    }
    
    /**
     * 功能:配置listview
     */
    protected void initializeListView() {
        // getListViewType is called again for each comparison, so an override should always return
        // the same value.
        if (getListViewType() == LISTVIEW_TYPE_VIEW) {
            mAdapter = new LayoutViewAdapter<T>(mContext) {

                @Override
                public int getViewTypeCount() {
                    return MHorizontalListView.this.getViewTypeCount();
                }

                @Override
                protected int getLayoutResId(int position, T entity, int viewType) {
                    return MHorizontalListView.this.getLayoutResId(position, entity, viewType);
                }

                @Override
                protected ILayoutView<T> getLayoutView(int position, T entity,
                        int viewType) {
                    return MHorizontalListView.this.getLayoutView(position, entity, viewType);
                }
            };
        }
        else if (getListViewType() == LISTVIEW_TYPE_DATABINDING) {
            mAdapter = new DataBindingAdapter<T>(mContext) {
                
                @Override
                public int getViewTypeCount() {
                    return MHorizontalListView.this.getViewTypeCount();
                }
                
                @Override
                protected int getLayoutResId(int position, T entity, int viewType) {
                    return MHorizontalListView.this.getLayoutResId(position, entity, viewType);
                }
                
                @Override
                protected IDataContext getDatabindingView(int position, T entity,
                        int viewType) {
                    return MHorizontalListView.this.getDatabindingView(position, entity, viewType);
                }
                
            };
        }
        else {
            onInvalidParam("getListViewType() return invalid value");
        }
    }
    
    /**
     * 功能:配置适配器
     */
    protected void initializeAdapter() {
        // Runs after initializeListView, so the adapter already exists.
        setAdapter(mAdapter);
    }
    
    /**
     * 功能:参数无效提示信息
     * @param msg
     */
    protected void onInvalidParam(String msg) {
        // The default throws, so an invalid list type stops construction.
        throw new RuntimeException(msg);
    }
    
    /**
     * 功能:获取列表种类
     * @return 列表种类
     */
    protected abstract int getListViewType();
    
    /**
     * 功能:获取布局类型数量
     * @return 默认返回1种布局
     */
    protected int getViewTypeCount() {
        return 1;
    }
    
    /**
     * 功能:设置数据源
     * @param data 数据源
     */
    public void setDataSource(ArrayList<T> data) {
        // Needs a non-null mAdapter, unlike getDataSource and notifyDataSetChanged.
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
        // Returns false and changes nothing when the adapter has no list; otherwise the list is
        // changed in place and set again to refresh.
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
            // The index must lie from 0 to size; ArrayList throws otherwise.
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
            // Only the first equal element is removed; the list is refreshed in either case.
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
            // Throws for an index outside 0 to size minus 1; returns null when there is no list.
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
            // Empties the shared list object instead of replacing it.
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
        // Both adapter kinds ask this hook for each item's layout.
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
