/*
 * Expandable list adapter that binds group and child data into views that implement IDataContext.
 * Groups live in one list and children in a parallel list of lists indexed by group position, and
 * the caller supplies both. For each row the adapter reuses the recycled view or builds one, first
 * from a layout id chosen by the subclass and otherwise from a subclass factory. It then pushes
 * the item in with setDataContext and calls the optional post-bind hook. View types come from
 * items that implement IListItem; all other items are type 0.
 */
package com.bralaren.framework.data.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralaren.framework.data.ExpandableData;
import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.data.IListItem;

import java.util.ArrayList;

public abstract class DataBindingExpandableListAdapter<G, C> extends android.widget.BaseExpandableListAdapter implements ILayoutViewExpandableListAdapter<G, C> {

	protected LayoutInflater mInflater;

	protected ArrayList<G> mDataGroup;

	/**
	 * Entry i holds the children of group i, so once this is set it needs an entry for every group
	 * position.
	 */
	protected ArrayList<ArrayList<C>> mDataChildren;

	@Override
	public void setGroupDataSource(ArrayList<G> data) {
		mDataGroup = data;
	}

	@Override
	public ArrayList<G> getGroupDataSource() {
		return mDataGroup;
	}

	@Override
	public void setChildrenDataSource(ArrayList<ArrayList<C>> data) {
		mDataChildren = data;
	}

	@Override
	public ArrayList<ArrayList<C>> getChildrenDataSource() {
		return mDataChildren;
	}

	public DataBindingExpandableListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getGroupCount() {
		return mDataGroup != null ? mDataGroup.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mDataChildren != null ? mDataChildren.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDataGroup != null ? mDataGroup.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object item = null;
		try {
			item = mDataChildren.get(groupPosition).get(childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * 100000 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getGroupTypeCount() {
		return super.getGroupTypeCount();
	}

	@Override
	public int getGroupType(int groupPosition) {
		G item = mDataGroup != null ? mDataGroup.get(groupPosition) : null;
		return (item != null && item instanceof IListItem) ? ((IListItem) item).getItemViewType() : 0;
	}

	@Override
	public int getChildTypeCount() {
		return super.getChildTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Failures such as a missing child list are printed and mapped to type 0.
		try {
			C item = mDataChildren.get(groupPosition).get(childPosition);
			return (item != null && item instanceof IListItem) ? ((IListItem) item).getItemViewType() : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// IGroup items get the current expanded state before they are bound below.
		G item = (G) getGroup(groupPosition);
		if (item instanceof ExpandableData.IGroup) {
			((ExpandableData.IGroup) item).setExpanded(isExpanded);
		}
		IDataContext groupView = null;
		// A recycled view is reused as is and only rebound, so it must already implement
		// IDataContext.
		if (convertView != null) {
			groupView = (IDataContext) convertView;
		} else {
			int resid = getGroupLayoutResId(groupPosition, item, getGroupType(groupPosition));
			// A positive layout id takes priority; it is inflated with no parent, so its root must
			// implement IDataContext and its XML layout parameters are not applied here.
			if (resid > 0) {
				groupView = (IDataContext) mInflater.inflate(resid, null, false);
			} else {
				groupView = getDatabindingGroupView(groupPosition, item, getGroupType(groupPosition));
			}
			// Only freshly built views can be null at this point, so a subclass factory that
			// returns null fails fast.
			if (groupView == null) {
				throw new RuntimeException("DataBindingExpandableListAdapter.getGroupView is null");
			}
		}
		// Binding and the hook run on every call, for new and recycled views alike.
		if (groupView != null) {
			groupView.setDataContext(item);
			onCreatedGroupLayoutView(groupPosition, (View) groupView, item, getGroupType(groupPosition));
		}
		return (View) groupView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// item is null when getChild swallowed a lookup failure, and it is bound as is.
		C item = (C) getChild(groupPosition, childPosition);
		IDataContext childView = null;
		if (convertView != null) {
			childView = (IDataContext) convertView;
		} else {
			int resid = getChildrenLayoutResId(groupPosition, childPosition, (G) getGroup(groupPosition), item, getChildType(groupPosition, childPosition));
			if (resid > 0) {
				childView = (IDataContext) mInflater.inflate(resid, null, false);
			} else {
				childView = getDatabindingChildrenView(groupPosition, childPosition, (G) getGroup(groupPosition), item, getChildType(groupPosition, childPosition));
			}
			if (childView == null) {
				throw new RuntimeException("DataBindingExpandableListAdapter.getChildView is null");
			}
		}
		if (childView != null) {
			childView.setDataContext(item);
			onCreatedChildLayoutView(groupPosition, childPosition, (View) childView, (G) getGroup(groupPosition), item, getChildType(groupPosition, childPosition));
		}
		return (View) childView;
	}

	/**
	 * Consulted only when getGroupLayoutResId returns 0 or less; the result must also be a View
	 * because it is cast to one on return.
	 */
	protected abstract IDataContext getDatabindingGroupView(int groupPosition, G data, int type);

	/**
	 * Return a positive layout id to inflate, or 0 or less to fall back to
	 * getDatabindingGroupView.
	 */
	protected abstract int getGroupLayoutResId(int groupPosition, G data, int type);

	/**
	 * Runs after each bind with the final view; empty by default.
	 */
	protected void onCreatedGroupLayoutView(int groupPosition, View view, G data, int type) {}

	/**
	 * Child counterpart of getDatabindingGroupView, used only when getChildrenLayoutResId returns
	 * 0 or less.
	 */
	protected abstract IDataContext getDatabindingChildrenView(int groupPosition, int childPosition, G groupData, C data, int type);

	protected abstract int getChildrenLayoutResId(int groupPosition, int childPosition, G groupData, C data, int type);

	protected void onCreatedChildLayoutView(int groupPosition, int childPosition, View view, G groupData, C data, int type) {}

}
