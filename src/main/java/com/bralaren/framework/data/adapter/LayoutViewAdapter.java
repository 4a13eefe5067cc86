/*
 * Feeds a list view from an ArrayList kept by reference, so later changes to that list show up in
 * getCount and getItem. Each row is a view that implements ILayoutView. A recycled row is reused
 * as it is. Otherwise a new row is inflated from a positive layout id or built in code by the
 * subclass. On every getView call the row's position and item are pushed into the view and then
 * onCreatedLayoutView runs. The row type comes from the item itself when it implements IListItem.
 */
package com.bralaren.framework.data.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralaren.framework.data.IListItem;
import com.bralaren.framework.widget.layoutview.ILayoutView;

import java.util.ArrayList;

/**
 * List twin of LayoutViewExpandableListAdapter: each row is an ILayoutView, inflated from
 * getLayoutResId when it is positive, else built by getLayoutView.
 */
public abstract class LayoutViewAdapter<T> extends android.widget.BaseAdapter implements ILayoutViewAdapter<T> {

	/**
	 * Created from the constructor's context and used only for rows whose getLayoutResId is
	 * positive.
	 */
	protected LayoutInflater mInflater;

	/**
	 * Null until setDataSource is called; until then getCount reports 0 and getItem returns null.
	 */
	protected ArrayList<T> mData;

	public LayoutViewAdapter(Context context) {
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
		// A null observer is dropped here instead of being passed on to the base class.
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
		// The id is just the position, so an item gets a new id when it moves in the list.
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
		ILayoutView<T> layoutView = null;
		// A recycled row is used without asking the subclass again, so getLayoutResId and
		// getLayoutView run only for new rows.
		if (convertView != null) {
			layoutView = (ILayoutView<T>) convertView;
		} else {
			int resid = getLayoutResId(position, item, type);
			if (resid > 0) {
				// Inflated with no parent, so the layout params of the XML root are not applied.
				layoutView = (ILayoutView<T>) mInflater.inflate(resid, null, false);
			} else {
				layoutView = getLayoutView(position, item, type);
			}
			// Only new rows reach this check; a null from getLayoutView stops here rather than
			// failing later at setPosition.
			if (layoutView == null) {
				throw new RuntimeException("LayoutViewAdapter.getView is null");
			}
		}
		// Position, data and the hook are applied on every call, including for recycled views.
		layoutView.setPosition(position);
		layoutView.setDataSource(item);
		onCreatedLayoutView(position, (View) layoutView, item, type);
		return (View) layoutView;
	}

	protected abstract int getLayoutResId(int position, T data, int type);

	/**
	 * Used when getLayoutResId returns zero or less, e.g. 0 for a row built in code; it must not
	 * return null.
	 */
	protected abstract ILayoutView<T> getLayoutView(int position, T data, int type);

	protected void onCreatedLayoutView(int position, View view, T data, int type) {}
}
