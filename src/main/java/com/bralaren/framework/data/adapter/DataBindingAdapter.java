package com.bralaren.framework.data.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.data.IListItem;

import java.util.ArrayList;

/**
 * List twin of DataBindingExpandableListAdapter: each row is an IDataContext view whose data
 * context is set to its item, inflated from getLayoutResId when it is positive, else built by
 * getDatabindingView.
 */
public abstract class DataBindingAdapter<T> extends android.widget.BaseAdapter implements ILayoutViewAdapter<T> {

	protected LayoutInflater mInflater;

	protected ArrayList<T> mData;

	public DataBindingAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void setDataSource(ArrayList<T> data) {
		mData = data;
	}

	@Override
	public ArrayList<T> getDataSource() {
		return mData;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		// Null items and items that don't implement IListItem use type 0.
		return (item instanceof IListItem) ? ((IListItem) item).getItemViewType() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = (T) getItem(position);
		int type = getItemViewType(position);
		IDataContext bindingView = null;
		if (convertView != null) {
			bindingView = (IDataContext) convertView;
		} else {
			int resid = getLayoutResId(position, item, type);
			if (resid > 0) {
				bindingView = (IDataContext) mInflater.inflate(resid, null, false);
			} else {
				bindingView = getDatabindingView(position, item, type);
			}
			if (bindingView == null) {
				throw new RuntimeException("DataBindingAdapter.getView is null");
			}
		}
		// The data context and the hook run on every call, for both new and recycled views.
		bindingView.setDataContext(item);
		onCreatedLayoutView(position, (View) bindingView, item, type);
		return (View) bindingView;
	}

	protected abstract int getLayoutResId(int position, T data, int type);

	protected abstract IDataContext getDatabindingView(int position, T data, int type);

	protected void onCreatedLayoutView(int position, View view, T data, int type) {}
}
